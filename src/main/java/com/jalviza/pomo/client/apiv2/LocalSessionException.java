/*
 * Exception for local-session failures, such as SessionManager failing to read the global session
 * id. Its constructors pass the message and cause on to SessionException.
 */
package com.jalviza.pomo.client.apiv2;

/**
 * Exception thrown during local session handling.
 */
public class LocalSessionException extends SessionException {
    public LocalSessionException() {
        super();
    }

    public LocalSessionException(String message) {
        super(message);
    }

    public LocalSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
