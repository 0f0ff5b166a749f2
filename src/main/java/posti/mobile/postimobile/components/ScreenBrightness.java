/*
 * Converts the stored 0 to 255 brightness into the window's 0.0 to 1.0 brightness and persists the
 * chosen value. getStoredBrightness reads the value; setBrightness applies it and, with save set,
 * stores it.
 */
package posti.mobile.postimobile.components;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import utils.AppPreferences;

/**
 * The launcher's own screen brightness, 0 to MAX_BRIGHTNESS (the scale of the system setting),
 * kept in AppPreferences. Until one is saved the value is DEFAULT_BRIGHTNESS, which leaves the
 * window at the system brightness.
 */
public class ScreenBrightness {

    public static final int MAX_BRIGHTNESS = 255;
    public static final int DEFAULT_BRIGHTNESS = -1;

    public int getStoredBrightness(Context context) {
        return new AppPreferences(context).getScreenBrightness(DEFAULT_BRIGHTNESS);
    }

    /**
     * Applies value to the activity's window; a negative value hands the brightness back to the
     * system. With save, the value is also stored for the next start.
     */
    public void setBrightness(Activity activity, int value, boolean save) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // For 128 the window gets 128 / 255 ≈ 0.502; the float cast stops integer division from
        // turning every value below 255 into 0.
        layoutParams.screenBrightness = value < 0
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : (float) value / MAX_BRIGHTNESS;
        // The attributes are set back on the window, since changing the returned object alone does
        // not update it.
        activity.getWindow().setAttributes(layoutParams);

        if (save) {
            // A negative value is stored as well, so saving -1 restores the unset state for the
            // next start.
            new AppPreferences(activity).setScreenBrightness(value);
        }
    }
}
