/*
 * Keeps the encoded tokens given at construction and turns them into JWTToken objects only when
 * init runs. Until then, every token getter, claim lookup and encoded-token getter finds nothing.
 * Claim reads look in the access token first and fall back to the id token. The id is fixed at
 * construction from the encoded strings, and the parcel form carries the three token strings but
 * no verification keys.
 */
package com.jalviza.pomo.client.apiv2;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

class SessionImpl implements Session {
    /**
     * Lets Android rebuild the session from a parcel, as GlobalSessionReceiver does; the rebuilt
     * object still needs init.
     */
    public static final Parcelable.Creator<SessionImpl> CREATOR =
            new Parcelable.Creator<SessionImpl>() {
                @Override
                public SessionImpl createFromParcel(Parcel source) {
                    return new SessionImpl(source);
                }

                @Override
                public SessionImpl[] newArray(int size) {
                    return new SessionImpl[size];
                }
            };

    private static final String LOG_TAG = SessionImpl.class.getSimpleName();
    private final String refreshToken;
    private final String encodedAccessToken;
    private final String encodedIdToken;
    private final String idTokenVerificationKey;
    private final String accessTokenVerificationKey;

    private JWTToken accessToken;
    private JWTToken idToken;
    /**
     * Computed once in the constructor from the encoded strings, so it is available before init
     * and stays the same if init fails.
     */
    private final String id;

    /**
     * Creates a new session from its parcelable representation.
     * <p/>
     * The tokens read from the parcel are not signature-verified.
     *
     * @param parcel parcel with the session token data
     */
    private SessionImpl(Parcel parcel) {
        // Reads fields in the order writeToParcel writes them: access, id, then refresh. The keys
        // are null, so init parses without checking signatures.
        this(parcel.readString(), parcel.readString(), parcel.readString(),
                null, null);
    }

    /*default*/ SessionImpl(String encodedAccessToken, String encodedIdToken,
            String refreshToken, String accessTokenVerificationKey, String idTokenVerificationKey) {
        this.encodedAccessToken = encodedAccessToken;
        this.encodedIdToken = encodedIdToken;
        this.refreshToken = refreshToken;
        Log.d(LOG_TAG, "Created session impl");
        this.accessTokenVerificationKey = accessTokenVerificationKey;
        this.idTokenVerificationKey = idTokenVerificationKey;
        this.id = LegacySessionHelper.createSessionId(this.encodedAccessToken,
                this.encodedIdToken);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public JWTToken getAccessToken() {
        return accessToken;
    }

    @Override
    public Object getClaim(String name) {
        // A claim present in the access token hides the id token's value; the id token is
        // consulted only when the access token returns null.
        Object result = hasAccessToken() ? accessToken.getClaim(name) : null;

        if (result == null && hasIdToken()) {
            // Not found in access token, steal from id token
            result = idToken.getClaim(name);
        }

        return result;
    }

    @Override
    public String getEmployeeId() {
        return this.getStringClaim(Session.CLAIM_EMPLOYEEID);
    }

    @Override
    public String getEncodedAccessToken() {
        // Taken from the parsed token rather than the constructor field, so before init, or for an
        // empty token, this returns null.
        return accessToken != null ? accessToken.getEncoded() : null;
    }

    @Override
    public String getEncodedIdToken() {
        return idToken != null ? idToken.getEncoded() : null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public JWTToken getIdToken() {
        return idToken;
    }

    @Override
    public List<String> getListClaim(String name) {
        List<String> result =
                hasAccessToken() ? accessToken.getListClaim(name) : Collections.emptyList();

        // An empty list counts as missing, so a claim holding an empty array in the access token
        // falls back to the id token.
        if (result.isEmpty() && hasIdToken()) {
            // Not found in access token, steal from id token
            result = idToken.getListClaim(name);
        }

        return result;
    }

    @Override
    public String getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public List<String> getRoles() {
        return getListClaim(Session.CLAIM_ROLES);
    }

    @Override
    public String getStringClaim(String name) {
        String result = hasAccessToken() ? accessToken.getStringClaim(name) : null;

        if (result == null && hasIdToken()) {
            // Not found in access token, steal from id token
            result = idToken.getStringClaim(name);
        }

        return result;
    }

    @Override
    public String getUserId() {
        return this.getStringClaim(Session.CLAIM_USERID);
    }

    @Override
    public boolean hasAccessToken() {
        return this.accessToken != null;
    }

    @Override
    public boolean hasAnyRole(Collection<String> roles) {
        boolean result = false;
        List<String> userRoles = getRoles();

        // Example: with user roles [a, b] and requested [c, b], the loop stops at b and returns
        // true. With no user roles, the result is false whatever is requested.
        if (userRoles != null && !userRoles.isEmpty()) {
            for (String role : roles) {
                if (userRoles.contains(role)) {
                    result = true;
                    break;
                }
            }

            if (result) {
                Log.d(LOG_TAG, "User has one or more of the following roles: " + roles);
            } else {
                Log.d(LOG_TAG, "User does not have any of the following roles: " + roles);
            }
        } else {
            Log.d(LOG_TAG, "User has no roles");
        }

        return result;
    }

    @Override
    public boolean hasIdToken() {
        return this.idToken != null;
    }

    @Override
    public boolean hasRefreshToken() {
        return refreshToken != null;
    }

    @Override
    public boolean hasRole(String role) {
        return hasAnyRole(Collections.singletonList(role));
    }

    @Override
    public void init() throws SessionExpiredException, SessionException {
        // An expired token raises SessionExpiredException; any other
        // JWT problem means the token is broken and raises SessionException
        try {
            // A null or empty string leaves the token absent instead of failing. Expiry is not
            // ignored, so an expired token throws here, and the id token is not parsed when the
            // access token throws.
            this.accessToken = encodedAccessToken == null || encodedAccessToken.isEmpty() ?
                    null :
                    new JWTToken(encodedAccessToken, this.accessTokenVerificationKey);
            this.idToken = encodedIdToken == null || encodedIdToken.isEmpty() ? null :
                    new JWTToken(encodedIdToken, this.idTokenVerificationKey);
        } catch (ExpiredJwtException e) {
            Log.w(LOG_TAG, "Expired JWT in session init.", e);
            // Expiry is reported as its own exception because callers treat it differently:
            // LocalSessionStore rethrows it, while other failures make the stored session read as
            // absent.
            throw new SessionExpiredException();
        } catch (JwtException e) {
            Log.w(LOG_TAG, "JWT exception in session init.", e);
            // Rethrow to signal an unspecified error
            throw new SessionException(e);
        }
    }

    @Override
    public boolean isExpired() {
        // Checked again after init because a token that was valid when parsed can expire later; an
        // absent token never counts as expired.
        return (hasAccessToken() && accessToken.isExpired()) ||
                (hasIdToken() && idToken.isExpired());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written from the parsed tokens, so a session that has not been initialized writes null
        // tokens. The write order must match the parcel constructor.
        String token = getEncodedAccessToken();
        Log.d(LOG_TAG, "Writing access token to parcel");
        dest.writeString(token);
        token = getEncodedIdToken();
        Log.d(LOG_TAG, "Writing id token to parcel");
        dest.writeString(token);
        String refreshToken = getRefreshToken();
        Log.d(LOG_TAG, "Writing refresh token to parcel");
        dest.writeString(refreshToken);
    }
}
