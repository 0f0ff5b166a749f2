/*
 * Decides for each managed app whether a BYOD install or upgrade applies, and runs the
 * download-and-install flow. setAppUpgradeVersionState sets the app's state from its list entry
 * and the installed package. startApplicationInstallation either parks the app in the static
 * pendingApplication while the storage permission is asked for, or enqueues a DownloadManager
 * request and registers a one-shot DownloadCompleteReceiver on the application context.
 * CancelOngoingDownloadsTask removes unfinished downloads.
 */
package posti.mobile.postimobile.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.jalviza.pomo.client.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.viewmodels.apps.ManagedPomoApp;

/**
 * Installs and upgrades managed apps in BYOD mode. An app-list entry's "version" is the newest
 * version and its "download-key" names the package file under BACKEND_URL/downloads/; an entry
 * without a download key is neither installed nor upgraded here. The package is downloaded with
 * DownloadManager and then handed to the system package installer.
 */
public class BYODApplicationUpdater {

    /**
     * Public so the launcher can match this code in its permission result callback before calling
     * resumeApplicationInstallation.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 100;
    private static final String PACKAGE_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * The app whose installation waits for the storage permission answer.
     */
    private static ManagedPomoApp pendingApplication;

    /**
     * The checks run in order. With no download key, install and update are disabled. With no
     * installed package, the state is NOT_INSTALLED. Otherwise an installed versionName lower than
     * the entry's version gives UPGRADE_AVAILABLE, an equal or higher one gives LATEST_INSTALLED,
     * and a version that cannot be parsed gives ERROR.
     */
    public static void setAppUpgradeVersionState(PackageManager packageManager, ManagedPomoApp app, Map<String, String> entry) {
        String downloadKey = entry.get("download-key");
        app.setDownloadKey(downloadKey);
        // TextUtils.isEmpty covers both null and "". The key was already stored on the app above,
        // even when empty.
        if (TextUtils.isEmpty(downloadKey)) {
            app.setInstallState(ManagedPomoApp.ByodInstallState.INSTALL_AND_UPDATE_DISABLED);
            return;
        }

        PackageInfo packageInfo;
        try {
            // Flags 0 are enough, because only versionName is read from the result.
            packageInfo = packageManager.getPackageInfo(app.packageId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            app.setInstallState(ManagedPomoApp.ByodInstallState.NOT_INSTALLED);
            return;
        }

        String version = entry.get("version");
        try {
            // Example: installed 2.3 against entry 2.10 compares 3 with 10 in the second part, so
            // the result is negative and the state is UPGRADE_AVAILABLE.
            app.setInstallState(compareVersions(packageInfo.versionName, version) < 0
                    ? ManagedPomoApp.ByodInstallState.UPGRADE_AVAILABLE
                    : ManagedPomoApp.ByodInstallState.LATEST_INSTALLED);
        } catch (NumberFormatException e) {
            // Reached when either version is null or has a non-numeric part, such as "1.2-beta".
            Logger.w("Cannot compare installed version " + packageInfo.versionName + " of " + app.packageId
                    + " with " + version);
            app.setInstallState(ManagedPomoApp.ByodInstallState.ERROR);
        }
    }

    /**
     * Compares dot-separated numeric versions part by part, a missing part counting as 0, so 1.2
     * equals 1.2.0 and 1.10.0 is above 1.9.9.
     */
    private static int compareVersions(String installed, String available) {
        if (installed == null || available == null) {
            // Missing versions are reported as NumberFormatException, so the caller's single catch
            // handles them.
            throw new NumberFormatException("Version missing");
        }
        // split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so "1.2."
        // reads as 1.2, but an empty middle part, as in "1..2", makes parseInt throw.
        String[] installedParts = installed.trim().split("\\.");
        String[] availableParts = available.trim().split("\\.");
        for (int i = 0; i < Math.max(installedParts.length, availableParts.length); i++) {
            int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            int availablePart = i < availableParts.length ? Integer.parseInt(availableParts[i]) : 0;
            if (installedPart != availablePart) {
                // Example: "1.2" against "1.2.1" reaches i = 2, compares 0 with 1, and returns -1.
                return Integer.compare(installedPart, availablePart);
            }
        }
        return 0;
    }

    /**
     * Without the storage permission this asks for it (request 100) and the launcher resumes with
     * resumeApplicationInstallation once answered. Otherwise the download starts with the progress
     * view shown, and its completion starts the package installer.
     */
    public static void startApplicationInstallation(MainLauncherActivity activity, ManagedPomoApp app) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Only one app can wait at a time; a second request before the answer replaces the
            // first.
            pendingApplication = app;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_STORAGE_PERMISSION);
            return;
        }
        // Cleared so that a later resumeApplicationInstallation does not repeat this installation.
        pendingApplication = null;

        // appendPath encodes the key as a single path segment, so a slash in the key does not add
        // another path level.
        Uri downloadUri = Uri.parse(BuildConfig.BACKEND_URL).buildUpon()
                .appendPath("downloads")
                .appendPath(app.getDownloadKey())
                .build();
        // The file is named after the package ID in the public Downloads directory, so repeated
        // installs of one app use the same file name.
        DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                .setTitle(app.title)
                .setMimeType(PACKAGE_MIME_TYPE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, app.packageId + ".apk");

        // The application's DownloadManager is used, so the download is not tied to this activity.
        DownloadManager downloadManager = (DownloadManager) activity.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        Logger.i("Downloading " + downloadUri + " as download " + downloadId);
        // The progress view stays visible until the receiver for this download hides it.
        activity.getDownloadProgressView().setVisibility(View.VISIBLE);

        Context appContext = activity.getApplicationContext();
        // The receiver is registered on the application context so it outlives the activity, and
        // it refers to the activity only through a weak reference.
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(activity, downloadId);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider is another app, so the receiver must be exported to hear it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            // Before API 33 the three-argument form with an export flag does not exist.
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Retries the installation that waited for the storage permission; nothing waits otherwise.
     */
    public static void resumeApplicationInstallation(MainLauncherActivity activity) {
        // If the permission was refused, pendingApplication stays set and each later call asks
        // again.
        if (pendingApplication != null) {
            startApplicationInstallation(activity, pendingApplication);
        }
    }

    /**
     * Waits for one download: hides the progress view and, if the download succeeded, opens the
     * package installer on the downloaded file.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Held weakly so an activity finished during the download can be collected.
         */
        private final WeakReference<MainLauncherActivity> activityRef;
        private final long downloadId;

        DownloadCompleteReceiver(MainLauncherActivity activity, long downloadId) {
            this.activityRef = new WeakReference<>(activity);
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast is sent for every download this app enqueues; other IDs are
            // ignored, and the receiver stays registered for its own.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // Unregistering on the matching download makes the receiver fire once, and it uses the
            // same application context it was registered on.
            context.getApplicationContext().unregisterReceiver(this);

            MainLauncherActivity activity = activityRef.get();
            if (activity != null) {
                // Without a live activity there is no view to hide, but the installer is still
                // started.
                activity.getDownloadProgressView().setVisibility(View.GONE);
            }

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Null unless the download succeeded (a failed or cancelled one gives null).
            Uri packageUri = downloadManager.getUriForDownloadedFile(downloadId);
            if (packageUri == null) {
                // A failed download ends the flow with a remote log and no retry.
                Logger.remote("Download " + downloadId + " did not succeed", "BYOD_APP_DOWNLOAD_FAILED");
                return;
            }

            // The read grant lets the installer open the download URI. NEW_TASK is needed because
            // the receiver's context is not an activity.
            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(packageUri, PACKAGE_MIME_TYPE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }

    /**
     * Cancels this app's pending, running and paused downloads off the main thread.
     */
    public static class CancelOngoingDownloadsTask extends AsyncTask<Void, Void, Void> {
        private final DownloadManager downloadManager;

        public CancelOngoingDownloadsTask(DownloadManager downloadManager) {
            this.downloadManager = downloadManager;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The status flags are OR'd together, so the query matches downloads in any of the
            // three states.
            DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(
                    DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
            // try-with-resources closes the cursor even if a remove call throws.
            try (Cursor cursor = downloadManager.query(query)) {
                int idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
                while (cursor.moveToNext()) {
                    // DownloadManager.remove stops the download and deletes any partial file.
                    downloadManager.remove(cursor.getLong(idColumn));
                }
            }
            return null;
        }
    }
}
