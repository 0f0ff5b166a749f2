/*
 * Raised by GlobalSessionClient.waitForSession when no session is published before its deadline;
 * GetSessionAsyncTask reports it through onError and requests no login.
 */
package com.jalviza.pomo.client.apiv2;

/**
 * Exception thrown when the current thread times out waiting
 * for the current user's global session. Fails are most
 * often caused by no response from the PoMo launcher app,
 * or no PoMo launcher app being installed altogether.
 *
 */
public class GlobalSessionTimeoutException extends SessionException {
    public GlobalSessionTimeoutException() {
        super("No response received from PoMo launcher app");
    }
}
