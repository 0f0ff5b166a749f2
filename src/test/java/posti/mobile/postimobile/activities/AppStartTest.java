/*
 * Tests how the launcher lists applications and starts each kind. A mock server on the backend's
 * port answers every request with 404, so the launcher keeps the bundled list or one saved through
 * AppListFixtures. The fixtures also sign in and make packages resolvable before the launcher
 * opens. The click helper empties the activity's started-intent queues, taps the row with a given
 * title and returns what that tap started; clickOk presses the positive button of the newest
 * dialog. Results the launcher asks for are fed back through ShadowActivity.receiveResult.
 */
package posti.mobile.postimobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import posti.mobile.postimobile.AppListFixtures;
import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.pomowebview.WebLinkActivity;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

/** The launcher's list (the bundled one unless a test saves its own) and starting its apps. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainLauncherActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The launcher fetches the list at start; 404 keeps the bundled or saved one.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        // The port comes from BACKEND_URL, so the app's own requests reach this server.
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    private MainLauncherActivity openLauncher() {
        controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        return controller.get();
    }

    /**
     * Keeps only PomoApplication items and drops header and footer rows; folders such as Tools are
     * PomoApplication items too.
     */
    private static List<PomoApplication> apps(ListAdapter adapter) {
        List<PomoApplication> apps = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PomoApplication) {
                apps.add((PomoApplication) adapter.getItem(i));
            }
        }
        return apps;
    }

    /** Taps the app's row and gives what it started, or null. */
    private static Intent click(MainLauncherActivity activity, String title) {
        ShadowActivity shadow = shadowOf(activity);
        // The empty loop drains both queues, so the intent returned below comes from this tap
        // only.
        while (shadow.getNextStartedActivity() != null || shadow.getNextStartedActivityForResult() != null) {
        }
        ListView list = activity.findViewById(R.id.content_container);
        int position = 0;
        // Walks positions until it finds an application row with that exact title, passing over
        // rows of other types.
        while (!(list.getAdapter().getItem(position) instanceof PomoApplication)
                || !title.equals(((PomoApplication) list.getAdapter().getItem(position)).title)) {
            position++;
        }
        list.getAdapter().getView(position, null, list).performClick();
        // Runs work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns only plain starts, and null when the tap only started an activity for a result,
        // such as login, which stays in the other queue.
        return shadow.getNextStartedActivity();
    }

    private static AlertDialog clickOk() {
        // The latest dialog is returned so the caller can read its message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void signedInLauncherShowsFoldersAndTheAppsTheRolesAllow() {
        // The mail package is made launchable and the user holds the mail-user role, so Mail joins
        // the list.
        AppListFixtures.installLaunchable("com.company.mail");
        AppListFixtures.signIn("mail-user");
        ListView list = openLauncher().findViewById(R.id.content_container);

        List<String> titles = new ArrayList<>();
        for (PomoApplication app : apps(list.getAdapter())) {
            titles.add(app.title);
        }
        assertEquals(List.of("Camera", "Contacts", "Intranet", "Mail", "Tools"), titles);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void eachKindOfAppStartsItsOwnWay() {
        AppListFixtures.installLaunchable("com.company.mail");
        // Registers an answer for the camera action so the Camera row can start.
        AppListFixtures.resolve(new Intent("android.media.action.STILL_IMAGE_CAMERA"));
        AppListFixtures.signIn("mail-user");
        MainLauncherActivity activity = openLauncher();

        assertEquals("android.media.action.STILL_IMAGE_CAMERA", click(activity, "Camera").getAction());
        Intent contacts = click(activity, "Contacts");
        // Contacts opens as a VIEW of the contact directory type, not as a component.
        assertEquals(Intent.ACTION_VIEW, contacts.getAction());
        assertEquals("vnd.android.cursor.dir/contact", contacts.getType());
        assertEquals("com.company.mail", click(activity, "Mail").getComponent().getPackageName());

        Intent web = click(activity, "Intranet");
        // Web apps open inside WebLinkActivity, with the address, the authentication flag and the
        // spinner mode as extras.
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://intranet.company.example/", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("use-authentication", false));
        assertEquals("FIRST", web.getStringExtra("spinner-mode"));

        Intent folder = click(activity, "Tools");
        // A folder opens GridLauncherActivity, with its id and title as extras.
        assertEquals(GridLauncherActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("tools", folder.getStringExtra("folderId"));
        assertEquals("Tools", folder.getStringExtra("folderTitle"));
    }

    @Test
    public void folderScreenShowsTheFolderAppsAndStartsATappedOne() {
        AppListFixtures.installLaunchable("com.company.scanner");
        // The user has no roles; the folder still lists Scanner, made installed above, and
        // Timesheet.
        AppListFixtures.signIn();
        Intent folder = click(openLauncher(), "Tools");
        GridLauncherActivity grid = Robolectric.buildActivity(GridLauncherActivity.class, folder).setup().get();
        GridView tiles = grid.findViewById(R.id.grid_applications);

        assertEquals("Tools", grid.getSupportActionBar().getTitle());
        assertEquals(2, tiles.getAdapter().getCount());
        assertEquals("Scanner", ((TextView) tiles.getAdapter().getView(0, null, tiles)).getText().toString());
        TextView timesheet = (TextView) tiles.getAdapter().getView(1, null, tiles);
        assertEquals("Timesheet", timesheet.getText().toString());
        // Position 1 and id 1 pick the second tile, Timesheet, which opens its address in
        // WebLinkActivity.
        tiles.performItemClick(timesheet, 1, 1);
        Intent web = shadowOf(grid).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://timesheet.company.example/", web.getStringExtra("url"));
    }

    @Test
    public void appUsingAuthenticationStartsLoginFirstAndOpensAfterIt() {
        // Saved list lines are key=value pairs whose key starts with the app id and an underscore;
        // here they define one News app that is visible without login and uses authentication.
        AppListFixtures.saveAppList("news_url=https://news.example/\nnews_description=News\n"
                + "news_visible-without-login=true\nnews_useauthentication=true");
        MainLauncherActivity activity = openLauncher();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, "News");
        // An app that uses authentication asks for LoginActivity for a result instead of opening.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // RESULT_OK from login makes the launcher open the app it held back.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://news.example/", shadow.getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void failedLoginOpensAnAppVisibleWithoutLoginBehindTheRolePrompt() {
        // The list has a role policy prompt and a Staff app that is visible without login but tied
        // to the staff role, which the user never gets.
        AppListFixtures.saveAppList("application_role_policy_prompt-en=No role. Open anyway?\n"
                + "staff_url=https://staff.example/\nstaff_description=Staff\n"
                + "staff_visible-without-login=true\nstaff_role=staff");
        MainLauncherActivity activity = openLauncher();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, "Staff");
        // Hands back a code other than RESULT_OK, so the login counts as failed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 101, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The first OK closes the dialog that appears first; the second accepts the role prompt,
        // whose text is the value of the saved prompt key.
        clickOk();
        AlertDialog prompt = clickOk();

        assertEquals("No role. Open anyway?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Once the prompt is accepted, the app opens anyway.
        assertEquals("https://staff.example/", shadow.getNextStartedActivity().getStringExtra("url"));
    }
}
