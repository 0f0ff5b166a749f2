/*
 * Defines the read-only view of a user session built from an access token and an id token, plus
 * the claim names behind its convenience getters. SessionImpl, produced by SessionFactory,
 * resolves each lookup against the access token first. It falls back to the id token only when the
 * first lookup yields nothing. Callers normally get instances through SessionManager, which may
 * return null when no session is available.
 */
package com.jalviza.pomo.client.apiv3;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Represents a user session. Contains the access token, the id token
 * and methods for accessing the claims within the tokens.
 * <p>
 * Claims are retrieved trying first from the access token and then
 * from the id token. If a claim is present in both and is expected to
 * return multiple values, the values from each token are not combined.
 */
public interface Session {

    /**
     * Read by getFullName. When this claim is null or empty, the name is built from the two claims
     * below instead.
     */
    String CLAIM_FULLNAME = "name";
    /**
     * SessionImpl joins these as last name, a space, then first name, so firstName "X" and
     * lastName "Y" give "Y X". If either one is null or empty, the result is null.
     */
    String CLAIM_FIRSTNAME = "firstName";
    String CLAIM_LASTNAME = "lastName";
    /**
     * Read as a list by getRoles, so both a single string role and an array of roles are accepted.
     * hasRole and hasAnyRole match against these values by exact string equality.
     */
    String CLAIM_ROLES = "roles";
    /**
     * Read as a string, so an array holding one element yields that element.
     */
    String CLAIM_EMPLOYEEID = "employeeID";
    /**
     * Also read as a string, through the access-then-id fallback.
     */
    String CLAIM_USERID = "userId";

    /**
     * Get the session id
     *
     * @return session ID
     */
    String getId();

    /**
     * Get the user's employee id, if exists in the session
     *
     * @return employee id or null if not available
     */
    String getEmployeeId();

    /**
     * Get user id, if it exists in the session
     *
     * @return user id or null if not available
     */
    String getUserId();

    /**
     * Get the user's full name, if it can be found in the session.
     * Attempts first to read {@link #CLAIM_FULLNAME}
     * and if that is missing, tries to build the name using
     * {@link #CLAIM_FIRSTNAME} and {@link #CLAIM_LASTNAME}
     *
     * @return full name, or null if not available
     */
    String getFullName();

    /**
     * Checks for the presence of the access token in this session
     *
     * @return true if the session instance has the token
     */
    boolean hasAccessToken();

    /**
     * Checks for the presence of the id token in this session
     *
     * @return true if the session instance has the token
     */
    boolean hasIdToken();

    /**
     * Checks whether the user has a certain role
     *
     * @param role role name
     * @return true if the role exists in the token
     */
    boolean hasRole(String role);

    /**
     * Checks if the user has at least one or more
     * of several possible roles.
     *
     * @param roles list of possible roles
     * @return true if the user has at least one of the roles
     */
    boolean hasAnyRole(Collection<String> roles);

    /**
     * Get role claims in the session
     *
     * @return roles, or an empty list if the claim does not exist
     */
    List<String> getRoles();

    /**
     * Get the access token as a raw string
     *
     * @return access token or null of not present
     */
    String getEncodedAccessToken();

    /**
     * Get the id token as a raw string
     *
     * @return id token or null of not present
     */
    String getEncodedIdToken();

    /**
     * Get the access token
     *
     * @return access token or null of not present
     */
    JWTToken getAccessToken();

    /**
     * Get the id token
     *
     * @return id token (JWTToken instance), or null if not present
     */
    JWTToken getIdToken();

    /**
     * Get a claim value as a list. The claim value can be a scalar or a
     * collection
     *
     * @param claim name of the claim
     * @return all claim values, or an empty list if the claim does not exist
     */
    List<String> getListClaim(String claim);

    /**
     * Get a claim value. This is an unconverted value,
     * as it comes from the token object.
     * See {@link JWTToken#getClaim(String)}
     *
     * @param claim name of the claim
     * @return value, or null if the claim does not exist
     */
    Object getClaim(String claim);

    /**
     * Get a claim value as a String. The claim value can be a scalar or a
     * collection.
     * <p>
     * In case of a collection:
     * <ul>
     * <li>if size == 0, then returns empty String ("")</li>
     * <li>if size == 1, returns the element as a string</li>
     * <li>if size > 1, returns raw string (e.g. ArrayList#toString())</li>
     * </ul>
     *
     * @param claim name of the claim
     * @return String representation, or null if the claim does not exist
     */
    String getStringClaim(String claim);

    /**
     * Get expiration date of this session. If both access and id token
     * have expiration dates, this will return the earlier one.
     *
     * @return expiration date, or null if none of the tokens
     * has an expiration date
     */
    Date getExpiration();

    /**
     * Check whether this session has expired and require
     * refreshing
     *
     * @return true if either the access token or the id token
     * are expired
     */
    boolean isExpired();
}
