/*
 * Exercises WebLinkActivity and ChangePasswordWebActivity through their WebView and the clients
 * they install, read through Robolectric shadows. The tests cover token headers, the spinner,
 * links that open a new window, file-chooser results, and the refusal of SSL errors and HTTP auth.
 * Each test builds its own activity with open(), and the tests call client callbacks directly
 * instead of loading real pages.
 */
package posti.mobile.postimobile.components.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import posti.mobile.postimobile.AppListFixtures;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.ChangePasswordWebActivity;
import posti.mobile.postimobile.activities.pomowebview.WebLinkActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    /** Opens WebLinkActivity with the extras a WebLink tap puts. */
    private static WebLinkActivity open(String url, boolean useAuthentication, String spinnerMode) {
        // These three extras are what the activity reads: the URL, whether to add the access
        // token, and the spinner mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class)
                .putExtra("url", url)
                .putExtra("use-authentication", useAuthentication)
                .putExtra("spinner-mode", spinnerMode);
        return Robolectric.buildActivity(WebLinkActivity.class, intent).setup().get();
    }

    private static String message(Dialog dialog) {
        // Reads the dialog's message text through the platform message view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void webLinkLoadsItsUrlWithTheAccessTokenOnlyWhenItUsesAuthentication() {
        String token = AppListFixtures.signIn();
        WebView authenticated = open("https://intranet.example/", true, "FIRST").webView;
        WebView plain = open("https://timesheet.example/", false, "FIRST").webView;

        assertEquals("https://intranet.example/", shadowOf(authenticated).getLastLoadedUrl());
        assertEquals("Bearer " + token, shadowOf(authenticated).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("https://timesheet.example/", shadowOf(plain).getLastLoadedUrl());
        // Without authentication the load still passes a headers map, but it has no Authorization
        // entry.
        assertFalse(shadowOf(plain).getLastAdditionalHttpHeaders().containsKey("Authorization"));
    }

    @Test
    public void changePasswordOpensThePageOfTheSignedInUser() {
        AppListFixtures.signIn();
        WebView page = Robolectric.buildActivity(ChangePasswordWebActivity.class).setup().get().webView;

        // The signed-in user's name goes in the query as "netti\tester", with the backslash
        // percent-encoded as %5C.
        assertEquals("https://fs.company.example/adfs/portal/updatepassword?username=netti%5Ctester",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void spinnerModeFromTheIntentDecidesWhichLoadsShowTheSpinner() {
        for (String mode : new String[]{"FIRST", "ALWAYS"}) {
            // Each mode gets a new activity, so the first-load state from one mode does not carry
            // over to the next.
            WebLinkActivity activity = open("https://a.example/", false, mode);
            WebViewClient client = shadowOf(activity.webView).getWebViewClient();
            View spinner = activity.findViewById(R.id.webview_spinner);

            client.onPageStarted(activity.webView, "https://a.example/", null);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            client.onPageFinished(activity.webView, "https://a.example/");
            assertEquals(View.GONE, spinner.getVisibility());
            client.onPageStarted(activity.webView, "https://a.example/next", null);
            // Only in ALWAYS mode does a second page start show the spinner again; the mode string
            // is the failure message, so a failure names the mode.
            assertEquals(mode, mode.equals("ALWAYS") ? View.VISIBLE : View.GONE, spinner.getVisibility());
        }
    }

    @Test
    public void blankTargetLinksOpenInTheScreenUnlessTheFileTypeIsUnsupported() {
        WebLinkActivity activity = open("https://a.example/", false, "FIRST");
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        final String[] tapped = new String[1];
        // The page's href request fills "url" with tapped[0], and its handler is on the main
        // looper, which lets the chrome client read the link the page reports.
        WebView page = new WebView(activity) {
            @Override
            public Handler getHandler() {
                return new Handler(Looper.getMainLooper());
            }

            @Override
            public void requestFocusNodeHref(Message hrefMsg) {
                hrefMsg.getData().putString("url", tapped[0]);
            }
        };

        tapped[0] = "https://a.example/page";
        // An ordinary link is taken: the callback returns true and the link loads in the
        // activity's own WebView.
        assertTrue(chrome.onCreateWindow(page, false, true, null));
        tapped[0] = "https://a.example/Report.PDF";
        // An uppercase ".PDF" link is still refused: the callback returns false and a dialog
        // explains that the file type is not supported.
        assertFalse(chrome.onCreateWindow(page, false, true, null));

        assertEquals("https://a.example/page", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.webview_file_type_not_supported), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void fileChooserResultAnswersThePageWithPickedFileCameraImageOrNothing() {
        WebLinkActivity activity = open("https://a.example/", false, "FIRST");
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://files/1");

        chrome.onShowFileChooser(activity.webView, answers::add, null);
        // 1010 is the request code the activity answers file choosers with; each chooser is
        // answered before the next one opens.
        activity.onActivityResult(1010, Activity.RESULT_OK, new Intent().setData(picked));
        chrome.onShowFileChooser(activity.webView, answers::add, null);
        // RESULT_OK with no data means a camera capture, answered with a "file:" URI ending in
        // ".jpg".
        activity.onActivityResult(1010, Activity.RESULT_OK, null);
        chrome.onShowFileChooser(activity.webView, answers::add, null);
        // A cancel still calls the callback, with null, so the page is not left waiting.
        activity.onActivityResult(1010, Activity.RESULT_CANCELED, null);

        assertEquals(3, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertTrue(answers.get(1)[0].toString().matches("file:.*\\.jpg"));
        assertNull(answers.get(2));
    }

    @Test
    public void sslErrorsAndBasicAuthRequestsAreRefusedWithADialog() {
        // Slot 0 records the SSL handler's cancel and slot 1 the auth handler's.
        final boolean[] cancelled = new boolean[2];
        WebLinkActivity ssl = open("https://a.example/", false, "FIRST");
        shadowOf(ssl.webView).getWebViewClient().onReceivedSslError(ssl.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", new Date(), new Date()), "https://a.example/"));
        assertEquals(ssl.getString(R.string.webview_ssl_error_message), message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        WebLinkActivity auth = open("https://a.example/", false, "FIRST");
        shadowOf(auth.webView).getWebViewClient().onReceivedHttpAuthRequest(auth.webView, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[1] = true;
            }
        }, "intranet.example", "realm");
        // Confirming the dialog cancels the handler and finishes the activity; idling the looper
        // runs the posted work before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cancelled[0] && ssl.isFinishing());
        assertTrue(cancelled[1] && auth.isFinishing());
    }
}
