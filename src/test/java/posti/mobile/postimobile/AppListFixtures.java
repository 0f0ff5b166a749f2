package posti.mobile.postimobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.session.SessionStore;

/**
 * Test set-up for the app-list tests: a fetched app list, a signed-in user, installed apps.
 */
public class AppListFixtures {

    /** Stores text as RemoteConfig keeps the last fetched list. */
    public static void saveAppList(String text) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("remote-config", Context.MODE_PRIVATE)
                .edit().putString("application-list", text).commit();
    }

    /** An access token as the sign-in service gives it: user "tester" with the given roles. */
    public static String token(String... roles) {
        return Jwts.builder()
                .claim("userId", "tester")
                .claim("name", "Test User")
                .claim("roles", Arrays.asList(roles))
                .setExpiration(new Date(System.currentTimeMillis() + 3600_000L))
                .signWith(SignatureAlgorithm.HS256, "stand-in-secret".getBytes(StandardCharsets.UTF_8))
                .compact();
    }

    public static String signIn(String... roles) {
        String token = token(roles);
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), token, token);
        return token;
    }

    /** Makes packageName startable: its launch intent and an activity for action resolve. */
    public static void installLaunchable(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }

    public static void resolveAction(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action), info);
    }
}
