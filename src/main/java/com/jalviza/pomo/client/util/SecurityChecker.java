/*
 * Runs app and device integrity checks from an Activity. When an enforced check fails, it shows a
 * dialog whose dismissal finishes that activity. Root and emulator results are cached for 15
 * seconds, and the signing-certificate fingerprint for the life of the process, both in static
 * fields guarded by the class lock. Trusted installers and accepted fingerprints are passed as
 * comma-separated strings, and a null or empty list disables that check. The lock-screen check
 * instead offers the security settings or exits the process.
 */
package com.jalviza.pomo.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.security.cert.CertificateException;

public class SecurityChecker {

    private static final String TAG = SecurityChecker.class.getSimpleName();

    /**
     * Cache window in milliseconds. A call within 15000 ms of the last refresh reuses rootedCache
     * instead of re-running the device checks.
     */
    private static final int ROOT_CHECK_THROTTLE_MS = 15 * 1000; // 15s

    /**
     * Null until the first root check runs, which forces that first call to compute a result.
     */
    private static Boolean rootedCache;
    private static long lastCheckTime;

    /**
     * Guarded by the class lock through the synchronized static getter. A null result is not
     * cached, so the next call tries to read the certificate again.
     */
    private static String cachedFingerprint;

    /**
     * Gets cached fingerprint or tries to get it if no cache exists. The saved fingerprint will
     * only be reset after the app has been closed.
     */
    private synchronized static String getCachedFingerprint(Context context)
            throws CertificateException {
        if (cachedFingerprint == null) {
            cachedFingerprint = CryptoUtil.getSigningCertificateFingerprint(context);
        }
        return cachedFingerprint;
    }

    private static void showErrorDialog(final Activity activity,
                                        int titleResId,
                                        int messageResId) {
        // Built with the activity as its context. The OK button has no listener of its own, so it
        // only dismisses. Any way the dialog closes, including back or an outside touch, triggers
        // onDismiss and finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Finish the activity after dialog dismissal
                        activity.finish();
                    }
                })
                .show();
    }

    public static void checkDebuggableFlagTampering(Activity activity, boolean required) {
        // With required false, a debuggable app is only logged and the activity keeps running.
        if (SecurityChecker.isAppDebuggable(activity)) {
            Log.d(TAG, "The application is debuggable");
            if (required) {
                Log.i(TAG, "The application should not be debuggable, showing error dialog and " +
                        "preventing further usage");
                showErrorDialog(activity,
                        R.string.security_error_title,
                        R.string.security_error_debuggable_flag_tampering);
            }
        } else {
            Log.d(TAG, "The application is not debuggable");
        }
    }

    public static void checkForRootedDeviceOrEmulator(Activity activity, boolean required) {
        final long now = System.currentTimeMillis();
        boolean isRootedOrEmulator;
        synchronized (SecurityChecker.class) {
            // Only refresh check results if enough time has passed
            if (rootedCache == null || lastCheckTime + ROOT_CHECK_THROTTLE_MS < now) {
                // The || short-circuits, so the emulator check is skipped when the device is
                // already reported as rooted.
                rootedCache = DeviceUtil.isRooted(activity) || DeviceUtil.isEmulator();
                lastCheckTime = now;
                Log.d(TAG, "Refreshed root and emulator check");
            }
            // The value is copied while the lock is held, so the dialog decision below cannot see
            // a refresh made by another thread in between.
            isRootedOrEmulator = rootedCache;
        }
        if (isRootedOrEmulator) {
            Log.i(TAG, "Running on rooted device or emulator");
            if (required) {
                Log.i(TAG, "Showing error dialog and preventing further usage");
                showErrorDialog(activity,
                        R.string.security_error_title,
                        R.string.security_error_root_or_emulator_detected);
            }
        } else {
            Log.d(TAG, "Not running on rooted device or emulator");
        }
    }

    public static void checkPackageInstallationSource(Activity activity, String trustedSources) {
        // getInstallerPackageName returns null when no installer was recorded. That case is mapped
        // to "none", so listing "none" as a trusted source accepts such installs.
        String sourcePkg = activity.getPackageManager().getInstallerPackageName(activity
                .getPackageName());
        if (sourcePkg == null) {
            sourcePkg = "none";
        }
        Log.d(TAG, "Installation source: " + sourcePkg);
        if (trustedSources != null && trustedSources.length() > 0) {
            // The list is split on commas without trimming. With "a, b", the second entry is " b"
            // and never matches "b".
            String[] trustedSourceArr = trustedSources.split(",");
            boolean trustedInstallationSource = false;
            for (String trustedPackage : trustedSourceArr) {
                // The match ignores case but otherwise requires the whole package name.
                if (sourcePkg.equalsIgnoreCase(trustedPackage)) {
                    trustedInstallationSource = true;
                    break;
                }
            }
            if (trustedInstallationSource) {
                Log.i(TAG, "The installation source is trusted");
            } else {
                Log.i(TAG, "The installation source is not trusted, showing error dialog and " +
                        "preventing further usage");
                showErrorDialog(activity,
                        R.string.security_error_title,
                        R.string.security_error_untrusted_installation_source);
            }
        } else {
            Log.d(TAG, "Passing check as there are no specified trusted installation sources");
        }
    }

    public static void checkPackageSigningCertificate(Activity activity, String fingerprints) {
        String signingCertificateFingerprint;
        try {
            signingCertificateFingerprint = getCachedFingerprint(activity);
        } catch (CertificateException e) {
            Log.e(TAG, "Unable to get signing certificate fingerprint", e);
            // A failure to read the certificate blocks the app only when accepted fingerprints are
            // configured. The method returns in both cases.
            if (fingerprints != null && fingerprints.length() > 0) {
                showErrorDialog(activity,
                        R.string.security_error_title,
                        R.string.security_error_unable_to_get_signing_cert);
            }
            return;
        }
        Log.d(TAG, "Signing certificate: " + signingCertificateFingerprint + ", accepted: " +
                fingerprints);
        if (fingerprints != null && fingerprints.length() > 0) {
            boolean certificateMatches = false;
            // The computed fingerprint is uppercase hex SHA-1 with no separators. A configured
            // fingerprint containing colons never matches, and lowercase hex does because of
            // equalsIgnoreCase.
            String[] fingerprintsArr = fingerprints.split(",");
            for (String fingerprint : fingerprintsArr) {
                if (signingCertificateFingerprint.equalsIgnoreCase(fingerprint)) {
                    certificateMatches = true;
                    break;
                }
            }
            if (certificateMatches) {
                Log.i(TAG, "The signing certificate is accepted");
            } else {
                Log.i(TAG, "The signing certificate is not accepted, showing error dialog and " +
                        "preventing further usage");
                showErrorDialog(activity,
                        R.string.security_error_title,
                        R.string.security_error_signing_cert_not_accepted);
            }
        } else {
            Log.d(TAG, "Passing check as there are no specified accepted fingerprints");
        }
    }

    /**
     * Checks that device lock screen is secure by ensuring the device has some sort of lock screen
     * (either pin code, password or pattern). If not, an alert is displayed to allow the user
     * to go to the security settings.
     *
     * @param context Context
     */
    public static void checkSecureLockScreen(Context context) {
        // Passes null so that the default alert below is built.
        checkSecureLockScreen(context, null);
    }

    /**
     * Checks that device lock screen is secure by ensuring the device has some sort of lock screen
     * (either pin code, password or pattern). If not, an alert is displayed to allow the user
     * to go to the security settings.
     *
     * The alert passed in must be created with the Context.
     * @param context Context
     * @param lockScreenAlert an Alert used for displaying information
     */
    public static void checkSecureLockScreen(
            final Context context,
            AlertDialog lockScreenAlert) {

        // Nothing happens when DeviceUtil reports a secure lock screen.
        if (!DeviceUtil.isLockScreenSecure(context)) {
            // A caller-supplied alert is shown as given, with its own buttons and behaviour.
            if (lockScreenAlert == null) {
                lockScreenAlert = new AlertDialog.Builder(context)
                        .setTitle(R.string.lock_screen_alert_title)
                        .setMessage(R.string.lock_screen_alert_message)
                        .setPositiveButton(R.string.lock_screen_alert_positive_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {

                                        // Opens the system security settings so the user can set a
                                        // PIN, password or pattern. The dialog itself is not
                                        // dismissed by this code.
                                        context.startActivity(
                                                new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                    }
                                }
                        )
                        .setNegativeButton(R.string.lock_screen_alert_negative_button,
                                new DialogInterface.OnClickListener() {
                                    // Ends the whole process, not just the current activity.
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {

                                        // Exit the app
                                        System.exit(0);
                                    }
                                }
                        )
                        .setCancelable(false)
                        .create();
            }

            // The alert is shown on every call while the lock screen stays insecure, so a caller
            // that passes the same alert reuses it.
            lockScreenAlert.show();
        }
    }

    public static boolean isAppDebuggable(Context context) {
        // Reads the FLAG_DEBUGGABLE bit from the running app's ApplicationInfo flags, which
        // reflects the installed package rather than the build setup.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

}
