package posti.mobile.postimobile.session.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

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

    /**
     * A JWT expiring in the given seconds, with claims given as name, value pairs, signed HS256
     * with a secret the app does not know (as the sign-in service signs them).
     */
    public static String token(long expiresInSeconds, Object... claims) {
        return unsignedBuilder(expiresInSeconds, claims)
                .signWith(SignatureAlgorithm.HS256, "backend-secret-backend-secret-32".getBytes())
                .compact();
    }

    /** The same claims without a signature (alg none). */
    public static JwtBuilder unsignedBuilder(long expiresInSeconds, Object... claims) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < claims.length; i += 2) {
            map.put((String) claims[i], claims[i + 1]);
        }
        return Jwts.builder().setClaims(map)
                .setExpiration(new Date(System.currentTimeMillis() + expiresInSeconds * 1000));
    }

    /** The sign-in service on the backend port, answering every request with these tokens. */
    public static MockWebServer startSignIn(String accessToken, String idToken) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"" + accessToken
                + "\",\"id_token\":\"" + idToken + "\",\"token_type\":\"bearer\"}"));
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
        return server;
    }

    /** Starts a blocking client call on its own thread. */
    public static <T> FutureTask<T> startClient(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    /** Runs a blocking client call on its own thread while the host side is pumped. */
    public static <T> T runClient(Callable<T> call) throws Exception {
        FutureTask<T> task = startClient(call);
        pumpUntil(task::isDone);
        return task.get();
    }

    /** Delivers main-looper broadcasts and runs started services until done. */
    public static void pumpUntil(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                runService(intent);
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, once one is. */
    public static Intent nextStartedActivity() throws Exception {
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        Class<? extends IntentService> type =
                (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Only the IntentService stops itself, by start id, once no request is queued after this one
        assertFalse(intent.toString(), shadowOf(service).isStoppedBySelf());
    }

    /** Signs in on the LoginActivity that the intent starts. */
    public static void signIn(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText("anna");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
    }
}
