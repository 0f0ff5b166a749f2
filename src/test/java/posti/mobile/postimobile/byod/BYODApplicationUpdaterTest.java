/*
 * Exercises the BYOD managed-app flow against a ConfigServer that serves the launcher's app list.
 * A row click asks for storage permission, and the download starts only after the permission
 * result. A completion broadcast with the matching id and a successful status opens the package
 * installer, and back cancels a running download. Install states come from the list entry's
 * download key and version, compared with the version installed in the shadow package manager. The
 * launcher's static too-old flag is reset before each test, and the controller is torn down after
 * it.
 */
package posti.mobile.postimobile.byod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.utils.BYODApplicationUpdater;
import posti.mobile.postimobile.viewmodels.apps.ManagedPomoApp;
import posti.mobile.postimobile.viewmodels.apps.ManagedPomoApp.ByodInstallState;

/**
 * BYOD flavor: managed app install and upgrade and its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class BYODApplicationUpdaterTest {

    private static final String PACKAGE = "com.company.byodapp";
    /**
     * One app in the list format: each key carries the app's prefix, and download-key becomes the
     * file name under /downloads/ on the backend.
     */
    private static final String APP_LIST = "byodapp_packagename=" + PACKAGE + "\n"
            + "byodapp_description=Byod App\n"
            + "byodapp_visible-without-login=true\n"
            + "byodapp_version=1.2.0\n"
            + "byodapp_download-key=byodapp.apk\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigServer config = new ConfigServer();
    private ActivityController<MainLauncherActivity> controller;
    private DownloadManager downloadManager;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        // The flag is static, so it keeps its value across tests unless it is reset here.
        MainLauncherActivity.installedVersionIsTooOld = false;
        config.start();
        downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads = shadowOf(downloadManager);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Destroying the launcher stops it from reacting to later tests' broadcasts; the null
            // check covers tests that never launched it.
            controller.pause().stop().destroy();
        }
        config.shutdown();
    }

    private MainLauncherActivity launch() {
        controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        // Drops the first-start instructions screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The controller is kept in a field so tearDown can take the activity down.
        return controller.get();
    }

    private static ManagedPomoApp managedApp(String downloadKey, String version) {
        // A managed app built for the test's package name; only its install state and download key
        // are checked.
        ManagedPomoApp managedApp = new ManagedPomoApp(RuntimeEnvironment.getApplication(), PACKAGE, null, "Byod App", true);
        Map<String, String> entry = new HashMap<>();
        entry.put("download-key", downloadKey);
        entry.put("version", version);
        // Sets the install state from the entry's download key and version and from whatever the
        // package manager reports as installed for the package.
        BYODApplicationUpdater.setAppUpgradeVersionState(
                RuntimeEnvironment.getApplication().getPackageManager(), managedApp, entry);
        return managedApp;
    }

    private void install(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = versionName;
        // Registers a fake installed copy whose versionName is what the state comparison reads.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private long lastDownloadId() {
        long id = -1;
        // Walks every queued download and keeps the id of the last row, or -1 when there are none;
        // try-with-resources closes the cursor.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            }
        }
        return id;
    }

    private void completeDownload(long id, int status) {
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(id))).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper delivers the broadcast to the launcher's receiver before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int progressVisibility(MainLauncherActivity launcher) {
        return launcher.getDownloadProgressView().getVisibility();
    }

    @Test
    public void installIconDownloadsAfterPermissionThenStartsInstallerAndBackCancels() throws Exception {
        config.serve(APP_LIST);
        MainLauncherActivity launcher = launch();
        ListView list = launcher.findViewById(R.id.content_container);
        // Position 1 holds the managed app; position 0 is the pre-login header.
        Button row = (Button) list.getAdapter().getView(1, null, list);
        assertEquals("Byod App", row.getText().toString());
        // The right-hand compound drawable is the install icon shown when the app is not
        // installed.
        assertNotNull(row.getCompoundDrawables()[2]);

        row.performClick();
        // The first click only asks for storage permission, with the updater's request code;
        // nothing is downloaded yet.
        assertEquals(BYODApplicationUpdater.REQUEST_CODE_STORAGE_PERMISSION,
                shadowOf(launcher).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads.getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own, so the permission result is handed to the
        // launcher directly with request code 100.
        launcher.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        // The download URL is the backend URL plus /downloads/ plus the download key, here
        // byodapp.apk.
        assertEquals(BuildConfig.BACKEND_URL + "/downloads/byodapp.apk",
                shadowOf(downloads.getRequest(lastDownloadId())).getUri().toString());
        assertEquals(View.VISIBLE, progressVisibility(launcher));

        completeDownload(lastDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        // A successful download of the launcher's own request opens the system installer with the
        // APK MIME type and a data URI.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertNotNull(installer.getData());
        assertEquals(View.GONE, progressVisibility(launcher));

        // Permission is already granted, so this click starts a download at once and shows
        // progress.
        row.performClick();
        assertEquals(View.VISIBLE, progressVisibility(launcher));
        // Back hides the progress view and cancels the download; removal may finish off the main
        // thread, hence the polling below.
        launcher.onBackPressed();
        assertEquals(View.GONE, progressVisibility(launcher));
        // Waits at most 100 times 50 ms, stopping as soon as no request remains.
        for (int i = 0; i < 100 && downloads.getRequestCount() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void installStateFollowsDownloadKeyAndInstalledVersion() {
        // With no download key, install and update are disabled whatever the version.
        assertEquals(ByodInstallState.INSTALL_AND_UPDATE_DISABLED, managedApp(null, "1.2.0").getInstallState());
        ManagedPomoApp notInstalled = managedApp("byodapp.apk", "1.2.0");
        assertEquals(ByodInstallState.NOT_INSTALLED, notInstalled.getInstallState());
        assertEquals("byodapp.apk", notInstalled.getDownloadKey());
        // An app that is not installed still counts as launchable.
        assertTrue(notInstalled.isLaunchable(app));

        install("1.9.0");
        // An empty key disables install and update just as a null key does.
        assertEquals(ByodInstallState.INSTALL_AND_UPDATE_DISABLED, managedApp("", "1.10.0").getInstallState());
        // Versions compare numerically part by part: 1.10.0 is newer than 1.9.0, although it sorts
        // lower as text.
        assertEquals(ByodInstallState.UPGRADE_AVAILABLE, managedApp("byodapp.apk", "1.10.0").getInstallState());
        assertEquals(ByodInstallState.LATEST_INSTALLED, managedApp("byodapp.apk", "1.9.0").getInstallState());
        // An older listed version, 1.8.12 against 1.9.0 installed, still counts as latest
        // installed.
        assertEquals(ByodInstallState.LATEST_INSTALLED, managedApp("byodapp.apk", "1.8.12").getInstallState());
        assertEquals(ByodInstallState.UPGRADE_AVAILABLE, managedApp("byodapp.apk", "1.9.0.1").getInstallState());
        // A missing version, or a part that is not a number such as "10-beta", gives ERROR.
        assertEquals(ByodInstallState.ERROR, managedApp("byodapp.apk", null).getInstallState());
        assertEquals(ByodInstallState.ERROR, managedApp("byodapp.apk", "1.10-beta").getInstallState());
    }

    @Test
    public void deniedPermissionOffersRetryAndEmptyAnswerDoesNothing() {
        MainLauncherActivity launcher = launch();
        // Called without the storage permission, the updater asks for it with code 100 and does
        // not download.
        BYODApplicationUpdater.startApplicationInstallation(launcher, managedApp("byodapp.apk", "1.2.0"));
        assertEquals(100, shadowOf(launcher).getLastRequestedPermission().requestCode);

        // An interrupted request (no answer) changes nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Empty arrays come from an interrupted request and must not show a dialog.
        launcher.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog() == before);

        launcher.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a new retry dialog rather than failing silently.
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry != before && retry.isShowing());

        // Retrying asks again while the permission is still missing.
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(launcher).getLastRequestedPermission();
        // The positive button asks again; idling runs any work the click posted.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(launcher).getLastRequestedPermission() != firstRequest);
        assertEquals(100, shadowOf(launcher).getLastRequestedPermission().requestCode);
        // Neither the denial nor the retry leads to a download.
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void onlyOwnSuccessfulDownloadStartsInstaller() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainLauncherActivity launcher = launch();
        BYODApplicationUpdater.startApplicationInstallation(launcher, managedApp("byodapp.apk", "1.2.0"));

        // A completion broadcast for an id the launcher did not start is ignored, and the progress
        // view stays up.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progressVisibility(launcher));

        // Its own download failing hides the progress and starts no installer.
        completeDownload(lastDownloadId(), DownloadManager.STATUS_FAILED);
        assertEquals(View.GONE, progressVisibility(launcher));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
