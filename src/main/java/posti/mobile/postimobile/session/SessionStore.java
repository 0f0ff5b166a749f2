/*
 * Keeps the access and ID tokens in the private "launcher-session-store" preferences file. Every
 * read rebuilds a Session with SessionFactory, using the two verification keys from string
 * resources. Writes use commit(), so the next getSafeSession call sees the change.
 * getPasswordExpiresInDays builds on getSafeSession and reads one claim from it.
 */
package posti.mobile.postimobile.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalviza.pomo.client.apiv3.Session;
import com.jalviza.pomo.client.apiv3.SessionFactory;

import posti.mobile.postimobile.R;

/**
 * The launcher's own session: the tokens of the last sign-in, kept in shared preferences and
 * handed out as an APIv3 Session.
 */
public class SessionStore {
    private static final String TAG = SessionStore.class.getSimpleName();

    private static final String PREFS_FILENAME = "launcher-session-store";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ID_TOKEN = "id_token";
    private static final String CLAIM_PASSWORD_EXPIRY = "pwd_exp";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored session, or null when none is stored or its tokens cannot be read
     * (malformed, expired or failing the verification keys' signature check).
     */
    public static Session getSafeSession(Context context) {
        try {
            SharedPreferences prefs = getPrefs(context);
            String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
            // An empty token is treated the same as a missing one, so SessionFactory is never
            // called with it.
            if (accessToken == null || accessToken.isEmpty()) {
                return null;
            }
            // The session is rebuilt and verified on every call; nothing is cached. The ID token
            // may be null here and is passed on as it is.
            return SessionFactory.createSession(
                    accessToken,
                    prefs.getString(KEY_ID_TOKEN, null),
                    context.getString(R.string.access_token_verification_key),
                    context.getString(R.string.id_token_verification_key)
            );
        } catch (Exception e) {
            // The broad catch turns any parse or verification failure into null, so callers only
            // need a null check.
            Log.d(TAG, "No usable session: " + e);
            return null;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void saveSession(Context context, String accessToken, String idToken) {
        // commit() rather than apply(), so the tokens are written before the method returns; the
        // lint warning about this is suppressed.
        getPrefs(context).edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_ID_TOKEN, idToken)
                .commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void clearSession(Context context) {
        // Both keys are removed in one edit, so the store never holds only one of the two tokens
        // after a clear.
        getPrefs(context).edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_ID_TOKEN)
                .commit();
    }

    /**
     * Whole days until the password expires, from the session's pwd_exp claim (seconds since the
     * epoch), rounded down; negative once it has passed. -1 when there is no session or no claim.
     */
    public static int getPasswordExpiresInDays(Context context) {
        Session session = getSafeSession(context);
        if (session == null) {
            return -1;
        }
        Object passwordExpiry = session.getClaim(CLAIM_PASSWORD_EXPIRY);
        // A missing claim, or one that is not numeric, gives -1.
        if (!(passwordExpiry instanceof Number)) {
            return -1;
        }
        // Example: a claim of 1,000,000 s is 1,000,000,000 ms. With the clock at 900,000,000 ms,
        // 100,000,000 ms are left, and floorDiv by 86,400,000 gives 1 day.
        long millisLeft = ((Number) passwordExpiry).longValue() * 1000 - System.currentTimeMillis();
        // floorDiv rounds toward negative infinity, so 1 ms past expiry gives -1, the same value
        // as "no session or no claim".
        return (int) Math.floorDiv(millisLeft, MILLIS_PER_DAY);
    }
}
