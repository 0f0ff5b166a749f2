/*
 * On open, the stored brightness is applied to the window without being saved again, and the seek
 * bar starts at that value. After that, every progress change is applied and stored. The language
 * button hands off to Language.setDeviceLanguage.
 */
package posti.mobile.postimobile.activities;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.components.ScreenBrightness;

import utils.Language;

/**
 * Settings of the standard flavor: the screen brightness, stored and applied at once, and a button
 * that opens the system language settings.
 */
public class SettingsActivity extends BaseActivity {

    private final ScreenBrightness screenBrightness = new ScreenBrightness();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        int brightness = screenBrightness.getStoredBrightness(this);
        // With nothing saved, the stored value is -1, which leaves the window at the system
        // brightness.
        screenBrightness.setBrightness(this, brightness, false);

        SeekBar brightnessBar = findViewById(R.id.settings_brightness_seekbar);
        // With nothing stored yet the bar starts at the system brightness.
        brightnessBar.setProgress(brightness >= 0 ? brightness
                : Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, ScreenBrightness.MAX_BRIGHTNESS));
        // Set after the initial progress, so only the user's changes are stored.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change, including one made in code, is
                // applied and stored.
                screenBrightness.setBrightness(SettingsActivity.this, progress, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.settings_language_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Language.setDeviceLanguage(SettingsActivity.this);
            }
        });
    }
}
