/*
 * Entry point for client code. Returns the launcher's current session, reusing a cached one for
 * two seconds and otherwise re-reading the provider. The launcher signature is checked, and the
 * tokens re-parsed, only when the provider's session id differs from the cached session's id. An
 * unchanged session therefore keeps its parsed instance.
 */
package com.jalviza.pomo.client.apiv3;

import android.content.Context;
import android.util.Log;

public class SessionManager {

    private static final String logTag = SessionManager.class.getSimpleName();
    /**
     * Shared by all callers and used as the lock, so concurrent reads are serialized and only one
     * provider query runs at a time.
     */
    private static final SessionCache sessionCache = new SessionCache();

    private SessionManager() {
    }

    /**
     * Any failure, including SessionException, is logged and turned into null. Null here therefore
     * means either no session or an error.
     */
    public static Session getSafeSession(Context context) {
        try {
            return getSession(context);
        } catch (Exception ex) {
            Log.e(logTag, ex.toString());
            return null;
        }
    }

    public static Session getSession(Context context) throws SessionException {
        Session session;

        synchronized (sessionCache) {
            // get most recent session
            if (sessionCache.isFresh()) {
                session = sessionCache.getSession();
                Log.d(logTag, "Returning cached session: " + (session != null ? session.getId() : "none"));
                return session;
            }

            else {
                GlobalSessionLauncher.LauncherSession launcherSession =
                        GlobalSessionLauncher.readGlobalSession(context);

                Session cachedSession = sessionCache.getSession();
                String cachedSessionId = cachedSession != null ? cachedSession.getId() : "";

                // With no cached session, the compared id is "". A provider reporting an empty id
                // thus keeps the cached null without parsing anything.
                if (cachedSessionId.equals(launcherSession.getSessionId())) {
                    Log.d(logTag, "Cached session is up-to-date with the global session");
                }

                // get a new session from the launcher
                else {
                    GlobalSessionLauncher.verifyLauncherSignature(context);
                    Log.d(logTag, "Updating global session to cache");
                    cachedSession = launcherSession.toSession();
                }

                // Stored even when null or unchanged, which restarts the two-second freshness
                // window.
                sessionCache.setSession(cachedSession);
                session = cachedSession;
            }
        }
        Log.d(logTag, "Returning refreshed session: " + (session != null ? session.getId() : "none"));
        return session;
    }

    public static Session getSessionOrRequestLogin(Context context) throws SessionException {
        Session session = SessionManager.getSession(context);
        // Only a null result sends a login request. A SessionException propagates without one.
        if (session == null) {
            requestLogin(context);
        }
        return session;
    }

    /**
     * Send a login request so that the user can log in again.
     */
    public static void requestLogin(Context context) {
        Log.d(logTag, "Sending login broadcast");
        SessionHelper.sendLoginRequest(context, Constants.INTENT_CATEGORY_LOGIN);
        Log.d(logTag, "Sent login broadcast");
    }
}
