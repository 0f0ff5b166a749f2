/*
 * Answers content queries with one value, the stored session's ID under the key sessionId.
 */
package posti.mobile.postimobile.session.api.v2;

import android.util.Log;

import com.jalviza.pomo.client.apiv3.Session;

import java.util.LinkedHashMap;
import java.util.Map;

import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.AbstractSessionDataProvider;

/**
 * This class acts as a ContentProvider and provides the session ID as the returned data.
 */
public class SessionIdProvider extends AbstractSessionDataProvider
{
    @Override
    protected Map<String, Object> getData()
    {
        final Session session = SessionStore.getSafeSession(getContext());

        // Uses an empty string rather than null when no session is stored.
        final String sessionId = session != null ? session.getId() : "";

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sessionId", sessionId);

        Log.d("SessionIdProvider", "SessionId: " + sessionId);

        return map;
    }
}
