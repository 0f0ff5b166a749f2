/*
 * Runs the BYOD launcher against a ConfigServer and checks the help menu, first-start
 * instructions, the terms-of-service gate in front of login, and the minimum-version block. Every
 * launched controller is recorded and destroyed in tearDown. The static too-old flag is reset
 * before and after each test, so one test's config cannot leak into the next. Helpers drain the
 * application's started-activity queue and the launcher's for-result queue, so each assertion sees
 * only what the step under test started. The pre-login view is the list's header at adapter
 * position 0. Terms acceptance is read straight from the launcher's shared preferences.
 */
package posti.mobile.postimobile.byod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
import posti.mobile.postimobile.activities.AppTooOldActivity;
import posti.mobile.postimobile.activities.ByodInstructionsActivity;
import posti.mobile.postimobile.activities.HelpMenuActivity;
import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.viewmodels.ApplicationList;

/**
 * BYOD flavor through the launcher: help menu, terms of service and the too-old version.
 */
@RunWith(RobolectricTestRunner.class)
public class ByodLauncherTest {

    /**
     * Robolectric's application, which holds the started-activity queue and the terms preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigServer config = new ConfigServer();
    /**
     * Every launcher built by launch(), kept so tearDown can destroy each one.
     */
    private final List<ActivityController<MainLauncherActivity>> launchers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These tests only make sense in a build with the BYOD flag set.
        assertTrue(BuildConfig.BYOD_MODE);
        // Static state from an earlier test would otherwise block or allow login here.
        MainLauncherActivity.installedVersionIsTooOld = false;
        config.start();
    }

    @After
    public void tearDown() throws Exception {
        // Leaves no launcher registered on the EventBus for the next test.
        for (ActivityController<MainLauncherActivity> launcher : launchers) {
            launcher.pause().stop().destroy();
        }
        // Cleared again so a too-old result does not reach tests in other classes.
        MainLauncherActivity.installedVersionIsTooOld = false;
        config.shutdown();
    }

    private MainLauncherActivity launch() {
        ActivityController<MainLauncherActivity> controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        // Registered before returning so tearDown destroys it even if the test fails.
        launchers.add(controller);
        return controller.get();
    }

    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Empties the application's queue and returns the class names in start order, so each call
        // sees only new starts.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static void drainStartedForResult(Activity activity) {
        // Discards what the activity started for result, such as the first-start instructions.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    private static View preLoginView(MainLauncherActivity launcher) {
        ListView list = launcher.findViewById(R.id.content_container);
        // Position 0 is the pre-login header.
        return list.getAdapter().getView(0, null, list);
    }

    private boolean tosAccepted() {
        // Reads the same file and key the launcher writes; false when they were never written.
        return app.getSharedPreferences(MainLauncherActivity.TOS_ACCEPTED_PREFS_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(MainLauncherActivity.TOS_ACCEPTED_PREFS_KEY, false);
    }

    @Test
    public void helpMenuShowsItsRows() {
        MainLauncherActivity launcher = launch();
        Toolbar toolbar = launcher.findViewById(R.id.my_toolbar);
        // In BYOD the help menu replaces settings.
        assertTrue(toolbar.getMenu().findItem(R.id.action_help).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_settings).isVisible());
        // Clears what startup launched, so the next started intent is the help screen.
        startedActivities();

        shadowOf(launcher).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpMenuActivity.class.getName(), intent.getComponent().getClassName());
        HelpMenuActivity help = Robolectric.buildActivity(HelpMenuActivity.class, intent).setup().get();

        ListView rows = help.findViewById(R.id.help_menu_list);
        // Exactly two rows: instructions and version.
        assertEquals(2, rows.getAdapter().getCount());
        View instructions = rows.getAdapter().getView(0, null, rows);
        View version = rows.getAdapter().getView(1, null, rows);
        assertEquals("Instructions", ((TextView) instructions.findViewById(R.id.help_menu_row_text)).getText().toString());
        assertEquals(View.VISIBLE, instructions.findViewById(R.id.help_menu_row_chevron).getVisibility());
        assertEquals("Version 1.11.1", ((TextView) version.findViewById(R.id.help_menu_row_text)).getText().toString());
        assertEquals(View.GONE, version.findViewById(R.id.help_menu_row_chevron).getVisibility());

        // The version row has no chevron and starts nothing when clicked; the instructions row
        // opens the instructions screen.
        rows.performItemClick(version, 1, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        rows.performItemClick(instructions, 0, 0);
        assertEquals(ByodInstructionsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsInstructionsAndTermsGateLoginThenLaterStartLogsInDirectly() {
        MainLauncherActivity launcher = launch();
        // On first start the launcher opens the instructions for result, with the front-page
        // request code.
        ShadowActivity.IntentForResult front = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(MainLauncherActivity.REQUEST_CODE_SHOW_BYOD_FRONT_PAGE, front.requestCode);
        assertEquals(ByodInstructionsActivity.class.getName(), front.intent.getComponent().getClassName());

        Activity instructions = Robolectric.buildActivity(ByodInstructionsActivity.class, front.intent).setup().get();
        instructions.findViewById(R.id.byod_instructions_continue_button).performClick();
        assertTrue(instructions.isFinishing());
        // Continue closes the instructions with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(instructions).getResultCode());

        View preLogin = preLoginView(launcher);
        View loginButton = preLogin.findViewById(R.id.pre_login_login_button);
        // Login stays hidden until the terms are accepted.
        assertEquals(View.GONE, loginButton.getVisibility());
        preLogin.findViewById(R.id.pre_login_read_terms_button).performClick();
        TextView terms = preLogin.findViewById(R.id.pre_login_usage_rights_textview);
        assertEquals(View.VISIBLE, terms.getVisibility());
        // The terms text carries a clickable link span, and the test reads the first one.
        assertEquals("https://company.example/terms",
                ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0].getURL());

        // The text beside the box ticks it too.
        preLogin.findViewById(R.id.accept_to_prelink_text).performClick();
        assertTrue(((CheckBox) preLogin.findViewById(R.id.accept_tos_checkbox)).isChecked());
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        assertTrue(loginButton.isEnabled());

        loginButton.performClick();
        // Acceptance is saved when the login button is pressed, before login opens.
        assertTrue(tosAccepted());
        ShadowActivity.IntentForResult login = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // A later start skips the instructions and the terms and opens login at once.
        MainLauncherActivity later = launch();
        login = shadowOf(later).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A later start opens login with request code 0, launches nothing else, and adds no
        // pre-login header.
        assertEquals(0, login.requestCode);
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        assertEquals(0, ((ListView) later.findViewById(R.id.content_container)).getHeaderViewsCount());
    }

    @Test
    public void termsFlagIsSavedBeforeLoginAndUntickingDisablesLogin() {
        MainLauncherActivity launcher = launch();
        drainStartedForResult(launcher);
        View preLogin = preLoginView(launcher);
        CheckBox tosBox = preLogin.findViewById(R.id.accept_tos_checkbox);
        View loginButton = preLogin.findViewById(R.id.pre_login_login_button);

        tosBox.setChecked(true);
        // Ticking and unticking disables login again, leaves the terms visible and saves nothing.
        tosBox.setChecked(false);
        assertFalse(loginButton.isEnabled());
        assertEquals(View.VISIBLE, preLogin.findViewById(R.id.pre_login_usage_rights_textview).getVisibility());
        assertFalse(tosAccepted());

        tosBox.setChecked(true);
        loginButton.performClick();
        // Login fails: the acceptance stays saved.
        shadowOf(launcher).receiveResult(shadowOf(launcher).peekNextStartedActivityForResult().intent, 101, null);
        // A non-OK result from login shows a dialog, but the acceptance stays saved.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tosAccepted());
    }

    @Test
    public void tooOldVersionOpensAppTooOldAndBlocksLogin() throws Exception {
        // A minimum version above the installed 1.11.1 marks this build as too old.
        config.serve("application_min_version=1.12.0\n");
        MainLauncherActivity launcher = launch();

        assertTrue(startedActivities().contains(AppTooOldActivity.class.getName()));
        // The too-old screen starts and the launcher finishes.
        assertTrue(launcher.isFinishing());
        Activity tooOld = Robolectric.buildActivity(AppTooOldActivity.class).setup().get();
        // The too-old screen names the installed version.
        assertTrue(((TextView) tooOld.findViewById(R.id.app_too_old_textview)).getText().toString().contains("1.11.1"));

        drainStartedForResult(launcher);
        View preLogin = preLoginView(launcher);
        ((CheckBox) preLogin.findViewById(R.id.accept_tos_checkbox)).setChecked(true);
        preLogin.findViewById(R.id.pre_login_login_button).performClick();
        // Even with the terms ticked, login is refused with the too-old dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_too_old_app_to_login),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No login activity is started.
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void minimumVersionIsComparedNumerically() throws Exception {
        // Pairs of a minimum version and whether 1.11.1 counts as too old; equal is not too old,
        // and 1.2.0 counts as lower because parts compare as numbers, not text.
        String[][] cases = {{"1.11.1", "false"}, {"1.2.0", "false"}, {"0.99.99", "false"},
                {"1.11.2", "true"}, {"1.12.0", "true"}, {"2.0.0", "true"}};
        for (String[] minVersion : cases) {
            MainLauncherActivity.installedVersionIsTooOld = false;
            config.serve("application_min_version=" + minVersion[0] + "\n");
            // Building the list fetches the served config and sets the static flag as a side
            // effect.
            ApplicationList.build(app, null, false, "");
            // The minimum version is the failure message, so a failing case names itself.
            assertEquals(minVersion[0], Boolean.parseBoolean(minVersion[1]), MainLauncherActivity.installedVersionIsTooOld);
        }
    }
}
