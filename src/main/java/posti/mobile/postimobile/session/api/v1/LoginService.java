/*
 * Handles string-keyed requests on the IntentService worker thread: opening the login screen,
 * logging out, reporting login status and returning the access token. onHandleIntent stores the
 * service in the context field and then dispatches on the request string. The helpers all read
 * that field, so they work only when reached from onHandleIntent. Each answered request is
 * broadcast back with the request name, a result string and an OK status.
 */
package posti.mobile.postimobile.session.api.v1;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalviza.pomo.client.api.Constants;
import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.session.LoginManager;
import posti.mobile.postimobile.session.SessionStore;

/**
 * Implements a IntentService that receives POMO API requests and processes them
 * PARAM_IN contains the requestId.
 */

public class LoginService extends IntentService {

    /**
     * Assigned at the start of onHandleIntent and null until then, so sendResponse and the
     * handlers must not run before it.
     */
    private Context context;


    public LoginService() {
        super("LoginService");
    }


    /**
     * The response is implicit (action plus default category) and limited to apps holding the
     * permission; aParamIn echoes the request name so a client can tell which request is being
     * answered.
     */
    private void sendResponse(int aStatus, String aParamIn, String aParamOut) {
        Intent intent = new Intent();
        intent.setAction(Constants.POMO_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Constants.PARAMETER_IN, aParamIn);
        intent.putExtra(Constants.PARAMETER_OUT, aParamOut);
        intent.putExtra(Constants.PARAMETER_STATUS, aStatus);
        Log.d("LoginService", "sending response: " + aParamIn);
        context.sendBroadcast(intent, "com.jalviza.pomo.permission.API");
    }

    /**
     * NEW_TASK is required because a Service has no task of its own to start an activity in;
     * CLEAR_TOP reuses an existing LoginActivity by clearing activities above it. Login requests
     * get no broadcast response here.
     */
    void startLoginActivity() {
        Intent activityIntent = new Intent(context, LoginActivity.class);
        activityIntent.putExtra(LoginActivity.EXTRA_REMOTE_CALL, true);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
    }

    void handleLogout() {
        LoginManager.getInstance(context).logOut();
        sendResponse(Constants.STATUS_OK, Constants.MESSAGE_LOGOUT, "OK");
    }

    void handleGetStatus() {
        final String loginStatus = LoginManager.getInstance(context).hasValidSession() ? Constants.STATUS_LOGGED_IN : Constants.STATUS_LOGGED_OUT;
        sendResponse(Constants.STATUS_OK, Constants.MESSAGE_GET_STATUS, loginStatus);
    }

    void handleGetToken() {
        // When no session is stored, an empty string is sent as the token.
        String token = "";
        final Session session = SessionStore.getSafeSession(context);
        if (session != null) {
            token = session.getEncodedAccessToken();
        }
        sendResponse(Constants.STATUS_OK, Constants.MESSAGE_GET_TOKEN, token);
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        context = this;
        Log.d("LoginService", "onHandleIntent");

        final String message = aIntent.getStringExtra(Constants.PARAMETER_IN);
        Log.d("LoginService", "message=" + message);

        // A missing extra is mapped to the empty string because switching on a null String throws
        // NullPointerException; empty and unknown requests fall through to default and get no
        // response.
        switch (message == null ? "" : message) {
            case Constants.MESSAGE_LOGIN:
                startLoginActivity();
                break;
            case Constants.MESSAGE_LOGOUT:
                handleLogout();
                break;
            case Constants.MESSAGE_GET_STATUS:
                handleGetStatus();
                break;
            case Constants.MESSAGE_GET_TOKEN:
                handleGetToken();
                break;

            //default/edge case - handling of the invalid user input
            default:
        }
    }

}
