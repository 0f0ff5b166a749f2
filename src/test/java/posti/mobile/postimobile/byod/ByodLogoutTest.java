/*
 * Checks logout from the launcher's menu in the BYOD build against a MockWebServer on the
 * backend's port. setUp starts the server before the test builds the launcher, so every request
 * the app makes lands on it. The test seeds the preferences and the session, opens the launcher,
 * and confirms the logout dialog. It then checks three results: the session is cleared, the logout
 * broadcasts were sent, and a deregister request carries the old token and the stored device id.
 */
package posti.mobile.postimobile.byod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.ApiHost;

/**
 * Log out in the BYOD flavor, from the launcher's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ByodLogoutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainLauncherActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The assertions below hold only in a build where BYOD_MODE is on, so any other flavor
        // fails here before the server starts.
        assertTrue(BuildConfig.BYOD_MODE);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A 404 for the app-list path keeps the bundled list, and every other path gets an
                // empty JSON array, which includes the deregister call the test waits for.
                return "/config/applications".equals(request.getPath())
                        ? new MockResponse().setResponseCode(404) : new MockResponse().setBody("[]");
            }
        });
        // Taking the port from BACKEND_URL puts this server where the app already sends its
        // requests, with no change to the app.
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void menuLogoutAsksThenClearsSessionBroadcastsAndDeregisters() throws Exception {
        // These preferences are written before the launcher is built so that they are already in
        // place when it starts.
        app.getSharedPreferences(MainLauncherActivity.TOS_ACCEPTED_PREFS_FILENAME, Context.MODE_PRIVATE)
                .edit().putBoolean(MainLauncherActivity.TOS_ACCEPTED_PREFS_KEY, true).commit();
        // The device id stored here is the one the deregister body must carry, as checked at the
        // end.
        app.getSharedPreferences("notification-prefs", Context.MODE_PRIVATE)
                .edit().putString("device-token", "device-1").commit();
        String token = ApiHost.token(3600, "userId", "anna", "name", "Anna Example");
        // The same token is saved in both slots, so the Authorization header checked later must be
        // "Bearer " plus this exact string.
        SessionStore.saveSession(app, token, token);
        controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        MainLauncherActivity launcher = controller.get();

        shadowOf(launcher).clickMenuItem(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The session is still there after the menu tap, which shows that logout waits for the
        // dialog's answer.
        assertNotNull("asked first", SessionStore.getSafeSession(app));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(SessionStore.getSafeSession(app));
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Each broadcast becomes "action" or "action category,category", so one string
            // comparison checks an action and its category together.
            sent.add(intent.getAction() + (intent.getCategories() != null ? " " + String.join(",", intent.getCategories()) : ""));
        }
        assertTrue(sent.toString(), sent.contains("com.jalviza.pomo.action.POMO_RESPONSE com.jalviza.pomo.category.LOGOUT"));
        assertTrue(sent.toString(), sent.contains("com.jalviza.pomo.api.v3.action.USER_LOGGED_OUT"));

        RecordedRequest request;
        do {
            // Requests to other paths are skipped, and a 10-second timeout that returns null ends
            // the loop and fails at the assertNotNull.
            request = server.takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && !"/notifications/deregister".equals(request.getPath()));
        assertNotNull("deregistered", request);
        assertEquals("Bearer " + token, request.getHeader("Authorization"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("anna", body.getString("userId"));
        assertEquals("device-1", body.getString("deviceId"));
    }
}
