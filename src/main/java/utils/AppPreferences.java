/*
 * Stores the screen brightness as an int in the "app-preferences" shared preferences file through
 * PreferencesBase, returning the caller's default when no value is saved or the context is gone.
 */
package utils;

import android.content.Context;

public class AppPreferences extends PreferencesBase {

    private static final String KEY_SCREEN_BRIGHTNESS = "screen-brightness";

    public AppPreferences(Context context) {
        super(context, "app-preferences");
    }

    public int getScreenBrightness(int defaultValue) {
        return loadIntValue(KEY_SCREEN_BRIGHTNESS, defaultValue);
    }

    public void setScreenBrightness(int value) {
        saveIntValue(KEY_SCREEN_BRIGHTNESS, value);
    }
}
