/*
 * Reads the user id and the access token from SessionStore through the application context,
 * answering null for both when no session is stored.
 */
package posti.mobile.postimobile.components.notifications.util;

import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.App;
import posti.mobile.postimobile.session.SessionStore;

/**
 * Reads the stored session on every call, so it follows sign-in and logout.
 */
public class SessionDataImpl implements SessionData {

    @Override
    public String getAccessToken() {
        Session session = SessionStore.getSafeSession(App.getContext());
        return session == null ? null : session.getEncodedAccessToken();
    }

    @Override
    public String getUserId() {
        Session session = SessionStore.getSafeSession(App.getContext());
        return session == null ? null : session.getUserId();
    }
}
