/*
 * Sends authorization requests as broadcasts. The constructor registers the callback handler with
 * ResponseReceiver, then each request method broadcasts one message name. Replies arrive
 * asynchronously through that handler, never as a return value.
 */
package com.jalviza.pomo.client.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AuthorizeClient {
  private Context context;

  /**
   * The handler goes into a static field of ResponseReceiver, so building a new client redirects
   * replies away from every earlier client.
   */
  public AuthorizeClient(Context context, AuthorizeCallbackHandler callbackHandler) {
    this.context = context;
    ResponseReceiver.setResponseHandler(callbackHandler);
  }

  /**
   * The request carries only the message name under PARAMETER_IN, with action POMO_REQUEST.
   * ResponseReceiver reads the same PARAMETER_IN key from the reply to pick which callback to
   * call.
   */
  private void sendMessage(String messageName) {
    Log.d("AuthorizeClient", "send broadcast: " + messageName);
    Intent broadcast = new Intent();
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(Constants.PARAMETER_IN, messageName);
    broadcast.setAction(Constants.POMO_REQUEST);
    this.context.sendBroadcast(broadcast);
    Log.d("AuthorizeClient", messageName + " sent");
  }

  public void getAuthenticationToken() {
    sendMessage(Constants.MESSAGE_GET_TOKEN);
  }

  public void getLoginStatus() {
    sendMessage(Constants.MESSAGE_GET_STATUS);
  }

  public void getRefreshToken() {
    sendMessage(Constants.MESSAGE_GET_REFRESH_TOKEN);
  }

  public void login() {
    sendMessage(Constants.MESSAGE_LOGIN);
  }

  public void logout() {
    sendMessage(Constants.MESSAGE_LOGOUT);
  }
}
