/*
 * Web view screen that loads the change-password address built from the current session's user id.
 */
package posti.mobile.postimobile.activities;

import android.os.Bundle;

import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.components.webview.BaseWebViewActivity;
import posti.mobile.postimobile.session.SessionStore;

import utils.Urls;

/**
 * Opens the change-password page for the signed-in user.
 */
public class ChangePasswordWebActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a session the page opens with an empty user name.
        Session session = SessionStore.getSafeSession(this);
        // The session is read only once, in onCreate, so signing in or out while the screen is
        // open does not change the loaded address.
        openUrl(Urls.changePasswordWebUrl(session != null ? session.getUserId() : null));
    }
}
