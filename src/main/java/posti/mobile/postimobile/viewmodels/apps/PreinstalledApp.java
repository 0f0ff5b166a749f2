/*
 * Models a tile that starts another app by intent action instead of by package id, with no folder.
 * The click action uses the action-only launch when type is empty or null, and otherwise launches
 * with the action plus the MIME type.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;
import android.text.TextUtils;

import utils.AppLauncher;

/**
 * Pomo application view model.
 */
public class PreinstalledApp extends PomoApplication {

    public PreinstalledApp(Context context, String title, boolean visibleWithoutLogin, String action, String type) {
        super(null, title, visibleWithoutLogin);

        this.clickAction =
                new Runnable() {
                    @Override
                    public void run() {
                        // The action-only overload checks resolveActivity and skips starting when
                        // nothing handles the action; the typed overload starts the activity
                        // without that check.
                        if (TextUtils.isEmpty(type)) {
                            AppLauncher.launchIntent(context, action);
                        } else {
                            AppLauncher.launchIntent(context, action, type);
                        }
                    }
                };
    }

    @Override
    public boolean isLaunchable(Context context) {
        return true;
    }
}
