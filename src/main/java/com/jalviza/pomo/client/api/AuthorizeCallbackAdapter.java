/*
 * No-op AuthorizeCallbackHandler, so a subclass overrides only the replies it cares about and
 * ignores the rest.
 */
package com.jalviza.pomo.client.api;

public class AuthorizeCallbackAdapter implements AuthorizeCallbackHandler {

  @Override
  public void gotLoginResult(LoginResult result) {
  }

  @Override
  public void gotAuthenticationToken(LoginResult result) {
  }

  @Override
  public void gotLoginStatus(LoginResult result) {
  }

  @Override
  public void gotLogoutResult(LoginResult result) {
  }
}
