/*
 * Drives the sign-in screen through Robolectric against a MockWebServer that stands in for the
 * backend. Each test fills the two fields and clicks the button through signIn, queues the
 * server's answer, then waits on the main looper until the activity reacts. Rejected input and
 * wrong credentials keep the form open with a message. A server error finishes the activity with a
 * failure code. Success stores the session and sends broadcasts, which are recorded and checked
 * afterwards.
 */
package posti.mobile.postimobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.ApiHost;

/**
 * LoginActivity's form rules and what a successful sign-in announces.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Robolectric's application, shared by the activity, the session store and the shadows that
     * record broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the configured backend URL, so the activity's real
        // requests reach it without any redirection.
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private LoginActivity signIn(String username, String password) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Only clicks; any network work finishes later, which is why callers wait with waitUntil.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Polls the condition every 10 ms for up to 10 seconds, idling the main looper each time so
     * callbacks posted from the request can run, then fails with "timed out" if it never became
     * true.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsTheFormWithAMessage() throws Exception {
        LoginActivity empty = signIn("matti", "");
        assertEquals(app.getString(R.string.login_error_empty_fields),
                ((TextView) empty.findViewById(R.id.login_message)).getText().toString());
        // An empty password is rejected on the spot: the form stays open and no request is sent.
        assertFalse(empty.isFinishing());
        assertEquals(0, server.getRequestCount());

        // A 400 with an invalid_grant body is the answer that must produce the wrong-credentials
        // message.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        LoginActivity wrong = signIn("matti", "wrong");
        // The button is re-enabled only once the request has ended, so its enabled state signals
        // that the answer was handled.
        waitUntil(() -> wrong.findViewById(R.id.login_button).isEnabled());
        assertEquals(app.getString(R.string.login_error_wrong_credentials),
                ((TextView) wrong.findViewById(R.id.login_message)).getText().toString());
        assertFalse(wrong.isFinishing());
        // The request is a form-encoded password grant that carries the typed values unchanged.
        assertEquals("grant_type=password&username=matti&password=wrong", server.takeRequest().getBody().readUtf8());
        // After a rejected sign-in, no session is stored.
        assertNull(SessionStore.getSafeSession(app));
    }

    @Test
    public void serverErrorFailsAndSuccessAnnouncesTheSession() throws Exception {
        // Unlike the 400 above, a 500 ends the screen with RESULT_FAILED instead of keeping the
        // form.
        server.enqueue(new MockResponse().setResponseCode(500));
        LoginActivity failed = signIn("anna", "secret");
        waitUntil(failed::isFinishing);
        assertEquals(LoginActivity.RESULT_FAILED, shadowOf(failed).getResultCode());

        // Another app that listens for the v3 login broadcast (the v2 one reaches the bundled
        // GlobalSessionReceiver).
        ComponentName client = new ComponentName("com.example.client", "com.example.client.LoginReceiver");
        // The receiver has to be registered with the package manager and given the v3 filter, or
        // the activity finds no other app to address.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(client);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(client,
                new IntentFilter("com.jalviza.pomo.api.v3.action.USER_LOGGED_IN"));

        // The same token serves as access token and id token, and the session's user id is read
        // from it.
        String token = ApiHost.token(3600, "userId", "anna");
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"" + token + "\",\"id_token\":\"" + token + "\"}"));
        LoginActivity login = signIn("anna", "secret");
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // On success the session is stored before the activity finishes, and its user id comes
        // from the token.
        assertEquals("anna", SessionStore.getSafeSession(app).getUserId());

        // Each broadcast becomes "action categories -> package", so a single contains check covers
        // action, category and explicit target.
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction() + (intent.getCategories() != null ? " " + String.join(",", intent.getCategories()) : "")
                    + (intent.getComponent() != null ? " -> " + intent.getComponent().getPackageName() : ""));
        }
        // The v3 login broadcast is sent explicitly to the other app's receiver.
        assertTrue(sent.toString(), sent.contains("com.jalviza.pomo.api.v3.action.USER_LOGGED_IN -> com.example.client"));
        // The session answer to the app's own package carries the SESSION category.
        assertTrue(sent.toString(), sent.contains("com.jalviza.pomo.action.POMO_RESPONSE com.jalviza.pomo.category.SESSION"
                + " -> posti.mobile.postimobile"));
        // Not started by another app, so no v1 answer.
        assertFalse(sent.toString(), sent.toString().contains("com.jalviza.intent.action.POMO_RESPONSE"));
    }
}
