/*
 * Answers content queries with the stored session's ID, encoded access token and encoded ID token,
 * each an empty string when there is no session. A session expiring within the next minute is
 * treated as absent and is also removed from SessionStore. This provider therefore does not hand
 * out tokens that lapse within a minute, and later reads find no session.
 */
package posti.mobile.postimobile.session.api.v3;

import android.util.Log;

import com.jalviza.pomo.client.apiv3.Constants;
import com.jalviza.pomo.client.apiv3.Session;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.AbstractSessionDataProvider;

/**
 * This class acts as a ContentProvider and provides the session ID and tokens as the returned data.
 */
public class SessionProvider extends AbstractSessionDataProvider
{
    private static final String logTag = SessionProvider.class.getSimpleName();
    @Override
    protected Map<String, Object> getData()
    {
        Session session = SessionStore.getSafeSession(getContext());

        if (session != null)
        {
            // clear the session if it is about to expire
            final Date expiration = session.getExpiration();
            // The cutoff is now plus 60 000 ms. At time T, a session expiring at T+30 s falls
            // before T+60 s and is cleared, while one expiring at T+90 s is returned.
            final Date validityPeriod = new Date(System.currentTimeMillis() + (1000 * 60));
            // A session with no expiration date is always kept.
            if (expiration != null && expiration.before(validityPeriod))
            {
                Log.i(logTag, "Session is close to expiry, will be cleared. Exp: " + expiration + ", limit: " + validityPeriod);
                // Clearing the store, not just skipping the session, affects every other reader of
                // SessionStore too.
                SessionStore.clearSession(getContext());
                session = null;
            }
        }

        Map<String, Object> map = new LinkedHashMap<>();
        map.put(Constants.COLUMN_SESSION_ID, session != null ? session.getId() : "");
        map.put(Constants.COLUMN_ACCESS_TOKEN, session != null ? session.getEncodedAccessToken() : "");
        map.put(Constants.COLUMN_ID_TOKEN, session != null ? session.getEncodedIdToken() : "");

        return map;
    }
}
