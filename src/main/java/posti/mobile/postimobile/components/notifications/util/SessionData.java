/*
 * Narrow, read-only view of the signed-in session for notification code.
 */
package posti.mobile.postimobile.components.notifications.util;

/**
 * The signed-in user's data that the notification backend calls need; null when nobody is signed
 * in.
 */
public interface SessionData {

    String getAccessToken();

    String getUserId();
}
