/*
 * Decides whether the locally stored session can be used by comparing its id with the id the
 * launcher exposes through a content provider. getLocalSession loads the session from
 * LocalSessionStore. On a mismatch it clears the store and throws LocalSessionOutOfSyncException;
 * otherwise it returns a valid session, throws on expiry, or returns null when there is none.
 * requestLogin asks the launcher for a login.
 */
package com.jalviza.pomo.client.apiv2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SessionManager {
    private static final String LOG_TAG = SessionManager.class.getSimpleName();

    /**
     * Reads the global session id from the PoMo launcher app's content provider.
     */
    private static String getGlobalSessionId(Context context) throws LocalSessionException {
        Uri uri = Uri.parse("content://posti.mobile.postimobile.session.SessionIdProvider");
        Cursor cursor = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null
        );

        // ContentResolver returns a null cursor when no provider answers the URI, and that case is
        // reported as a LocalSessionException.
        if (cursor == null) {
            throw new LocalSessionException("Unable to get global session id from provider");
        }

        try {
            // The result of moveToFirst is not checked, so an empty cursor makes getString throw,
            // and the catch turns that into a LocalSessionException. Only the first column of the
            // first row is read.
            cursor.moveToFirst();
            return cursor.getString(0);
        } catch (Exception e) {
            throw new LocalSessionException(
                    "Unable to read global session id from provider response",
                    e
            );
        } finally {
            // Runs on both the success and failure paths, so the cursor is always closed.
            cursor.close();
        }
    }

    /**
     * Checks whether the given session is out of sync with the global
     * session, i.e. whether the session identifiers do not match.
     */
    /*default*/
    static boolean isOutOfSync(Context context, Session session) throws LocalSessionException {
        String globalSessionId = getGlobalSessionId(context);
        String localSessionId;

        // Null ids on both sides become "", so no global session and no local session count as in
        // sync. A local session while the launcher reports none counts as out of sync.
        if (globalSessionId == null) {
            globalSessionId = "";
        }

        if (session == null) {
            localSessionId = "";
        } else {
            localSessionId = session.getId();
        }

        return !globalSessionId.equals(localSessionId);
    }

    /**
     * Retrieves the local session, if the user has a valid one.
     *
     * @param context Android application context
     * @return the local session if the user has one set, or null otherwise
     * @throws SessionExpiredException if the currently active session is expired
     * @throws LocalSessionException   if the currently active session is
     *                                 out of sync with other parts of the system
     */
    public static Session getLocalSession(Context context)
            throws LocalSessionException, SessionExpiredException {
        Session session = LocalSessionStore.loadSession(context);

        // The load comes first, so an expired or broken stored session has already been cleared
        // before the provider is queried, and for expiry the exception has already been thrown.
        if (isOutOfSync(context, session)) {
            Log.d(LOG_TAG, "Local session is out of sync");
            LocalSessionStore.clearSession(context);
            // GetSessionAsyncTask catches this subclass and falls back to the global session,
            // while other LocalSessionExceptions propagate.
            throw new LocalSessionOutOfSyncException();
        } else if (session != null) {
            if (!session.isExpired()) {
                Log.d(LOG_TAG, "Returning session: " + session.getId());
                return session;
            }

            Log.d(LOG_TAG, "Session expired");
            // Unlike the out-of-sync case, the store is not cleared here.
            throw new SessionExpiredException();
        }

        Log.d(LOG_TAG, "The user has no session");
        return null;
    }

    /**
     * Prompts the user to log in.
     *
     * @param context Android application Context
     */
    public static void requestLogin(Context context) {
        Log.d(LOG_TAG, "Sending login broadcast");
        LegacySessionHelper.sendLoginRequest(context, Constants.INTENT_CATEGORY_LOGIN);
        Log.d(LOG_TAG, "Sent login broadcast");
    }
}
