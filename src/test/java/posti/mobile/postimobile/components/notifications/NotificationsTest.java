/*
 * Runs push notifications end to end. Messages and new device tokens go through
 * NotificationMessagingService as Robolectric starts it. The results show up in the launcher's row
 * badges and notification dialog, and a MockWebServer dispatcher plays the token, app-list and
 * notification endpoints. setUp saves a one-app list whose push id "mail" matches every message
 * the tests deliver. take() reads the server's requests in order, and waitFor() polls while idling
 * the main looper, because the database, LiveData and HTTP calls finish on other threads.
 */
package posti.mobile.postimobile.components.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import posti.mobile.postimobile.AppListFixtures;
import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;
import posti.mobile.postimobile.test.TestApp;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

/**
 * Push notifications through the app as App wires it: the service as the host starts it, the
 * launcher's badges and dialog, and the notification backend played by MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private MockWebServer server;
    private ActivityController<MainLauncherActivity> controller;
    /**
     * Paths that take() skipped on its way to a wanted path, so a test can check what was sent
     * earlier.
     */
    private final List<String> seenPaths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server for each test gives each test its own request queue.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/oauth2/token")) {
                    String token = AppListFixtures.token();
                    // Both tokens come from the same fixture value, so a sign-in through the login
                    // screen ends with the token the other tests expect.
                    return new MockResponse().setBody("{\"access_token\":\"" + token + "\",\"id_token\":\"" + token + "\"}");
                }
                if (request.getPath().equals("/notifications/register")) {
                    // Each registration answer carries one notification for "mail", which is why
                    // the tests that register expect the one-count badge afterwards.
                    return new MockResponse().setBody(
                            "[{\"id\":7,\"pushId\":\"mail\",\"title\":\"Welcome\",\"message\":\"Hi\",\"time\":1}]");
                }
                // 404 keeps the saved app list
                return new MockResponse().setResponseCode(request.getPath().startsWith("/notifications/") ? 200 : 404);
            }
        });
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
        // The app's push-id "mail" links this row to the delivered messages and to the
        // notification the register reply returns.
        AppListFixtures.saveAppList("mail_url=https://mail.example/\nmail_description=Mail\nmail_push-id=mail");
    }

    @After
    public void tearDown() throws Exception {
        // The test that runs with TestApp never opens the launcher, so controller stays null
        // there.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private MainLauncherActivity openLauncher() {
        controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        return controller.get();
    }

    private static void deliver(Intent intent) {
        // Creates the service and sends it one start command with the intent, the way the host
        // starts it for a message or a new token.
        Robolectric.buildService(NotificationMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Every field is a string extra; id 2, for example, gives title "Title 2" and time "1002".
     */
    private static Intent message(long id) {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("id", String.valueOf(id))
                .putExtra("pushId", "mail")
                .putExtra("title", "Title " + id)
                .putExtra("message", "Message " + id)
                .putExtra("time", String.valueOf(1000 + id));
    }

    private static Intent newToken(String token) {
        return new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
    }

    private static Button row(MainLauncherActivity activity, String title) {
        ListView list = activity.findViewById(R.id.content_container);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only PomoApplication items are matched by title; other adapter items are passed
            // over.
            if (item instanceof PomoApplication && title.equals(((PomoApplication) item).title)) {
                // getView with no view to reuse builds a new row, so every call reflects the
                // adapter's current badge state.
                return (Button) adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no app " + title);
    }

    /** The badge drawable's resource id on the app's row, 0 without a badge. */
    private static int badge(MainLauncherActivity activity, String title) {
        // Index 2 of the compound drawables is the right-hand one, where the badge sits.
        Drawable badge = row(activity, title).getCompoundDrawables()[2];
        return badge == null ? 0 : shadowOf(badge).getCreatedFromResId();
    }

    /** Database, Room's LiveData and the backend answer on other threads. */
    private static void waitFor(int expected, IntSupplier actual) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; idling the main looper each round
        // delivers LiveData updates to the list.
        for (int i = 0; i < 100 && actual.getAsInt() != expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, actual.getAsInt());
    }

    /** The next request to path; the paths of the requests before it go to seenPaths. */
    private RecordedRequest take(String path) throws InterruptedException {
        RecordedRequest request;
        // A five-second timeout returns null, so the method fails if the path does not come within
        // that time after the previous request.
        while ((request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            if (request.getPath().equals(path)) {
                return request;
            }
            seenPaths.add(request.getPath());
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void deliveredNotificationsShowAsBadgeWithTheirCount() throws Exception {
        AppListFixtures.signIn();
        MainLauncherActivity activity = openLauncher();

        deliver(message(1));
        deliver(message(2));

        // Two messages for "mail" give the badge for a count of two.
        waitFor(R.drawable.notification_badge_2, () -> badge(activity, "Mail"));
    }

    @Test
    public void dialogButtonStartsTheAppAndDismissesItsNotifications() throws Exception {
        String token = AppListFixtures.signIn();
        MainLauncherActivity activity = openLauncher();
        deliver(message(1));
        deliver(message(2));
        waitFor(R.drawable.notification_badge_2, () -> badge(activity, "Mail"));

        row(activity, "Mail").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NotificationDialogFragment");
        ListView list = dialog.getDialog().findViewById(R.id.notification_list);
        // The dialog lists both delivered notifications before the app is started.
        assertEquals(2, list.getAdapter().getCount());

        dialog.getDialog().findViewById(R.id.notification_start_application_button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the URL from the saved app list.
        assertEquals("https://mail.example/", started.getStringExtra("url"));
        RecordedRequest dismiss = take("/notifications/dismiss");
        assertEquals("Bearer " + token, dismiss.getHeader("Authorization"));
        String ids = new JSONObject(dismiss.getBody().readUtf8()).getJSONArray("ids").toString();
        // The ids go out in no fixed order, so either order of 1 and 2 passes.
        assertTrue(ids, ids.equals("[1,2]") || ids.equals("[2,1]"));
        // After the dismiss, the stored notifications for "mail" are gone and the badge goes back
        // to none.
        waitFor(0, () -> badge(activity, "Mail"));
    }

    @Test
    public void deviceTokenIsRegisteredWhileSignedInAndTheAnswerIsShown() throws Exception {
        String token = AppListFixtures.signIn();
        MainLauncherActivity activity = openLauncher();

        // A token arriving while signed in is registered at once, using the session's token and
        // the user "tester".
        deliver(newToken("device-1"));

        RecordedRequest register = take("/notifications/register");
        assertEquals("Bearer " + token, register.getHeader("Authorization"));
        JSONObject body = new JSONObject(register.getBody().readUtf8());
        assertEquals("tester", body.getString("userId"));
        assertEquals("device-1", body.getString("deviceId"));
        waitFor(R.drawable.notification_badge_1, () -> badge(activity, "Mail"));
    }

    @Test
    public void tokenFromBeforeSignInIsRegisteredWhenTheUserSignsIn() throws Exception {
        deliver(newToken("device-1"));
        MainLauncherActivity activity = openLauncher();
        ListView list = activity.findViewById(R.id.content_container);
        // While signed out, the first row starts the login screen for a result.
        list.getAdapter().getView(0, null, list).performClick();
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("tester");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        // Login posts to the token endpoint, which answers with the fixture token; registering the
        // token that was kept follows from the new session.
        login.findViewById(R.id.login_button).performClick();

        JSONObject body = new JSONObject(take("/notifications/register").getBody().readUtf8());
        assertEquals("tester", body.getString("userId"));
        assertEquals("device-1", body.getString("deviceId"));
        // Handing RESULT_OK back to the launcher refreshes its list so the "mail" row and its
        // badge appear.
        shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, null);
        waitFor(R.drawable.notification_badge_1, () -> badge(activity, "Mail"));
    }

    @Test
    @Config(application = TestApp.class)
    public void testAppRegistersTheTokenForItsFixedTestUser() throws Exception {
        // With TestApp no one signs in, yet registration goes out under TestApp's fixed test user
        // and access token.
        deliver(newToken("device-1"));

        RecordedRequest register = take("/notifications/register");
        assertEquals("Bearer testaccesstoken", register.getHeader("Authorization"));
        assertEquals("testuser", new JSONObject(register.getBody().readUtf8()).getString("userId"));
    }

    @Test
    public void logoutDeregistersTheDeviceForTheUserSignedInBefore() throws Exception {
        // A token that arrives while nobody is signed in is kept but not registered.
        deliver(newToken("device-1"));
        String token = AppListFixtures.signIn();
        MainLauncherActivity activity = openLauncher();

        // Calls the menu handler directly instead of clicking the menu item.
        activity.onLogoutClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest deregister = take("/notifications/deregister");
        // The token delivered before sign-in was never sent to register, yet it is still the
        // device id in the deregister call.
        assertFalse(seenPaths.contains("/notifications/register"));
        assertEquals("Bearer " + token, deregister.getHeader("Authorization"));
        JSONObject body = new JSONObject(deregister.getBody().readUtf8());
        assertEquals("tester", body.getString("userId"));
        assertEquals("device-1", body.getString("deviceId"));
    }
}
