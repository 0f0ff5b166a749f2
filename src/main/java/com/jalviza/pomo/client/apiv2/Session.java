/*
 * Read-only view of a session made of an access JWT, an id JWT and an optional refresh token. It
 * is Parcelable so it can travel in an intent. Claim lookups consult the access token first and
 * then the id token, and init must run before any token getter returns data.
 */
package com.jalviza.pomo.client.apiv2;

import android.os.Parcelable;

import java.util.Collection;
import java.util.List;

/**
 * ID and access token holder.
 */
public interface Session extends Parcelable {
    /**
     * Claim names read by getUserId, getEmployeeId and getRoles; each is looked up in the access
     * token first, then in the id token.
     */
    public static final String CLAIM_USERID = "userId";
    public static final String CLAIM_EMPLOYEEID = "employeeID";
    public static final String CLAIM_ROLES = "roles";

    /**
     * Gets the access JWT.
     */
    public JWTToken getAccessToken();

    /**
     * Gets a claim as an object, if not found null will be returned.
     * This method will return claims from both access and id tokens.
     * For collection data the getListClaim and getStringClaim methods
     * are recommended.
     */
    public Object getClaim(String name);

    /**
     * Gets the value of the employeeID claim as a string.
     */
    public String getEmployeeId();

    /**
     * Gets the encoded access JSON Web Token.
     */
    public String getEncodedAccessToken();

    /**
     * Gets the encoded id JSON Web Token.
     */
    public String getEncodedIdToken();

    /**
     * Gets the Session ID, which is a unique
     * identifier for this session.
     *
     * The ID/session is not the same as the
     * access or id tokens although the ID
     * is created from both of them.
     */
    public String getId();

    /**
     * Gets the id JWT.
     */
    public JWTToken getIdToken();

    /**
     * Gets a claim as a list, if not found an empty list will be returned.
     * This method will return claims from both access and id tokens.
     * All collections and other types of claims are serialized into
     * string values.
     */
    public List<String> getListClaim(String claimName);

    /**
     * Gets the refresh token, which is a non-JWT attribute
     * of sessions received from an identity provider.
     *
     * @return refresh token or null
     */
    public String getRefreshToken();

    /**
     * Gets the roles granted to this user.
     */
    public List<String> getRoles();

    /**
     * Gets a claim value as a string. Collection values
     * will be serialized as strings. If the claim is not
     * found, null will be returned.
     * This method will return claims from both access and id tokens.
     */
    public String getStringClaim(String claimName);

    /**
     * Gets the value of the userId claim as a string.
     */
    public String getUserId();

    /**
     * In SessionImpl, true once init has parsed a non-empty access token.
     */
    public boolean hasAccessToken();

    /**
     * Verifies that the session owner has one
     * or more of the given roles.
     */
    public boolean hasAnyRole(Collection<String> roles);

    /**
     * In SessionImpl, true once init has parsed a non-empty id token.
     */
    public boolean hasIdToken();

    /**
     * In SessionImpl, true whenever a refresh token string was supplied; that string is never
     * parsed.
     */
    public boolean hasRefreshToken();

    /**
     * Verifies that the session owner has the given role.
     */
    public boolean hasRole(String role);

    /**
     * Performs the initialization of this session. Init must be called
     * before the session is used.
     */
    public void init() throws SessionExpiredException, SessionException;

    /**
     * Returns true if the access or id token is expired.
     */
    public boolean isExpired();
}
