/*
 * Models a tile for a separately installed app identified by package id. Its click action opens
 * that package through AppLauncher.openApp. It carries an install state and a download key that
 * are set from outside. isLaunchable uses the install state first and, only when needed, asks
 * PackageManager for the package's launch intent.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import utils.AppLauncher;

/**
 * Pomo application view model.
 */
public class ManagedPomoApp extends PomoApplication {

    /**
     * Null until setInstallState is called; a null state skips the early true branch in
     * isLaunchable and falls through to the package check.
     */
    private ByodInstallState installState;
    private String downloadKey;

    public ManagedPomoApp(Context context, String packageId, String folderId, String title, boolean visibleWithoutLogin) {
        super(folderId, title, visibleWithoutLogin);

        this.packageId = packageId;
        this.clickAction =
                new Runnable() {
                    @Override
                    public void run() {
                        // The boolean result of openApp is not used here; when the package has no
                        // launch intent, nothing starts.
                        AppLauncher.openApp(context, packageId);
                    }
                };
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public ByodInstallState getInstallState() {
        return installState;
    }

    @Override
    public boolean isLaunchable(Context caller) {
        //Apps that are not installed or can be upgraded are always launchable
        if (getInstallState() == ByodInstallState.NOT_INSTALLED || getInstallState() == ByodInstallState.UPGRADE_AVAILABLE) {
            return true;
        } else {

            // An empty or null package id cannot be resolved, so the tile is not launchable in the
            // LATEST_INSTALLED, INSTALL_AND_UPDATE_DISABLED, ERROR or null states.
            if (TextUtils.isEmpty(packageId)) {
                return false;
            }
            //Check if app is properly installed
            PackageManager pm = caller.getPackageManager();
            // Null when the package is not installed or has no launcher activity, which makes the
            // tile not launchable.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageId);
            if (launchIntent != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public enum ByodInstallState {
        NOT_INSTALLED, UPGRADE_AVAILABLE, LATEST_INSTALLED, INSTALL_AND_UPDATE_DISABLED, ERROR
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public void setInstallState(ManagedPomoApp.ByodInstallState installState) {
        this.installState = installState;
    }
}
