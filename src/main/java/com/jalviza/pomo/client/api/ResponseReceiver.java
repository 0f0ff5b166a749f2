/*
 * Receives reply broadcasts and reads three extras from each intent: the status, the echoed
 * message name and the result text. It turns them into a LoginResult for the one registered
 * handler. That handler is a static field set by each new AuthorizeClient, so the most recent
 * client gets every reply. Replies arriving with no handler set, or with an unknown message name,
 * are dropped.
 */
package com.jalviza.pomo.client.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ResponseReceiver extends BroadcastReceiver {
  private static AuthorizeCallbackHandler responseHandler;

  public static void setResponseHandler(AuthorizeCallbackHandler handler) {
    responseHandler = handler;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("ResponseReceiver", "got response");
    int status = intent.getIntExtra(Constants.PARAMETER_STATUS, 0);
    String message = intent.getStringExtra(Constants.PARAMETER_IN);
    String result = intent.getStringExtra(Constants.PARAMETER_OUT);
    handleResponse(status, message, result);
  }

  void handleResponse(int status, String message, String text) {
    AuthenticationToken token;
    LoginResult loginResult;
    Log.d("ResponseReceiver", "Message + " + message + ", status: " + status);
    // A null message is mapped to "" because switching on a null String throws
    // NullPointerException; "" then falls to default and is ignored.
    switch (message == null ? "" : message) {
      case Constants.MESSAGE_GET_STATUS:
        Log.d("ResponseReceiver", "case GET_STATUS:");
        // Only the exact text "LOGGED_IN" means logged in; null or any other text gives
        // LOGGED_OUT. Status is not consulted.
        loginResult = Constants.STATUS_LOGGED_IN.equals(text) ? LoginResult.LOGGED_IN : LoginResult.LOGGED_OUT;
        if (responseHandler != null) {
          responseHandler.gotLoginStatus(loginResult);
        }
        break;
      case Constants.MESSAGE_LOGIN:
        Log.d("ResponseReceiver", "case LOG_IN. Status = " + status);
        try {
          // The status extra is not checked here. Empty text still yields LOGGED_IN carrying the
          // empty token, and FAILED comes only from the factory throwing.
          loginResult = new LoginResult(LoginResult.ResultCode.LOGGED_IN, AuthenticationTokenFactory.create(text));
        } catch (IllegalArgumentException e) {
          loginResult = LoginResult.FAILED;
          Log.d("ResponseReceiver", "failed to extract token");
        }
        if (responseHandler != null) {
          responseHandler.gotLoginResult(loginResult);
        }
        break;
      case Constants.MESSAGE_LOGOUT:
        // Only status 1 counts as success; a missing status extra reads as 0 and gives ERROR.
        if (status == Constants.STATUS_OK) {
          loginResult = new LoginResult(LoginResult.ResultCode.LOGGED_OUT, AuthenticationTokenFactory.EMPTY_TOKEN);
        } else {
          loginResult = new LoginResult(LoginResult.ResultCode.ERROR, AuthenticationTokenFactory.EMPTY_TOKEN);
        }
        if (responseHandler != null) {
          responseHandler.gotLogoutResult(loginResult);
        }
        break;
      case Constants.MESSAGE_GET_TOKEN:
        LoginResult.ResultCode resultCode = LoginResult.ResultCode.LOGGED_OUT;
        try {
          token = AuthenticationTokenFactory.create(text);
          // Reference comparison with the shared empty token: null or empty text gives LOGGED_OUT,
          // and any other text gives LOGGED_IN.
          if (token != AuthenticationTokenFactory.EMPTY_TOKEN) {
            resultCode = LoginResult.ResultCode.LOGGED_IN;
          }
        } catch (IllegalArgumentException e) {
          Log.d("ResponseReceiver", "failed to extract token");
          token = AuthenticationTokenFactory.EMPTY_TOKEN;
        }
        loginResult = new LoginResult(resultCode, token);
        if (responseHandler != null) {
          responseHandler.gotAuthenticationToken(loginResult);
        }
        break;
      default:
        break;
    }
  }
}
