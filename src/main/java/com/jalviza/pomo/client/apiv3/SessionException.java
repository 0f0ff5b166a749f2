/*
 * Checked exception for the v3 session code; its three constructors pass the message and cause
 * straight to Exception.
 */
package com.jalviza.pomo.client.apiv3;

/**
 * Thrown when the session cannot be read from the launcher or its tokens are not acceptable.
 */
public class SessionException extends Exception {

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
