/*
 * Screen that formats this build's version name into the app_too_old_text string and shows it. The
 * code sets no listeners, so it only displays text.
 */
package posti.mobile.postimobile.activities;

import android.os.Bundle;
import android.widget.TextView;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;

/**
 * Shown instead of the launcher when the config's application_min_version is above this version.
 */
public class AppTooOldActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_too_old);

        TextView textView = findViewById(R.id.app_too_old_textview);
        textView.setText(getString(R.string.app_too_old_text, BuildConfig.VERSION_NAME));
    }
}
