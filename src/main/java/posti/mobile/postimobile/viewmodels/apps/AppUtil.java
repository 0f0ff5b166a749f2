/*
 * Looks up an installed package through PackageManager to get its icon or its display label. When
 * the package is missing, the icon lookup returns null and the name lookup returns the package id
 * itself; both log a debug message in that case.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import utils.Logger;

public class AppUtil {

    public static Drawable getApplicationIcon(Context caller, final String appPackage) {
        Drawable appIcon = null;

        PackageManager pm = caller.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // Throws NameNotFoundException when appPackage is not installed, so the icon lookup is
            // skipped and appIcon stays null.
            appInfo = pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
            appIcon = pm.getApplicationIcon(appInfo);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("Application not installed on device: " + appPackage);
        }

        return appIcon;
    }

    public static String getApplicationName(Context caller, final String appPackage) {

        // Starts as the package id so that a missing package still yields a non-null label, with
        // the package id coming back unchanged.
        String appName = appPackage;
        PackageManager pm = caller.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(appInfo).toString();

        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("Application not installed on device: " + appPackage);
        }

        return appName;
    }
}
