package com.jalviza.pomo.client.api;

import android.text.TextUtils;

public class AuthenticationTokenFactory {
  public static final AuthenticationToken EMPTY_TOKEN = new EmptyAuthenticationToken();

  private static boolean isSupportedToken(String str) {
    return true;
  }

  static class EmptyAuthenticationToken implements AuthenticationToken {
    EmptyAuthenticationToken() {
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public boolean isExpired() {
      return false;
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public boolean hasRole(String roleName) {
      return false;
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public boolean isMobiiliKatiUser() {
      return false;
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public boolean isSjkUser() {
      return false;
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String getUserName() {
      return "";
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String getClientId() {
      return "";
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String[] getRoles() {
      return new String[0];
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String getUserId() {
      return "";
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String getEmployeeId() {
      return "";
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String getFirstName() {
      return "";
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String getLastName() {
      return "";
    }

    @Override // com.jalviza.pomo.client.api.AuthenticationToken
    public String toString() {
      return "";
    }
  }

  public static AuthenticationToken create(String tokenString) throws IllegalArgumentException {
    if (TextUtils.isEmpty(tokenString)) {
      return EMPTY_TOKEN;
    }
    if (!isSupportedToken(tokenString)) {
      throw new IllegalArgumentException("Could not resolve token type");
    }
    return new OAuth2Token(tokenString);
  }
}
