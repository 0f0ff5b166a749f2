/*
 * Lets a background thread request the launcher's global session and block until the broadcast
 * receiver publishes one. waitForSession and publishSession coordinate through sessionLock and the
 * lastUpdateTime stamp. The waiter records the stamp, sends the request and waits until the stamp
 * changes. publishSession saves the session to LocalSessionStore before it bumps the stamp and
 * notifies, and the waiter then reads the session back from that store rather than receiving it
 * directly.
 */
package com.jalviza.pomo.client.apiv2;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Client interface for retrieving the global session
 * created and stored by the PoMo launcher app.
 */
class GlobalSessionClient {
    private static final String LOG_TAG = GlobalSessionClient.class.getSimpleName();

    private static final Object sessionLock = new Object();
    /**
     * Zero until the first publish; only a change in the stamp matters, never its value.
     */
    private static final AtomicLong lastUpdateTime = new AtomicLong(0);

    /**
     * Sends a global session request to the PoMo launcher
     * app and blocks until the global session has been
     * retrieved, or a timeout occurs while waiting.
     *
     * @param context Android app context
     * @return global session or null if unable to retrieve it
     * @throws GlobalSessionTimeoutException a timeout occurs while waiting
     *                                       for the PoMo launcher app to
     *                                       respond
     * @throws InterruptedException          this thread is interrupted while
     *                                       blocking on a global session
     *                                       response
     * @throws SessionExpiredException       the received session has expired
     */
    static Session waitForSession(Context context)
            throws InterruptedException, SessionExpiredException,
            GlobalSessionTimeoutException {
        // Read before the request, so that an answer published at once still counts as new
        long lastUpdate = lastUpdateTime.get();
        requestSession(context);

        // In milliseconds, and it bounds the whole wait. Example: a request at t=0 sets the
        // deadline at 10000; without a publish the wait returns near that time, the deadline check
        // fires and GlobalSessionTimeoutException is thrown.
        long timeout = 10000;
        Session session = null;
        // Time limit for waiting thread
        final long deadline = System.currentTimeMillis() + timeout;

        synchronized (sessionLock) {
            // Because the stamp is compared under the lock, a publish that lands before this
            // thread starts waiting is still seen, since the stamp already differs.
            while (lastUpdateTime.get() == lastUpdate) {
                if (System.currentTimeMillis() >= deadline) {
                    // Session request timed out
                    Log.d(LOG_TAG, "Entered timeout");
                    throw new GlobalSessionTimeoutException();
                }

                Log.d(LOG_TAG, "Waiting for response");
                // Wait for the period set by the timeout
                sessionLock.wait(timeout);
                // The loop condition guards against spurious wakeups
            }
        }

        // Get the fresh response
        session = LocalSessionStore.loadSession(context);

        Log.d(LOG_TAG, "Returning session: " +
                (session == null ? null : session.getId()));

        return session;
    }

    /**
     * Saves the new session to the local session store
     * and notifies any waiting threads.
     *
     * @param context Android app context
     * @param session new session to be saved
     */
    static void publishSession(Context context, Session session) {
        // Saved before the stamp changes, so a woken waiter always finds the new value in the
        // store. A null session clears the store, and the waiter then gets null.
        LocalSessionStore.saveSession(context, session);
        Log.d(LOG_TAG, "Saved session to local session store");

        synchronized (sessionLock) {
            // Order of these two statements is important
            // since we don't want waiting threads to
            // wake without a new session
            lastUpdateTime.set(System.currentTimeMillis());
            sessionLock.notifyAll();
        }

        Log.d(LOG_TAG, "Notified waiting threads");
    }

    /**
     * Sends a global session request to the PoMo launcher app.
     *
     * @param context Android app context
     */
    private static void requestSession(Context context) {
        Log.d(LOG_TAG, "Requesting global session");
        // This only sends the request; the answer arrives later through GlobalSessionReceiver,
        // which calls publishSession.
        LegacySessionHelper.sendLoginRequest(context, Constants.INTENT_CATEGORY_SESSION);
        Log.d(LOG_TAG, "Sent global session request");
    }
}
