/*
 * Implements Session over two parsed JWTs. The constructor stores the raw tokens and keys and
 * derives the id. initialize must run next to parse them, and until it does both tokens read as
 * absent. Every claim read asks the access token first and the id token only when the answer is
 * null or, for lists, empty; values are never merged. Expiry takes the earlier of the two dates
 * and reports expired if either token is.
 */
package com.jalviza.pomo.client.apiv3;

import android.util.Log;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.SignatureException;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class SessionImpl implements Session {
    private static final String
            logTag = SessionImpl.class.getSimpleName();

    /**
     * Computed from the raw strings, so it exists even if initialize later fails.
     */
    private final String sessionId;
    private final String encodedAccessTokenValue;
    private final String encodedIdTokenValue;
    private final String accessTokenKey;
    private final String idTokenKey;

    /**
     * Null until initialize runs, and still null afterwards when the matching encoded value is
     * null or empty.
     */
    private JWTToken accessToken;
    private JWTToken idToken;

    SessionImpl(String accessToken, String idToken,
                String accessTokenKey, String idTokenKey) {
        this.encodedAccessTokenValue = accessToken;
        this.encodedIdTokenValue = idToken;
        Log.d(logTag, "Created session impl");
        this.accessTokenKey = accessTokenKey;
        this.idTokenKey = idTokenKey;
        this.sessionId = SessionHelper.createSessionId(
                encodedAccessTokenValue, encodedIdTokenValue
        );
    }

    /**
     * Initialize session
     * Sets access and id tokens / creates JWTToken instances.
     * Expired tokens are treated as an error.
     *
     * @throws SessionException if a token has expired
     */
    void initialize() throws SessionException {
        initialize(false);
    }


    /**
     * Initialize session
     *
     * @param ignoreTokenExpiration if true, the token expirations are ignored
     * @throws SessionException if passed parameters are not acceptable
     */
    void initialize(boolean ignoreTokenExpiration) throws SessionException {
        try {
            // The access token is parsed first. If it throws, the id token field stays unassigned.
            this.accessToken = (encodedAccessTokenValue == null || encodedAccessTokenValue.isEmpty()) ?
                    null :
                    new JWTToken(encodedAccessTokenValue, accessTokenKey, ignoreTokenExpiration);
            this.idToken = (encodedIdTokenValue == null || encodedIdTokenValue.isEmpty()) ?
                    null :
                    new JWTToken(encodedIdTokenValue, idTokenKey, ignoreTokenExpiration);
        } catch (ExpiredJwtException ex) {
            // ExpiredJwtException and SignatureException are subclasses of JwtException, so their
            // clauses must come before the JwtException clause to get their own messages.
            Log.w(logTag, "Expired JWT in session init", ex);
            // The cause is logged above but not attached to the SessionException.
            throw new SessionException("Token expired");
        } catch (SignatureException ex) {
            Log.w(logTag, "Signature verification error in session init", ex);
            throw new SessionException("Unable to verify token signature", ex);
        } catch (JwtException ex) {
            Log.w(logTag, "JWT exception in session init", ex);
            throw new SessionException(ex);
        }
    }

    @Override
    public JWTToken getAccessToken() {
        return this.accessToken;
    }

    @Override
    public Object getClaim(String claim) {
        Object result;
        if (hasAccessToken()) {
            // Any non-null value from the access token wins, even when the id token holds a
            // different one.
            result = this.accessToken.getClaim(claim);
        } else {
            result = null;
        }

        if (result == null && hasIdToken()) {
            result = this.idToken.getClaim(claim);
        }

        return result;
    }

    @Override
    public String getEmployeeId() {
        return getStringClaim(Session.CLAIM_EMPLOYEEID);
    }

    @Override
    public String getEncodedAccessToken() {
        return this.accessToken != null ? this.accessToken.getEncoded() : null;
    }

    @Override
    public String getEncodedIdToken() {
        return this.idToken != null ? this.idToken.getEncoded() : null;
    }

    @Override
    public Date getExpiration() {
        // An access token expiring at 10:00 and an id token at 09:30 give 09:30. With only one
        // date, that date is returned.
        Date accessTokenExpiration = hasAccessToken() ?
                this.accessToken.getExpiration() : null;
        Date idTokenExpiration = hasIdToken() ?
                this.idToken.getExpiration() : null;

        if (accessTokenExpiration != null && idTokenExpiration != null) {
            // use earlier date
            return new Date(Math.min(
                    accessTokenExpiration.getTime(), idTokenExpiration.getTime()));
        }

        if (accessTokenExpiration != null) {
            return accessTokenExpiration;
        }

        return idTokenExpiration;
    }

    @Override
    public String getFullName() {
        String fullName = getStringClaim(Session.CLAIM_FULLNAME);

        // An empty full name counts as missing here, unlike in getStringClaim, where only null
        // falls through.
        if (fullName != null && !fullName.isEmpty()) {
            return fullName;
        } else {
            String firstName = getStringClaim(Session.CLAIM_FIRSTNAME);
            String lastName = getStringClaim(Session.CLAIM_LASTNAME);

            if (firstName == null || firstName.isEmpty() ||
                    lastName == null || lastName.isEmpty()) {
                return null;
            }
            return lastName + " " + firstName;
        }
    }

    @Override
    public String getId() {
        return this.sessionId;
    }

    @Override
    public JWTToken getIdToken() {
        return this.idToken;
    }

    @Override
    public List<String> getListClaim(String claim) {
        List<String> accessTokenClaim;
        if (hasAccessToken()) {
            accessTokenClaim = this.accessToken.getListClaim(claim);
        } else {
            accessTokenClaim = Collections.emptyList();
        }
        // Access token roles ["a"] and id token roles ["b"] give ["a"]. The id token's list is
        // used only when the access token yields none.
        if (accessTokenClaim.isEmpty() && hasIdToken()) {
            return this.idToken.getListClaim(claim);
        }
        return accessTokenClaim;
    }

    @Override
    public List<String> getRoles() {
        return getListClaim(Session.CLAIM_ROLES);
    }

    @Override
    public String getStringClaim(String claim) {
        String value = null;

        if (hasAccessToken()) {
            value = this.accessToken.getStringClaim(claim);
        }

        // An empty string from the access token is returned as is; only null triggers the
        // fallback.
        if (value == null && hasIdToken()) {
            value = this.idToken.getStringClaim(claim);
        }

        return value;
    }

    @Override
    public String getUserId() {
        return getStringClaim(Session.CLAIM_USERID);
    }

    @Override
    public boolean hasAccessToken() {
        return this.accessToken != null;
    }

    @Override
    public boolean hasAnyRole(Collection<String> expectedRoles) {
        List<String> userRoles = getRoles();

        // With no roles, every check fails whatever roles are expected.
        if (userRoles == null || userRoles.isEmpty()) {
            Log.d(logTag, "User has no roles");
            return false;
        }

        boolean match = false;
        // An empty expected collection never matches, so the method returns false.
        for (String role : expectedRoles) {
            if (userRoles.contains(role)) {
                match = true;
                break;
            }
        }

        if (match) {
            Log.d(logTag, "User has one or more of the following roles: " + expectedRoles);
            return true;
        } else {
            Log.d(logTag, "User does not have any of the following roles: " + expectedRoles);
            return false;
        }
    }

    @Override
    public boolean hasIdToken() {
        return this.idToken != null;
    }

    @Override
    public boolean hasRole(String role) {
        // Wraps the role in a one-element list so both checks share the same matching and logging.
        return hasAnyRole(Collections.singletonList(role));
    }

    @Override
    public boolean isExpired() {
        // && binds tighter than ||, so this reads as (access token present and expired) or (id
        // token present and expired). A session with no tokens is never expired.
        return hasAccessToken() && this.accessToken.isExpired() ||
                hasIdToken() && this.idToken.isExpired();
    }
}
