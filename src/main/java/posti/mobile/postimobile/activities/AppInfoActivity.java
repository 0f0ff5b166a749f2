/*
 * Screen that formats BuildConfig's version name into the app_info_version string and shows it in
 * its one text view.
 */
package posti.mobile.postimobile.activities;

import android.os.Bundle;
import android.widget.TextView;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;

/**
 * Shows the app's version.
 */
public class AppInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        TextView versionView = findViewById(R.id.app_info_version_textview);
        // The version name fills the placeholder of the app_info_version string resource.
        versionView.setText(getString(R.string.app_info_version, BuildConfig.VERSION_NAME));
    }
}
