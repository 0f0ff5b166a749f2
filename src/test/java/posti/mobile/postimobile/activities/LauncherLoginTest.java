/*
 * Tests sign-in through the launcher against a mock token endpoint on the backend's port, and how
 * the launcher shows the user's name and the password-expiry notice. Activities opened through
 * open are kept so that tearDown destroys each one. The launcher's login request is captured from
 * its for-result queue and run in a real LoginActivity, and its result code is handed back with
 * receiveResult. Login answers arrive asynchronously, so waitUntil keeps idling the main looper
 * until the login screen finishes. The name and notice tests skip the server and save sessions
 * directly through SessionStore.
 */
package posti.mobile.postimobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.ApiHost;

/**
 * Log in through the launcher as App wires it, and the launcher's rules for the login
 * result codes, the shown name and the password-expiry notice.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLoginTest {

    /**
     * DAY is in seconds, since the expiry claims are built from Unix time in seconds.
     */
    private static final long DAY = 86400;

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds every controller that open creates, so tearDown can take them all down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The sign-in service: matti/salasana gets tokens without a name claim. */
    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path other than the token endpoint gets 404.
                if (!"/oauth2/token".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                // The form body must match exactly, parameter order included; any other
                // credentials get 400 with invalid_grant.
                if (!"grant_type=password&username=matti&password=salasana".equals(request.getBody().readUtf8())) {
                    return new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}");
                }
                // The expiry is ten days and one hour ahead, so whole days left stay at 10 even
                // after the test's seconds pass. The token carries a user id and first and last
                // names but no name claim.
                String token = ApiHost.token(3600, "userId", "matti", "firstName", "Matti", "lastName", "Virtanen",
                        "pwd_exp", System.currentTimeMillis() / 1000 + 10 * DAY + 3600);
                // The same token serves as both the access token and the id token, expiring in
                // 3600 seconds.
                return new MockResponse().setBody("{\"access_token\":\"" + token + "\",\"id_token\":\"" + token
                        + "\",\"token_type\":\"bearer\",\"expires_in\":3600}");
            }
        });
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms each round so the
     * login answer can post back. It fails with "timed out" if done never turns true.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the launcher's login button and returns the LoginActivity it asked for. */
    private ShadowActivity.IntentForResult tapLogin(MainLauncherActivity launcher) {
        ListView list = launcher.findViewById(R.id.content_container);
        // Position 0 is the login header, which starts LoginActivity for a result.
        list.getAdapter().getView(0, null, list).performClick();
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Signs in as matti on the LoginActivity that the intent starts; returns its result code. */
    private int signIn(Intent intent) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.login_username)).setText("matti");
        ((EditText) login.findViewById(R.id.login_password)).setText("salasana");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes once the token answer has been handled, whether it succeeded
        // or failed.
        waitUntil(login::isFinishing);
        return shadowOf(login).getResultCode();
    }

    @Test
    public void signInShowsUserDetailsAndChangePassword() throws Exception {
        MainLauncherActivity launcher = open(MainLauncherActivity.class, null);
        Toolbar toolbar = launcher.findViewById(R.id.my_toolbar);
        // While signed out, the change-password menu entry is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_change_password).isVisible());

        ShadowActivity.IntentForResult started = tapLogin(launcher);
        assertEquals(Activity.RESULT_OK, signIn(started.intent));
        // Hands the login result to the launcher so it reads the new session.
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // With no name claim, the name shows as last name, then first name.
        assertEquals("User: Virtanen Matti", text(launcher, R.id.user_name_textview));
        // Ten days falls inside the 0 to 14 day window, so the notice shows.
        assertEquals("Your password expires in 10 days.", text(launcher, R.id.password_expires_in_days));
        assertTrue(toolbar.getMenu().findItem(R.id.action_change_password).isVisible());

        // Change password from the user-details button, then from the menu.
        ViewGroup userDetails = launcher.findViewById(R.id.user_details_view);
        // The third child of the user-details view is used as its change-password control.
        userDetails.getChildAt(2).performClick();
        shadowOf(launcher).clickMenuItem(R.id.action_change_password);
        // The button and the menu item each start one ChangePasswordWebActivity.
        for (int i = 0; i < 2; i++) {
            Intent changePassword = shadowOf(launcher).getNextStartedActivity();
            assertEquals(ChangePasswordWebActivity.class.getName(), changePassword.getComponent().getClassName());
        }
    }

    @Test
    public void unreachableServerShowsErrorDialogAndBackClosesLauncher() throws Exception {
        MainLauncherActivity launcher = open(MainLauncherActivity.class, null);
        // Stopping the server before the tap makes the token request fail, which LoginActivity
        // reports as RESULT_FAILED.
        server.shutdown();

        ShadowActivity.IntentForResult started = tapLogin(launcher);
        assertEquals(LoginActivity.RESULT_FAILED, signIn(started.intent));
        shadowOf(launcher).receiveResult(started.intent, LoginActivity.RESULT_FAILED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.login_failed_due_to_internet_or_server_down),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed login leaves the launcher open, showing the error dialog.
        assertFalse(launcher.isFinishing());

        LoginActivity cancelled = open(LoginActivity.class, tapLogin(launcher).intent);
        cancelled.onBackPressed();
        // Backing out of login gives RESULT_CANCELLED, and the launcher closes on that code.
        assertEquals(LoginActivity.RESULT_CANCELLED, shadowOf(cancelled).getResultCode());
        shadowOf(launcher).receiveResult(started.intent, LoginActivity.RESULT_CANCELLED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void nameFallsBackToLastFirstThenUserId() {
        Context app = RuntimeEnvironment.getApplication();
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1", "name", "Anna Example",
                "firstName", "Anna", "lastName", "Other"), null);
        MainLauncherActivity launcher = open(MainLauncherActivity.class, null);
        // A non-empty name claim wins over the first and last names.
        assertEquals("User: Anna Example", launcher.getNameText().toString());

        // getNameText reads the saved session on each call, so the same launcher shows the new
        // name; an empty name claim falls back to last name, then first name.
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1", "name", "", "firstName", "Anna", "lastName", "Example"), null);
        assertEquals("User: Example Anna", launcher.getNameText().toString());

        // Without a last name, the user id is shown.
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1", "firstName", "Anna"), null);
        assertEquals("User: u1", launcher.getNameText().toString());
    }

    @Test
    public void passwordNoticeShowsFrom0To14DaysOnly() {
        Context app = RuntimeEnvironment.getApplication();
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1"), null);
        MainLauncherActivity launcher = open(MainLauncherActivity.class, null);
        TextView notice = launcher.findViewById(R.id.password_expires_in_days);
        long now = System.currentTimeMillis() / 1000;

        // Whole days left: 0, 14, 15 and already passed.
        long[] expiries = {now + 3600, now + 14 * DAY + 3600, now + 15 * DAY + 3600, now - 3600};
        // The extra hour keeps whole days at 0, 14 and 15; both 15 days and an expiry already
        // passed give empty text.
        String[] texts = {"Your password expires in 0 days.", "Your password expires in 14 days.", "", ""};
        for (int i = 0; i < expiries.length; i++) {
            SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1", "pwd_exp", expiries[i]), null);
            // Recomputes the notice from the session just saved.
            launcher.showPasswordExpiry();
            assertEquals(texts[i], notice.getText().toString());
            // Empty text goes with GONE, and any shown notice with VISIBLE.
            assertEquals(texts[i].isEmpty() ? View.GONE : View.VISIBLE, notice.getVisibility());
        }
    }
}
