package posti.mobile.postimobile.session.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import io.jsonwebtoken.Jwts;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.LoginActivity;

/**
 * Test helper: plays the Android host for the session API in one Robolectric process. The test
 * thread delivers main-looper broadcasts and runs the IntentServices that receivers start, while
 * a blocking client call runs on its own thread. Also makes tokens and the sign-in backend.
 */
public final class ApiHost {

    private ApiHost() {
    }

    /** An unsigned JWT expiring in the given seconds, with claims given as name, value pairs. */
    public static String token(long expiresInSeconds, Object... claims) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < claims.length; i += 2) {
            map.put((String) claims[i], claims[i + 1]);
        }
        return Jwts.builder().setClaims(map)
                .setExpiration(new Date(System.currentTimeMillis() + expiresInSeconds * 1000))
                .compact();
    }

    /** The sign-in service on the backend port, answering every request with these tokens. */
    public static MockWebServer startSignIn(String accessToken, String idToken) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"" + accessToken
                + "\",\"id_token\":\"" + idToken + "\",\"token_type\":\"bearer\"}"));
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
        return server;
    }

    /** Runs a blocking client call on its own thread while the host side is pumped. */
    public static <T> T runClient(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        pumpUntil(task::isDone);
        return task.get();
    }

    /** Delivers broadcasts and runs started services (signing in on a started LoginActivity). */
    public static void pumpUntil(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                runService(intent);
            }
            Intent activity = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (activity != null && LoginActivity.class.getName().equals(activity.getComponent().getClassName())) {
                signIn(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        Class<? extends IntentService> type =
                (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    private static void signIn(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText("anna");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
    }
}
