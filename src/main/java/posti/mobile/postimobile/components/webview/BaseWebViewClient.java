/*
 * Shows a spinner layout in place of the web view while pages load, and handles HTTP auth and SSL
 * error callbacks for a web view hosted by BaseWebViewActivity. onPageStarted hides the web view
 * and shows the spinner, and onPageFinished swaps them back after a short pause. spinnerMode
 * decides whether this happens on every load, only on the first, or never, and the shared
 * firstLoad flag ties the two callbacks together. An HTTP auth request is refused through a dialog
 * that closes the task, and SSL errors go to the activity before the default handling runs.
 */
package posti.mobile.postimobile.components.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalviza.pomo.client.util.Logger;

import java.lang.ref.WeakReference;

import posti.mobile.postimobile.R;

/**
 * Base web view client functionality.
 * Methods can be overridden if needed.
 */
public class BaseWebViewClient extends WebViewClient {
    /**
     * Never null after construction, because a null argument becomes DISABLED.
     */
    private SpinnerMode spinnerMode;
    private final RelativeLayout spinnerLayout;
    /**
     * True until the first onPageFinished; FIRST mode checks it in both callbacks, so only the
     * first page load toggles the spinner.
     */
    private boolean firstLoad = true;

    /**
     * Held weakly so the client does not keep the activity alive; every use checks get() for null.
     */
    private WeakReference<BaseWebViewActivity> activityRef;

    public BaseWebViewClient(BaseWebViewActivity activity, RelativeLayout spinner, SpinnerMode spinnerMode) {
        this.activityRef = new WeakReference<>(activity);
        this.spinnerLayout = spinner;
        this.spinnerMode = (spinnerMode == null) ? SpinnerMode.DISABLED : spinnerMode;
    }

    // Strips the fragment part so it is never logged
    private String stripFragment(String url) {
        return url.split("#")[0];
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.d("Webview loading finished for URL "
                + stripFragment(url));

        // && binds tighter than ||, so this reads ALWAYS or (FIRST and firstLoad), the same test
        // as in onPageStarted, so each spinner shown there is hidden here.
        if (spinnerMode == SpinnerMode.ALWAYS || spinnerMode == SpinnerMode.FIRST && firstLoad) {
            // Blocks the thread running this callback for 150 ms before the views are swapped.
            SystemClock.sleep(150);
            final Activity activity = activityRef.get();
            if (activity != null) {
                // The view changes are posted through the activity so they run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        spinnerLayout.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Logger.w("activity is not available");
            }
        }
        // Cleared only after the spinner check above, so in FIRST mode the first load still hides
        // the spinner that onPageStarted showed.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.d("Webview loading started for URL "
                + stripFragment(url));

        if (spinnerMode == SpinnerMode.ALWAYS || spinnerMode == SpinnerMode.FIRST && firstLoad) {
            spinnerLayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the web view load every URL itself; no navigation is intercepted.
        return false;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          final HttpAuthHandler handler,
                                          String host,
                                          String realm) {
        String logMsg = "Received basic auth request from host: " + host + " Realm: " + realm;

        Logger.w(logMsg);
        // The request is logged both locally and remotely before any dialog is shown.
        Logger.remote(logMsg, "WEBVIEW_FAILED_NAVIGATION_INTERNAL_BASIC_AUTH");
        final BaseWebViewActivity activity = activityRef.get();
        // Without a live activity, or when host is null, no dialog is shown and the handler is
        // left as it is.
        if (activity == null || host == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.webview_denied_internally_title).setMessage(R.string.webview_denied_internally_message);

        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The only button cancels the auth request and then finishes the activity and
                // removes its task, so no credentials are ever supplied.
                handler.cancel();
                activity.finishAndRemoveTask();
            }
        };
        dialogBuilder.setPositiveButton(R.string.webview_denied_internally_positive, buttonClickListener);
        dialogBuilder.show();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.e("onReceivedSslError: " + (error !=  null ? error.toString() : "null"));
        BaseWebViewActivity activity = activityRef.get();
        // if activity is available run handling of ssl errors
        if (activity != null) {
            // The activity sees the error first; the superclass call below then applies
            // WebViewClient's default handling, which cancels the load.
            activity.handleSslError(error);
        }
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Controls when onPageStarted and onPageFinished swap the spinner and the web view.
     */
    public enum SpinnerMode {
        ALWAYS, // always showing spinner
        FIRST, // show spinner only on first load
        DISABLED // never show spinner
    }
}
