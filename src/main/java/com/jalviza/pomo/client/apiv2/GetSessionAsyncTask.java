/*
 * Fetches a session off the UI thread and reports it back on the UI thread. onPreExecute shows the
 * optional view, and doInBackground calls fetchSession. fetchSession tries
 * SessionManager.getLocalSession and, when the local session is out of sync, blocks on
 * GlobalSessionClient.waitForSession instead. onPostExecute then hides the view and fires the
 * callbacks. Failures are kept in lastException rather than thrown, so the UI-thread step can
 * branch on them; an AsyncTask instance executes only once, so a retry needs a new task.
 */
package com.jalviza.pomo.client.apiv2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Task for asynchronously retrieving the current user's session.
 *
 * This class will load the local session, or if required retrieve
 * the global session from the PoMo launcher app instead. If requested
 * and no valid session is available, the user will be prompted to log in.
 *
 * Callback methods will be called once the user's session has been
 * retrieved.
 *
 * This class uses weak references to Android SDK elements to support
 * activity recreation, so task completion callbacks may never get called
 * if the GC has reclaimed the Android SDK elements. The caller is
 * expected to call again if this happens.
 *
 * To use this class, one must:
 *
 * 1) Hold a ref to the object to prevent GCing the
 *    task while running
 * 2) Create a new instance of this class
 * 3) Set, e.g., a button OnClickListener calling
 *    GetSessionAsyncTask.execute()
 * 4) Override one or more of the callback methods,
 *    the "result" callback is executed always at the
 *    end of processing regardless of whether an error
 *    was thrown or not
 */
public class GetSessionAsyncTask extends AsyncTask<Void, Integer, Session> {
    private static final String LOG_TAG = GetSessionAsyncTask.class.getSimpleName();

    /**
     * When true, onPostExecute asks for a login after an empty result or an expired session, but
     * not after any other error.
     */
    private final boolean requestLoginOnFailure;
    private final WeakReference<Context> contextRef;
    /**
     * Null when no toggle view was given; setViewVisible then does nothing.
     */
    private final WeakReference<View> viewRef;
    /**
     * Written in doInBackground and read in onPostExecute, and AsyncTask makes the background
     * write visible to the UI-thread callback. It stays null when the fetch succeeds, even when no
     * session was found.
     */
    private Exception lastException;

    /**
     * Creates a new {@link AsyncTask} for retrieving the user's session.
     *
     * @param context the application context, needed for accessing
     *                shared resources
     */
    public GetSessionAsyncTask(Context context) {
        this(context, false);
    }

    /**
     * Creates a new {@link AsyncTask} for retrieving the user's session.
     *
     * @param context      the application context, needed for accessing
     *                     shared resources
     * @param requestLogin request a new login from the PoMo launcher app
     *                     if no valid session was available
     */
    public GetSessionAsyncTask(Context context, boolean requestLogin) {
        this(context, requestLogin, null);
    }

    /**
     * Creates a new {@link AsyncTask} for retrieving the user's session.
     *
     * @param context      the application context, needed for accessing
     *                     shared resources
     * @param requestLogin request a new login from the PoMo launcher app
     *                     if no valid session was available
     * @param toggleView   the view to show/hide depending on the
     *                     task's state
     */
    public GetSessionAsyncTask(Context context, boolean requestLogin,
                               View toggleView) {
        contextRef = new WeakReference<>(context);
        requestLoginOnFailure = requestLogin;
        viewRef = toggleView == null ? null : new WeakReference<>(toggleView);
    }

    private Session fetchSession()
            throws LocalSessionException, SessionExpiredException,
            GlobalSessionTimeoutException, InterruptedException {
        Session session = null;
        Context context = getWeakContext();

        // This IllegalStateException is caught by the catch-all in doInBackground, so a collected
        // context ends in onError with a null session.
        if (context == null) {
            throw new IllegalStateException("No reference to active context, " +
                    "it might have been cleaned up by the GC");
        }

        // Only the out-of-sync case reaches the launcher; expiry and provider failures from the
        // local lookup propagate from here. Waiting for the global session can block this
        // background thread for about ten seconds.
        try {
            // Do we have a valid local session?
            session = SessionManager.getLocalSession(context);
        } catch (LocalSessionOutOfSyncException e) {
            // The local session is different from the global one
            // so ask the PoMo app for a session and block until
            // we get a response
            session = GlobalSessionClient.waitForSession(context);
        }

        // Re-checks whichever session was obtained, so a token that passed its expiry after being
        // parsed is reported as expired rather than returned.
        if (session != null && session.isExpired()) {
            throw new SessionExpiredException();
        }

        return session;
    }

    private void setViewVisible(boolean visible) {
        if (viewRef != null) {
            View view = viewRef.get();

            if (view != null) {
                // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }
    }

    private void handleSessionExpired() {
        Log.d(LOG_TAG, "Session expired");

        Context context = contextRef.get();

        if (context != null) {
            // Runs on the background thread and passes the logout category to
            // LegacySessionHelper.sendLoginRequest before onPostExecute decides whether to request
            // a login as well.
            LegacySessionHelper.sendLoginRequest(context, Constants.INTENT_CATEGORY_LOGOUT);
        }
    }

    @Override
    protected Session doInBackground(Void... placeHolder) {
        Log.d(LOG_TAG, "Getting session");

        Session session = null;

        try {
            session = fetchSession();
            Log.d(LOG_TAG, "Got session: " +
                    (session == null ? null : session.getId()));
        } catch (SessionExpiredException e) {
            // Expiry is matched before the general catch, so only expiry triggers
            // handleSessionExpired; every failing branch returns a null session.
            lastException = e;
            handleSessionExpired();
        } catch (Exception e) {
            // This will happen e.g. if the PoMo launcher takes too
            // long to respond (GlobalSessionTimeoutException)
            lastException = e;
            // Covers timeouts, interruption, provider and local-session failures, and the
            // IllegalStateException raised for a collected context.
            Log.d(LOG_TAG, "Unexpected exception", e);
        }

        return session;
    }

    /**
     * Returns null once the context has been collected, and the callbacks then receive null.
     */
    protected Context getWeakContext() {
        return contextRef.get();
    }

    /**
     * Called by {@link #onPostExecute(Session)} if an unexpected error occurs
     * while fetching the session.
     *
     * Note: This method runs on the UI thread
     *
     * @param context   a weak reference to the context
     * @param exception exception that triggered the error callback
     */
    protected void onError(Context context, Exception exception) {
        // Meant to be overriden
    }

    /**
     * Called by {@link #onPostExecute(Session)} when task completes. The
     * session and exception parameters reflect the "real" outcome of this task.
     *
     * Note: This method runs on the UI thread
     *
     * @param context   a weak reference to the context
     * @param session   the retrieved session; may contain a local or a global
     *                  session and their respective sub-sessions (access/id token)
     * @param exception an exception that be set if there was a problem fetching
     *                  the session
     */
    protected void onResult(Context context, Session session,
                            Exception exception) {
        // Meant to be overriden
    }

    /**
     * Called by {@link #onPostExecute(Session)} if no exception was thrown
     * while fetching the session. This will happen even if no session
     * was retrieved.
     *
     * Note: This method runs on the UI thread
     *
     * @param context a weak reference to the context
     * @param session the retrieved session; may contain a local or a global
     *                session and their respective sub-sessions (access/id token)
     */
    protected void onSuccess(Context context, Session session) {
        // Meant to be overriden
    }

    @Override
    protected void onPostExecute(Session session) {
        // This is run on the UI thread
        Context context = getWeakContext();

        // onResult always runs first, then exactly one of onSuccess or onError.
        setViewVisible(false);
        onResult(context, session, lastException);

        if (lastException == null) {
            onSuccess(context, session);
        } else {
            onError(context, lastException);
        }

        // && binds tighter than ||, so a login is requested when nothing was found without an
        // error, or when the error was SessionExpiredException. Example: a
        // GlobalSessionTimeoutException leaves the session null and lastException set, so neither
        // side holds and no login is requested. The context passed here may be null.
        if (requestLoginOnFailure && (session == null && lastException == null ||
                (lastException != null && (lastException instanceof SessionExpiredException)))) {
            SessionManager.requestLogin(context);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, and the view stays visible until
        // onPostExecute hides it.
        setViewVisible(true);
    }
}
