/*
 * Signals that an access or id token has expired; it is raised by init and by the session lookups.
 */
package com.jalviza.pomo.client.apiv2;

public class SessionExpiredException extends SessionException {
}
