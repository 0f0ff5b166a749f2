/*
 * Receives the parsed reply for each request kind, one method per message name, as dispatched by
 * ResponseReceiver.
 */
package com.jalviza.pomo.client.api;

public interface AuthorizeCallbackHandler {
  void gotAuthenticationToken(LoginResult loginResult);

  void gotLoginResult(LoginResult loginResult);

  void gotLoginStatus(LoginResult loginResult);

  void gotLogoutResult(LoginResult loginResult);
}
