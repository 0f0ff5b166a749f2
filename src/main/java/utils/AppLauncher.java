package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import posti.mobile.postimobile.viewmodels.OptionalIntentExtras;

/**
 * Utility to launch apps
 */
public class AppLauncher {

    /**
     * Launches the given intent
     *
     * @param callerContext The caller object context
     * @param intent        Full intent to launch
     */
    public static void launchIntent(Context callerContext, Intent intent) {
        callerContext.startActivity(intent);
    }

    /**
     * Called when launching an arbitrary app or some of the Android default apps
     *
     * @param callerContext Caller object context
     * @param appActionName Name of the Intent action to request
     */
    public static void launchIntent(Context callerContext, String appActionName) {
        // Resolving first means an action nobody handles is silently ignored instead of throwing.
        Intent intent = new Intent(appActionName);

        if (intent.resolveActivity(callerContext.getPackageManager()) != null) {
            callerContext.startActivity(intent);
        }
    }

    /**
     * Called when launching an arbitrary app or some of the Android default apps
     *
     * @param callerContext Caller object context
     * @param appActionName Name of the Intent action to request
     * @param appTypeName   Intent type, if given
     */
    public static void launchIntent(Context callerContext, String appActionName, String appTypeName) {
        Intent intent = new Intent(appActionName);
        // setType clears any data Uri on the intent, so only the action and type are sent.
        intent.setType(appTypeName);

        callerContext.startActivity(intent);
    }

    /**
     * Tries and attempts to launch an application with a package name.
     *
     * @param callerContext Caller object context
     * @param appPackageId  Package id of the given app
     * @return true, if succeeds
     */
    public static boolean openApp(Context callerContext, String appPackageId) {
        // Returns false both when no launcher intent exists and when starting it throws, so
        // callers cannot tell the two apart.
        PackageManager manager = callerContext.getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(appPackageId);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            callerContext.startActivity(intent);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Launch a third party app with an URL to open and optional extras
     *
     * @param callerContext Caller object context
     * @param appPackageId  External app packge id to launch
     * @param urlString     Url to open with the given app
     * @param extras        Optional extra parameters to pass to Intent
     */
    public static boolean openApp(Context callerContext, String appPackageId, String urlString, boolean useAuthentication, OptionalIntentExtras extras) {

        PackageManager manager = callerContext.getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(appPackageId);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The receiving app must read the keys "url" and "useAuthentication".
            intent.putExtra("url", urlString);
            intent.putExtra("useAuthentication", useAuthentication);

            // This runs inside the try, so a null extras makes the method return false without
            // starting anything.
            extras.setToIntent(intent);

            callerContext.startActivity(intent);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
