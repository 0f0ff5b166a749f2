/*
 * Checked exception for the v2 session code; its four constructors only hand the message and cause
 * on to Exception, so callers must catch or declare it.
 */
package com.jalviza.pomo.client.apiv2;

/**
 * Base exception for session handling errors.
 */
public class SessionException extends Exception {
    public SessionException() {
        super();
    }

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionException(Throwable cause) {
        super(cause);
    }
}
