/*
 * Prepares app state for the launcher tests before an activity opens. It writes an application
 * list into the preferences RemoteConfig reads, saves a signed token session through SessionStore,
 * and registers package-manager answers so that launch intents resolve. Call these helpers before
 * building the launcher, because it reads this state when it starts.
 */
package posti.mobile.postimobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Arrays;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.session.SessionStore;

/** Set-up for the app-list tests: a fetched list, a signed-in user, startable apps. */
public class AppListFixtures {

    /** Stores text as RemoteConfig keeps the last fetched list. */
    public static void saveAppList(String text) {
        // commit writes synchronously, so the list is stored before the launcher is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote-config", Context.MODE_PRIVATE)
                .edit().putString("application-list", text).commit();
    }

    /** A token as the sign-in service gives it: user "tester" with the given roles. */
    public static String token(String... roles) {
        // The token is signed with HS256 and expires one hour (3600_000 ms) after creation, so it
        // stays valid for the whole test.
        return Jwts.builder().claim("userId", "tester").claim("roles", Arrays.asList(roles))
                .setExpiration(new Date(System.currentTimeMillis() + 3600_000L))
                .signWith(SignatureAlgorithm.HS256, "stand-in-secret".getBytes()).compact();
    }

    public static String signIn(String... roles) {
        String token = token(roles);
        // The same token fills both token arguments of saveSession.
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), token, token);
        return token;
    }

    /** Makes an activity of com.example.handler answer intent (e.g. a package's launch intent). */
    public static void resolve(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // An intent bound to a package answers with that package; an unbound one, such as the
        // camera action, gets the fallback package.
        info.activityInfo.packageName = intent.getPackage() != null ? intent.getPackage() : "com.example.handler";
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static void installLaunchable(String packageName) {
        // MAIN plus LAUNCHER limited to the package is what a launch-intent lookup queries, so the
        // package counts as installed and startable.
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName));
    }
}
