/*
 * Checks the standard flavor's launcher and settings screens with Robolectric, against a
 * MockWebServer that answers every launcher config fetch with 404. Brightness set in settings is
 * stored and then applied by later launcher instances. A stored session makes the launcher write a
 * user-information file. The toolbar title is checked for its font, and the app-info screen for
 * its version text. nextStarted reads intents in the order the launcher or settings started them.
 */
package posti.mobile.postimobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import io.jsonwebtoken.Jwts;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.components.ScreenBrightness;
import posti.mobile.postimobile.session.SessionStore;

/**
 * Standard flavor: settings, user-information file, toolbar font and app info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsActivityTest {

    /**
     * Robolectric's application, which holds the started-activity queue, settings and shared
     * storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The launcher fetches its config at each start; no new list here.
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast set, an empty queue answers every request at once with 404 instead of
        // leaving it waiting.
        dispatcher.setFailFast(new MockResponse().setResponseCode(404));
        server.setDispatcher(dispatcher);
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE here means the window follows the system brightness; any other
     * value is the window's own brightness from 0 to 1.
     */
    private static float windowBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private Intent nextStarted() {
        // Pops the oldest started intent from the application's queue and returns null when the
        // queue is empty, so each call moves on to the next one.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void brightnessSetInSettingsIsAppliedAtNextLauncherStart() {
        MainLauncherActivity launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        // With nothing stored, the launcher leaves the window at the system brightness.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(launcher), 0f);
        Toolbar toolbar = launcher.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_settings).isVisible());

        // The menu click has to start settings, so the next started intent is read and used to
        // build that activity.
        shadowOf(launcher).clickMenuItem(R.id.action_settings);
        Intent intent = nextStarted();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        ((SeekBar) settings.findViewById(R.id.settings_brightness_seekbar)).setProgress(51);
        // Progress runs 0 to 255 and maps to progress divided by 255: 51 gives 0.2, and the last
        // test shows 255 gives 1 and 0 gives 0.
        assertEquals(0.2f, windowBrightness(settings), 0.001f);

        settings.findViewById(R.id.settings_language_button).performClick();
        // The language button hands over to the system locale settings instead of offering its own
        // picker.
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, nextStarted().getAction());

        MainLauncherActivity nextLauncher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        // A fresh launcher shows 0.2, so moving the bar also stored the value.
        assertEquals(0.2f, windowBrightness(nextLauncher), 0.001f);
    }

    @Test
    public void signInWritesUserInformationAndToolbarUsesFontAndAppInfoShowsVersion() throws Exception {
        // An unsigned JWT whose userId and employeeID claims end up in the user-information file,
        // and which expires an hour from now.
        String token = Jwts.builder()
                .claim("userId", "user1")
                .claim("employeeID", "E123")
                .setExpiration(new Date(System.currentTimeMillis() + 3600_000))
                .compact();
        // The same token is passed for both token arguments.
        SessionStore.saveSession(app, token, token);

        MainLauncherActivity launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();

        File userFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "postimobile.txt");
        // The launcher writes the file in the public Documents directory, and it ends with the
        // user id and employee ID, space-separated, after whatever text comes first.
        assertTrue(new String(Files.readAllBytes(userFile.toPath()), "UTF-8").endsWith(" user1 E123"));

        Toolbar toolbar = launcher.findViewById(R.id.my_toolbar);
        // The title is taken to be the toolbar's first child view.
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals("fonts/posti_sans-regular-webfont.ttf",
                shadowOf(title.getTypeface()).getFontDescription().getFamilyName());

        // Not a dev build: the item stays hidden, its screen still opens.
        assertFalse(toolbar.getMenu().findItem(R.id.action_app_info).isVisible());
        // Clicking the hidden item through the shadow still runs its handler and starts the
        // app-info screen.
        shadowOf(launcher).clickMenuItem(R.id.action_app_info);
        AppInfoActivity appInfo = Robolectric.buildActivity(AppInfoActivity.class, nextStarted()).setup().get();
        assertEquals("Version 1.11.1",
                ((TextView) appInfo.findViewById(R.id.app_info_version_textview)).getText().toString());
    }

    @Test
    public void brightnessDefaultsToSystemAndIsStoredOnlyWhenSaved() {
        ScreenBrightness screenBrightness = new ScreenBrightness();
        // Before anything is saved, the stored value reads as DEFAULT_BRIGHTNESS.
        assertEquals(ScreenBrightness.DEFAULT_BRIGHTNESS, screenBrightness.getStoredBrightness(app));

        // With nothing stored, the bar starts at the system brightness and opening stores nothing.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The system value 77 becomes the bar's starting position, but the window keeps following
        // the system.
        assertEquals(77, ((SeekBar) settings.findViewById(R.id.settings_brightness_seekbar)).getProgress());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(settings), 0f);
        // Opening settings alone stores nothing.
        assertEquals(ScreenBrightness.DEFAULT_BRIGHTNESS, screenBrightness.getStoredBrightness(app));

        // With false as the last argument, the window changes to full brightness but nothing is
        // stored.
        screenBrightness.setBrightness(settings, 255, false);
        assertEquals(1f, windowBrightness(settings), 0f);
        assertEquals(ScreenBrightness.DEFAULT_BRIGHTNESS, screenBrightness.getStoredBrightness(app));

        // With true, the value is also stored, and 0 applies to the window as 0.
        screenBrightness.setBrightness(settings, 0, true);
        assertEquals(0f, windowBrightness(settings), 0f);
        assertEquals(0, screenBrightness.getStoredBrightness(app));

        // A stored value wins over the system brightness when settings open again.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The stored 0 wins over the system's 77 when settings open again.
        assertEquals(0, ((SeekBar) reopened.findViewById(R.id.settings_brightness_seekbar)).getProgress());
        assertEquals(0f, windowBrightness(reopened), 0f);
    }
}
