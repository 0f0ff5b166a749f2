/*
 * Thin layer over SessionStore and APIUtil. hasValidSession reads the stored session through
 * getSafeSession and checks its expiry; logOut clears the store and then sends both logout
 * broadcasts. Only the application context is held, so an instance can outlive the activity that
 * created it.
 */
package posti.mobile.postimobile.session;

import android.content.Context;

import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.session.api.APIUtil;

/**
 * Sign-in state of the launcher, read from and cleared in SessionStore.
 */
public class LoginManager {
    private final Context context;

    private LoginManager(Context context) {
        // The application context is stored so the manager never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The manager keeps no state of its own, so each call may give a new one.
     */
    public static LoginManager getInstance(Context context) {
        return new LoginManager(context);
    }

    /**
     * True when a session is stored and none of its tokens has expired.
     */
    public boolean hasValidSession() {
        Session session = SessionStore.getSafeSession(context);
        // getSafeSession already returns null for missing or unreadable tokens, so both null and
        // expired count as no valid session.
        return session != null && !session.isExpired();
    }

    /**
     * Clears the session and tells the other apps (API v2 and v3); the v3 logout broadcast also
     * reaches LogoutBroadcastReceiver, which clears the web cookies.
     */
    public void logOut() {
        // The store is cleared before the broadcasts go out, so anything that checks the store on
        // receiving them finds no session.
        SessionStore.clearSession(context);
        APIUtil.sendAPIv2LogoutBroadcast(context);
        APIUtil.sendAPIv3LogoutBroadcast(context);
    }
}
