package com.jalviza.pomo.client.api;

public class AuthorizeCallbackAdapter implements AuthorizeCallbackHandler {

  @Override // com.jalviza.pomo.client.api.AuthorizeCallbackHandler
  public void gotLoginResult(LoginResult result) {
  }

  @Override // com.jalviza.pomo.client.api.AuthorizeCallbackHandler
  public void gotAuthenticationToken(LoginResult result) {
  }

  @Override // com.jalviza.pomo.client.api.AuthorizeCallbackHandler
  public void gotLoginStatus(LoginResult result) {
  }

  @Override // com.jalviza.pomo.client.api.AuthorizeCallbackHandler
  public void gotLogoutResult(LoginResult result) {
  }
}
