package com.jalviza.pomo.client.apiv2;

/**
 * Exception thrown when the user's local session does not match
 * the session of the current user in the PoMo launcher app.
 *
 * This happens if the user has switched accounts between
 * creating the local session and using it.
 */
public class LocalSessionOutOfSyncException extends LocalSessionException {
}
