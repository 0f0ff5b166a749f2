package posti.mobile.postimobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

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

/**
 * The launcher's list (bundled default list unless a test saves its own) and starting its apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MockWebServer server;
    private ActivityController<MainLauncherActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The launcher fetches the list at start; 404 keeps the bundled or saved one.
        server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private MainLauncherActivity openLauncher() {
        controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        return controller.get();
    }

    private static List<String> titles(MainLauncherActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.content_container)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PomoApplication) {
                titles.add(((PomoApplication) adapter.getItem(i)).title);
            }
        }
        return titles;
    }

    /** Taps the app's row and gives what it started, or null. */
    private static Intent click(MainLauncherActivity activity, String title) {
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null || shadow.getNextStartedActivityForResult() != null) {
        }
        ListView list = activity.findViewById(R.id.content_container);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof PomoApplication && title.equals(((PomoApplication) item).title)) {
                adapter.getView(i, null, list).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadow.getNextStartedActivity();
            }
        }
        throw new AssertionError("no app " + title + " in " + titles(activity));
    }

    private static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInLauncherShowsFoldersAndAppsTheRolesAllow() {
        AppListFixtures.installLaunchable("com.company.mail");
        AppListFixtures.signIn();
        assertEquals(List.of("Camera", "Contacts", "Intranet", "Tools"), titles(openLauncher()));
        controller.pause().stop().destroy();

        AppListFixtures.signIn("mail-user");
        MainLauncherActivity activity = openLauncher();
        assertEquals(List.of("Camera", "Contacts", "Intranet", "Mail", "Tools"), titles(activity));
        ListView list = activity.findViewById(R.id.content_container);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void eachKindOfAppStartsItsOwnWay() {
        AppListFixtures.installLaunchable("com.company.mail");
        AppListFixtures.resolveAction("android.media.action.STILL_IMAGE_CAMERA");
        String token = AppListFixtures.signIn("mail-user");
        MainLauncherActivity activity = openLauncher();

        assertEquals("android.media.action.STILL_IMAGE_CAMERA", click(activity, "Camera").getAction());

        Intent contacts = click(activity, "Contacts");
        assertEquals(Intent.ACTION_VIEW, contacts.getAction());
        assertEquals("vnd.android.cursor.dir/contact", contacts.getType());

        Intent mail = click(activity, "Mail");
        assertEquals("com.company.mail", mail.getComponent().getPackageName());

        Intent web = click(activity, "Intranet");
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://intranet.company.example/", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("use-authentication", false));
        assertEquals("FIRST", web.getStringExtra("spinner-mode"));

        Intent folder = click(activity, "Tools");
        assertEquals(GridLauncherActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("tools", folder.getStringExtra("folderId"));
        assertEquals("Tools", folder.getStringExtra("folderTitle"));
    }

    @Test
    public void appNeedingAuthenticationStartsLoginFirstAndOpensAfterIt() {
        AppListFixtures.saveAppList(String.join("\n",
                "news_url=https://news.example/",
                "news_description=News",
                "news_visible-without-login=true",
                "news_useauthentication=true"));
        MainLauncherActivity activity = openLauncher();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, "News");
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);

        shadow.getNextStartedActivity();
        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/", web.getStringExtra("url"));
    }

    @Test
    public void failedLoginOpensAnAppVisibleWithoutLoginBehindTheRolePrompt() {
        AppListFixtures.saveAppList(String.join("\n",
                "application_role_policy_prompt-en=No role. Open anyway?",
                "staff_url=https://staff.example/",
                "staff_description=Staff",
                "staff_visible-without-login=true",
                "staff_role=staff"));
        MainLauncherActivity activity = openLauncher();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, "Staff");
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        shadow.receiveResult(login.intent, 101, null);
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals("No role. Open anyway?", message.getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent web = shadow.getNextStartedActivity();
        assertEquals("https://staff.example/", web.getStringExtra("url"));
    }
}
