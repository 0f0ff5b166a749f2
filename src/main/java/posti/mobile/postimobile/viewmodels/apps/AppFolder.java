/*
 * Models a launcher folder tile. The constructor sets a fixed folder icon and a click action that
 * starts GridLauncherActivity, passing the folder id and title as intent extras. The tile reports
 * itself launchable whatever the context, because opening the folder needs no installed package.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;
import android.content.Intent;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.GridLauncherActivity;

/**
 * Pomo application folder view model.
 */
public class AppFolder extends PomoApplication {

    public AppFolder(Context context, String folderId, String title, boolean visibleWithoutLogin) {
        super(folderId, title, visibleWithoutLogin);
        iconId = R.drawable.ic_extras;

        this.clickAction =
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, GridLauncherActivity.class);
                        intent.putExtra("folderId", folderId);
                        intent.putExtra("folderTitle", title);
                        context.startActivity(intent);
                    }
                };
    }

    @Override
    public boolean isLaunchable(Context context) {
        return true;
    }

}
