package posti.mobile.postimobile.session.api.v1;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.session.LoginManager;
import posti.mobile.postimobile.session.SessionStore;

/**
 * Implements a IntentService that receives POMO API requests and processes them
 * PARAM_IN contains the requestId.
 */

public class LoginService extends IntentService {

    private Context context;


    public LoginService() {
        super("LoginService");
    }


    private void sendResponse(int aStatus, String aParamIn, String aParamOut) {
        Intent intent = new Intent();
        intent.setAction("com.jalviza.intent.action.POMO_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("param_in", aParamIn);
        intent.putExtra("param_out", aParamOut);
        intent.putExtra("param_status", aStatus);
        Log.d("LoginService", "sending response: " + aParamIn);
        context.sendBroadcast(intent, "com.jalviza.pomo.permission.API");
    }

    void startLoginActivity() {
        Intent activityIntent = new Intent(context, LoginActivity.class);
        activityIntent.putExtra("remote_call", true);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
    }

    void handleLogout() {
        LoginManager.getInstance(context).logOut();
        sendResponse(1, "logout", "OK");
    }

    void handleGetStatus() {
        final String loginStatus = LoginManager.getInstance(context).hasValidSession() ? "LOGGED_IN" : "LOGGED_OUT";
        sendResponse(1, "get_status", loginStatus);
    }

    void handleGetToken() {
        String token = "";
        final Session session = SessionStore.getSafeSession(context);
        if (session != null) {
            token = session.getEncodedAccessToken();
        }
        sendResponse(1, "get_token", token);
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        context = this;
        Log.d("LoginService", "onHandleIntent");

        final String message = aIntent.getStringExtra("param_in");
        Log.d("LoginService", "message=" + message);

        switch (message == null ? "" : message) {
            case "login":
                startLoginActivity();
                break;
            case "logout":
                handleLogout();
                break;
            case "get_status":
                handleGetStatus();
                break;
            case "get_token":
                handleGetToken();
                break;

            //default/edge case - handling of the invalid user input
            default:
        }
    }

}
