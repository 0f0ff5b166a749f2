/*
 * Handles launcher broadcasts by category. A session payload is initialized and handed to
 * GlobalSessionClient.publishSession, which wakes any thread blocked in waitForSession, while a
 * logout clears the local session store.
 */
package com.jalviza.pomo.client.apiv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives and handles global session messages received from
 * the PoMo launcher app.
 *
 * The global session is simply stored in a {@link SharedPreferences}
 * object for other threads and local sessions to read, and waiting
 * threads are notified so that they realize updated session information
 * is now available.
 */
public class GlobalSessionReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = GlobalSessionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The session category is checked first, so an intent that carries both categories is
        // treated as a session response.
        if (intent.hasCategory(Constants.INTENT_CATEGORY_SESSION)) {
            Log.d(LOG_TAG, "Received response");

            // Unpack the session from the Intent
            SessionImpl session = intent.getParcelableExtra(Constants.INTENT_EXTRA_PAYLOAD);

            // Make sure the session's tokens are decoded, etc. ...
            try {
                // Parses the tokens from the parcel, which carries no verification keys. If the
                // payload is missing, or a token is expired or broken, the exception is caught and
                // null is published; that clears the stored session and still wakes any waiters.
                session.init();
            } catch (Exception e) {
                Log.d(LOG_TAG, e.toString());
                session = null;
            }

            // ... and persist it
            GlobalSessionClient.publishSession(context, session);
            Log.d(LOG_TAG, "Notified GlobalSessionClient");
        } else if (intent.hasCategory(Constants.INTENT_CATEGORY_LOGOUT)) {
            Log.d(LOG_TAG, "Received logout broadcast");

            // Clear the local session
            LocalSessionStore.clearSession(context);

            Log.d(LOG_TAG, "Cleared the local session");
        } else {
            // Any other category is logged and otherwise ignored.
            Log.w(LOG_TAG, "Unknown broadcast: " + intent.getCategories());
        }
    }
}
