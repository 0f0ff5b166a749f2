/*
 * Builds a SessionImpl and initializes it at once, so callers get either a fully parsed session or
 * a SessionException.
 */
package com.jalviza.pomo.client.apiv3;

/**
 * Factory class for creating session instances from the session
 * data fetched from the global session
 */
public class SessionFactory {
    public static Session createSession(String accessToken, String idToken)
            throws SessionException {
        // Passes null for both verification keys.
        return createSession(accessToken, idToken, null, null);
    }

    public static Session createSession(String accessToken, String idToken,
                                        String accessTokenKey, String idTokenKey)
            throws SessionException {
        SessionImpl session = new SessionImpl(
                accessToken, idToken,
                accessTokenKey, idTokenKey
        );
        // Initialization rejects expired tokens. The session id was already computed in the
        // constructor.
        session.initialize();
        return session;
    }
}
