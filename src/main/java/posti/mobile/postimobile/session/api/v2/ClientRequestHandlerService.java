/*
 * Serves requests in the action-plus-category format, forwarded by ClientRequestReceiver with
 * exactly one category. That category picks the work. A session request broadcasts the stored
 * session through APIUtil, and a login request opens LoginActivity. A logout request clears the
 * login through LoginManager and then broadcasts the logout event. Requests run one at a time on
 * the IntentService worker thread.
 */
package posti.mobile.postimobile.session.api.v2;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.jalviza.pomo.client.apiv2.Constants;
import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.session.LoginManager;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.APIUtil;

/**
 * This service starts the LoginActivity or returns the session from SessionStore when startService() is called with a category extra
 */
public class ClientRequestHandlerService extends IntentService
{
    private static final String logTag = ClientRequestHandlerService.class.getSimpleName();

    public ClientRequestHandlerService()
    {
        super(logTag);
    }

    private void handleSessionRequest()
    {
        // The session is passed on even when null; what listeners then receive depends on the
        // conversion inside APIUtil.
        final Session session = SessionStore.getSafeSession(this);
        if (session != null)
        {
            Log.d(logTag, "Sending session response: " + session.getId());
        }
        else
        {
            Log.d(logTag, "No session in store, sending null session");
        }

        APIUtil.sendAPIv2SessionBroadcast(this, session);
    }

    private void startLoginActivity()
    {
        final Intent activityIntent = new Intent(this, LoginActivity.class);
        activityIntent.putExtra(LoginActivity.EXTRA_REMOTE_CALL, true);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
    }

    private void handleLogoutRequest()
    {
        // logOut runs before the broadcast, so the event is announced only after LoginManager has
        // finished.
        LoginManager.getInstance(this).logOut();
        Log.d(logTag, "Sending logout response");
        APIUtil.sendAPIv2LogoutBroadcast(this);
    }

    @Override
    protected void onHandleIntent(Intent aIntent)
    {
        // Takes the first category; the receiver forwards only intents with exactly one, so this
        // is the one it copied.
        final String category = aIntent.getCategories().iterator().next();

        // Categories other than the three below reach default and are ignored without a response.
        switch (category)
        {
            case Constants.INTENT_CATEGORY_SESSION:
            {
                handleSessionRequest();
                break;
            }
            case Constants.INTENT_CATEGORY_LOGIN:
            {
                startLoginActivity();
                break;
            }
            case Constants.INTENT_CATEGORY_LOGOUT:
            {
                handleLogoutRequest();
                break;
            }
            // default/edge case - handling of invalid user input
            default:
        }
    }
}
