/*
 * Folder screen that builds its app list once in onCreate, from the stored session and the login
 * state, then shows it as a grid of text tiles. The adapter and the click listener share the same
 * list, so a grid position maps straight to the app whose click action runs.
 */
package posti.mobile.postimobile.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.session.LoginManager;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.viewmodels.ApplicationList;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

/**
 * Folder screen: the apps of the folder named by the extras "folderId" and "folderTitle", as
 * AppFolder puts them. Tapping a tile runs the app's click action.
 */
public class GridLauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_launcher);

        // Read from the launching intent; either extra may be absent.
        String folderId = getIntent().getStringExtra("folderId");
        Toolbar toolbar = findViewById(R.id.grid_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just before; a
        // missing folderTitle gives a null title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("folderTitle"));

        // build needs a non-null folder id; a missing one shows the top level's non-folder apps.
        final List<PomoApplication> applications = ApplicationList.build(
                this,
                SessionStore.getSafeSession(this),
                LoginManager.getInstance(this).hasValidSession(),
                folderId != null ? folderId : ApplicationList.TOP_MENU_NAME);

        GridView grid = findViewById(R.id.grid_applications);
        grid.setAdapter(new ArrayAdapter<PomoApplication>(this, R.layout.grid_app_tile, applications) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled tile is reused as is; the cast relies on grid_app_tile inflating to a
                // TextView at its root.
                TextView tile = (TextView) (convertView != null
                        ? convertView
                        : getLayoutInflater().inflate(R.layout.grid_app_tile, parent, false));
                PomoApplication application = getItem(position);
                tile.setText(application.title);
                // A drawable icon takes precedence over the resource id. Both branches also set
                // the other three sides to none, so a recycled tile keeps no stale drawable.
                if (application.icon != null) {
                    tile.setCompoundDrawablesWithIntrinsicBounds(null, application.icon, null, null);
                } else {
                    tile.setCompoundDrawablesWithIntrinsicBounds(0, application.iconId, 0, 0);
                }
                return tile;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the same list the adapter shows, so the tapped position picks the tile's
                // own app.
                applications.get(position).getClickAction().run();
            }
        });
    }
}
