/*
 * Builds sessions that are already initialized, from raw token strings or from an APIv3 session,
 * so callers receive an object whose claims are parsed.
 */
package com.jalviza.pomo.client.apiv2;

public class SessionFactory {

    /**
     * Creates a new session object
     */
    public static Session createSession(String accessToken, String idToken,
            String refreshToken) throws SessionException, SessionExpiredException {
        // With null keys, neither token's signature is checked.
        return createSession(accessToken, idToken, refreshToken, null, null);
    }

    /**
     * Creates a new session object
     */
    public static Session createSession(String accessToken, String idToken, String refreshToken,
            String accessTokenVerificationKey, String idTokenVerificationKey)
            throws SessionException, SessionExpiredException {
        SessionImpl result = new SessionImpl(accessToken, idToken, refreshToken,
                accessTokenVerificationKey, idTokenVerificationKey);
        // Parses both tokens before returning, so an expired or invalid token throws here rather
        // than on first use.
        result.init();
        return result;
    }

    /**
     * Creates new session object from a given APIv3 session
     *
     * NOTE: the returned session has no refresh token
     */
    public static Session createSessionFromAPIv3Session(com.jalviza.pomo.client.apiv3.Session apiv3session)
            throws SessionException {
        // A null input yields null rather than an exception.
        if (apiv3session != null) {
            return createSession(apiv3session.getEncodedAccessToken(),
                    apiv3session.getEncodedIdToken(), null);
        } else {
            return null;
        }
    }
}
