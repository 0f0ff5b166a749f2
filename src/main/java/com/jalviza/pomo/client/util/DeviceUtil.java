/*
 * Static, stateless device checks: whether the device looks rooted, whether it runs as an emulator
 * and whether a secure lock screen is set. They read only Build properties, the file system, the
 * package manager and the keyguard service. The methods share nothing and can be called in any
 * order.
 */
package com.jalviza.pomo.client.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Device checks used by SecurityChecker.
 */
public class DeviceUtil {

    /**
     * Checked one by one in isRooted; the first path that exists makes it return true.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * Looked up through the package manager after the file checks; any one installed package is
     * enough.
     */
    private static final String[] ROOT_APP_PACKAGES = {
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su"
    };

    /**
     * A device counts as rooted when its build is signed with test keys, an su binary exists or
     * a root management app is installed.
     */
    public static boolean isRooted(Context context) {
        // Build.TAGS can be null, hence the check before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : ROOT_APP_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching this return means it is installed.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * Recognises the usual emulator builds by their build properties.
     */
    public static boolean isEmulator() {
        // Any single match is enough. The generic pair needs both BRAND and DEVICE to start with
        // "generic", so a build where only one of them does is not counted by that test.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * True when the device has a pin, password or pattern lock screen.
     */
    public static boolean isLockScreenSecure(Context context) {
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a keyguard service the device is treated as not secure.
        if (keyguardManager == null) {
            return false;
        }
        // isDeviceSecure exists only from API level 23 (M), so older devices fall back to
        // isKeyguardSecure.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? keyguardManager.isDeviceSecure()
                : keyguardManager.isKeyguardSecure();
    }
}
