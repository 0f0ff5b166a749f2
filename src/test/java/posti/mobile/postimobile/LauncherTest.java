/*
 * Checks that the launcher opens to the signed-out list under both the manifest's App and TestApp,
 * running one shared assertion under each application class.
 */
package posti.mobile.postimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.test.TestApp;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static void assertLauncherShowsBundledList() {
        ActivityController<MainLauncherActivity> controller =
                Robolectric.buildActivity(MainLauncherActivity.class).setup();
        MainLauncherActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.content_container);

        // Signed out: the login button heads the list, then the apps visible without login.
        assertEquals(1, list.getHeaderViewsCount());
        // More than one row means the header plus at least one app that is visible without login.
        assertTrue(list.getAdapter().getCount() > 1);
        // Position 0 is the header row, which is the login button.
        Button login = (Button) list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.login_button_text), login.getText().toString());
        // Runs the rest of the lifecycle so the activity is destroyed before the test returns.
        controller.pause().stop().destroy();
    }

    @Test
    public void launcherOpensThroughApp() {
        // Without a Config override, Robolectric uses the application named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertLauncherShowsBundledList();
    }

    @Test
    @Config(application = TestApp.class)
    public void launcherOpensThroughTestApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TestApp);
        assertLauncherShowsBundledList();
    }
}
