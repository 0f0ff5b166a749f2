/*
 * Models a tile that opens an installed app's launcher activity and hands it a url, an
 * authentication flag and optional extras through AppLauncher.openApp. It reports itself
 * launchable without checking the package. If the package has no launch intent, openApp returns
 * false and nothing starts.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;

import posti.mobile.postimobile.viewmodels.OptionalIntentExtras;

import utils.AppLauncher;

/**
 * Pomo application view model.
 */
public class WebApp extends PomoApplication {

    public WebApp(final Context context, final String packageId, final String folderId, final String title, boolean visibleWithoutLogin, final String url, boolean useAuthentication, final OptionalIntentExtras extras) {
        super(folderId, title, visibleWithoutLogin);

        this.packageId = packageId;
        this.clickAction =
                new Runnable() {
                    @Override
                    public void run() {
                        AppLauncher.openApp(context, packageId, url, useAuthentication, extras);
                    }
                };
    }

    @Override
    public boolean isLaunchable(Context context) {
        return true;
    }
}
