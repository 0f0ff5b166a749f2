package com.jalviza.pomo.client.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AuthorizeClient {
  private Context context;

  public AuthorizeClient(Context context, AuthorizeCallbackHandler callbackHandler) {
    this.context = context;
    ResponseReceiver.setResponseHandler(callbackHandler);
  }

  private void sendMessage(String messageName) {
    Log.d("AuthorizeClient", "send broadcast: " + messageName);
    Intent broadcast = new Intent();
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("param_in", messageName);
    broadcast.setAction("com.jalviza.intent.action.POMO_REQUEST");
    this.context.sendBroadcast(broadcast);
    Log.d("AuthorizeClient", messageName + " sent");
  }

  public void getAuthenticationToken() {
    sendMessage("get_token");
  }

  public void getLoginStatus() {
    sendMessage("get_status");
  }

  public void getRefreshToken() {
    sendMessage("get_refresh_token");
  }

  public void login() {
    sendMessage("login");
  }

  public void logout() {
    sendMessage("logout");
  }
}
