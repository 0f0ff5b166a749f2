/*
 * Persists a session as three token strings in a private SharedPreferences file and rebuilds it on
 * load. loadSession re-parses the stored tokens with the app's verification keys and wipes the
 * store when they are expired or invalid. saveSession writes or removes the keys synchronously,
 * and clearSession is saveSession called with null. GlobalSessionClient writes its result here and
 * reads it back through this store.
 */
package com.jalviza.pomo.client.apiv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalviza.pomo.client.api.R;

public class LocalSessionStore {
    private static final String LOG_TAG = LocalSessionStore.class.getSimpleName();

    /**
     * Loads the user's local session (if any exists) from local shared preferences.
     *
     * @param context Android application context
     * @return local session or null if it does not exist.
     * @throws SessionExpiredException if the local session has expired
     */
    static Session loadSession(Context context)
            throws SessionExpiredException {
        Log.d(LOG_TAG, "Getting local session");

        SharedPreferences prefs = context.getSharedPreferences(
                "pomo-local-session-store",
                Context.MODE_PRIVATE
        );

        String encAccessToken = prefs.getString("access_token", null);
        Session session = null;

        // Only the access token decides whether a session exists; a stored id or refresh token
        // without it is ignored.
        if (encAccessToken != null) {
            String encIdToken = prefs.getString("id_token", null);
            String refreshToken = prefs.getString("refresh_token", null);

            // Unlike sessions rebuilt from a parcel, stored tokens are checked against
            // verification keys read from string resources.
            session = new SessionImpl(
                    encAccessToken,
                    encIdToken,
                    refreshToken,
                    context.getString(R.string.access_token_verification_key),
                    context.getString(R.string.id_token_verification_key)
            );

            try {
                // Parsing happens on every load, so an expired or invalid stored token is detected
                // here rather than when a claim is first read.
                session.init();
            } catch (SessionExpiredException expired) {
                // Local session has expired
                Log.d(LOG_TAG, "Local session expired: " +
                        expired.getMessage());
                // The expiry catch must come before the broader SessionException catch because
                // SessionExpiredException is a subclass. Both catches clear the store, but only
                // expiry is rethrown; a broken session reads as no session.
                clearSession(context);
                throw expired;
            } catch (SessionException broken) {
                // Local session is broken
                Log.w(LOG_TAG, "Session invalid", broken);
                clearSession(context);
                return null;
            }

            Log.d(LOG_TAG, "Returning local session: " + session.getId());
        } else {
            Log.d(LOG_TAG, "There is no local session");
        }

        return session;
    }

    /**
     * Saves the specified session to local shared preferences.
     *
     * @param context Android application context
     * @param session session to save or null to wipe the stored value
     */
    @SuppressLint("ApplySharedPref")
    static void saveSession(Context context, Session session) {
        SharedPreferences prefs = context.getSharedPreferences(
                "pomo-local-session-store",
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor edit = prefs.edit();

        if (session != null) {
            Log.d(LOG_TAG, "Saving session: " + session.getId());
            // Stores the encoded strings from the parsed tokens, and for a SessionImpl that has
            // not been initialized those getters return null.
            edit.putString("access_token", session.getEncodedAccessToken());
            edit.putString("id_token", session.getEncodedIdToken());
            edit.putString("refresh_token", session.getRefreshToken());
        } else {
            Log.d(LOG_TAG, "Clearing session");
            edit.remove("access_token");
            edit.remove("id_token");
            edit.remove("refresh_token");
        }

        // commit writes synchronously, so the new values are persisted before publishSession bumps
        // the stamp and wakes the waiters.
        edit.commit();
        Log.d(LOG_TAG, "Saved changes to the local session");
    }

    /**
     * Clears the local session (if it exists) from local shared preferences.
     *
     * @param context Android application context
     */
    static void clearSession(Context context) {
        saveSession(context, null);
    }
}
