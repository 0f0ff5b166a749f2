package posti.mobile.postimobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.AppListFixtures;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.pomowebview.WebLinkActivity;

@RunWith(RobolectricTestRunner.class)
public class GridLauncherActivityTest {

    @Test
    public void folderScreenShowsTheFolderAppsAndStartsATappedOne() {
        AppListFixtures.installLaunchable("com.company.scanner");
        AppListFixtures.signIn();
        // The extras AppFolder's click puts for the bundled list's "tools" folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridLauncherActivity.class)
                .putExtra("folderId", "tools")
                .putExtra("folderTitle", "Tools");
        GridLauncherActivity activity =
                Robolectric.buildActivity(GridLauncherActivity.class, intent).setup().get();

        assertEquals("Tools", activity.getSupportActionBar().getTitle());
        GridView grid = activity.findViewById(R.id.grid_applications);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Scanner", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        TextView timesheet = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals("Timesheet", timesheet.getText().toString());

        grid.performItemClick(timesheet, 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://timesheet.company.example/", started.getStringExtra("url"));
        assertFalse(started.getBooleanExtra("use-authentication", true));
    }
}
