package com.jalviza.pomo.client.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ResponseReceiver extends BroadcastReceiver {
  private static AuthorizeCallbackHandler responseHandler;

  public static void setResponseHandler(AuthorizeCallbackHandler responseHandler2) {
    responseHandler = responseHandler2;
  }

  @Override // android.content.BroadcastReceiver
  public void onReceive(Context context, Intent intent) {
    Log.d("ResponseReceiver", "got response");
    int status = intent.getIntExtra("param_status", 0);
    String message = intent.getStringExtra("param_in");
    String result = intent.getStringExtra("param_out");
    handleResponse(status, message, result);
  }

  void handleResponse(int status, String message, String text) {
    int messageType;
    AuthenticationToken token;
    LoginResult loginResult;
    Log.d("ResponseReceiver", "Message + " + message + ", status: " + status);
    switch (message == null ? "" : message) {
      case "get_status":
        messageType = 0;
        break;
      case "login":
        messageType = 1;
        break;
      case "logout":
        messageType = 2;
        break;
      case "get_token":
        messageType = 3;
        break;
      default:
        messageType = -1;
        break;
    }
    switch (messageType) {
      case 0:
        Log.d("ResponseReceiver", "case GET_STATUS:");
        loginResult = "LOGGED_IN".equals(text) ? LoginResult.LOGGED_IN : LoginResult.LOGGED_OUT;
        if (responseHandler != null) {
          responseHandler.gotLoginStatus(loginResult);
          return;
        }
        return;
      case 1:
        Log.d("ResponseReceiver", "case LOG_IN. Status = " + status);
        try {
          loginResult = new LoginResult(LoginResult.ResultCode.LOGGED_IN, AuthenticationTokenFactory.create(text));
        } catch (IllegalArgumentException e) {
          loginResult = LoginResult.FAILED;
          Log.d("ResponseReceiver", "failed to extract token");
        }
        if (responseHandler != null) {
          responseHandler.gotLoginResult(loginResult);
          return;
        }
        return;
      case 2:
        if (status == 1) {
          loginResult = new LoginResult(LoginResult.ResultCode.LOGGED_OUT, AuthenticationTokenFactory.EMPTY_TOKEN);
        } else {
          loginResult = new LoginResult(LoginResult.ResultCode.ERROR, AuthenticationTokenFactory.EMPTY_TOKEN);
        }
        if (responseHandler != null) {
          responseHandler.gotLogoutResult(loginResult);
          return;
        }
        return;
      case 3:
        LoginResult.ResultCode resultCode = LoginResult.ResultCode.LOGGED_OUT;
        try {
          token = AuthenticationTokenFactory.create(text);
          if (token != AuthenticationTokenFactory.EMPTY_TOKEN) {
            resultCode = LoginResult.ResultCode.LOGGED_IN;
          }
        } catch (IllegalArgumentException e2) {
          Log.d("ResponseReceiver", "failed to extract token");
          token = AuthenticationTokenFactory.EMPTY_TOKEN;
        }
        loginResult = new LoginResult(resultCode, token);
        if (responseHandler != null) {
          responseHandler.gotAuthenticationToken(loginResult);
          return;
        }
        return;
      default:
        return;
    }
  }
}
