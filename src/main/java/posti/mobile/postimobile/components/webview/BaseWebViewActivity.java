/*
 * Sets up the WebView once in onCreate with JavaScript, DOM storage and multiple windows, attaches
 * the two clients, and then serves as their callback target. openUrl loads pages, handleSslError
 * shows the error dialog, and onActivityResult returns the file chooser's result to the chrome
 * client. The chrome client is kept in a field because the chooser's answer arrives later, through
 * the activity.
 */
package posti.mobile.postimobile.components.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.BaseActivity;

/**
 * A screen holding one WebView and a spinner shown while pages load, joined with
 * BaseWebViewClient (spinner, SSL errors, basic auth) and BaseWebChromeClient (target="_blank"
 * links, file chooser). Subclasses load their page with openUrl after super.onCreate.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    /**
     * The request code BaseWebChromeClient starts its file chooser with.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 1010;

    /**
     * Protected so subclasses can reach the WebView; it is null until onCreate has inflated the
     * layout.
     */
    protected WebView webView;
    /**
     * Holds the page's pending file request between opening the chooser and onActivityResult.
     */
    private BaseWebChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide webview and webview_spinner.
        setContentView(R.layout.activity_base_webview);

        webView = findViewById(R.id.webview);
        RelativeLayout spinner = findViewById(R.id.webview_spinner);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage let pages that depend on scripts and local storage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without multiple windows a target="_blank" link never reaches onCreateWindow.
        settings.setSupportMultipleWindows(true);

        // getSpinnerMode is called here, during super.onCreate of a subclass, so an override must
        // not depend on state the subclass sets afterwards.
        webView.setWebViewClient(new BaseWebViewClient(this, spinner, getSpinnerMode()));
        webChromeClient = new BaseWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Read once in onCreate, before the first page starts; null means no spinner.
     */
    protected BaseWebViewClient.SpinnerMode getSpinnerMode() {
        return BaseWebViewClient.SpinnerMode.FIRST;
    }

    /**
     * Loads url in this screen's WebView; target="_blank" links come here too.
     */
    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * The load has already been cancelled; the dialog tells the user, and OK closes the screen.
     */
    public void handleSslError(SslError error) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.webview_ssl_error_title)
                .setMessage(R.string.webview_ssl_error_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Answers the page's pending file request: the picked file, else the camera image when the
     * chooser came back OK without data, else null (cancelled).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the base activity or to subclasses.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri[] results = null;
        boolean hasCameraIntent = false;
        // Any result other than OK leaves results null, which tells the page the choice was
        // cancelled.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else {
                // OK with no data means the camera wrote to the URI the chrome client prepared;
                // the flag tells the chrome client that this is the result.
                hasCameraIntent = true;
                results = new Uri[]{webChromeClient.getCameraImageUri()};
            }
        }
        // Called on every path, cancel included, so the page's pending file request is always
        // answered.
        webChromeClient.onReceivedFileAttachmentValue(results, hasCameraIntent);
    }
}
