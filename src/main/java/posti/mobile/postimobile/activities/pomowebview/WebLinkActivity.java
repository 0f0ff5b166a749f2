/*
 * Web view screen that loads the url extra once in onCreate. It adds an Authorization header only
 * when use-authentication is set and a session exists. The loading spinner is chosen from the
 * spinner-mode extra.
 */
package posti.mobile.postimobile.activities.pomowebview;

import android.os.Bundle;

import com.jalviza.pomo.client.apiv3.Session;

import java.util.HashMap;
import java.util.Map;

import posti.mobile.postimobile.components.webview.BaseWebViewActivity;
import posti.mobile.postimobile.components.webview.BaseWebViewClient;
import posti.mobile.postimobile.session.SessionStore;

/**
 * Opens a web link of the app list. Reads the extras WebLink puts: "url" (from the entry),
 * "use-authentication" and "spinner-mode" (a SpinnerMode name).
 */
public class WebLinkActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        Map<String, String> headers = new HashMap<>();
        // The signed-in user's access token goes along as a bearer token; without a session the
        // page loads without it.
        Session session = SessionStore.getSafeSession(this);
        // Both conditions must hold; a request for authentication without a session still loads
        // the page, just with no header.
        if (getIntent().getBooleanExtra("use-authentication", false) && session != null) {
            headers.put("Authorization", "Bearer " + session.getEncodedAccessToken());
        }
        webView.loadUrl(url, headers);
    }

    /**
     * An unknown or missing mode gives null, which BaseWebViewClient reads as DISABLED.
     */
    @Override
    protected BaseWebViewClient.SpinnerMode getSpinnerMode() {
        String mode = getIntent().getStringExtra("spinner-mode");
        try {
            // The name is upper-cased first, so a lower-case extra still matches its constant; a
            // name matching no constant throws IllegalArgumentException, caught below.
            return mode == null ? null : BaseWebViewClient.SpinnerMode.valueOf(mode.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
