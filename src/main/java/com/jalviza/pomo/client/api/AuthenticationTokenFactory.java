/*
 * Turns reply text into an AuthenticationToken. Null or empty text gives the shared empty token,
 * and any other text is wrapped in an OAuth2Token. That wrapper parses its claims only when a
 * getter is called, not here.
 */
package com.jalviza.pomo.client.api;

import android.text.TextUtils;

public class AuthenticationTokenFactory {
  /**
   * One shared instance. ResponseReceiver compares against it by reference to tell a missing token
   * from a real one, so code must return this object rather than a new empty token.
   */
  public static final AuthenticationToken EMPTY_TOKEN = new EmptyAuthenticationToken();

  private static boolean isSupportedToken(String tokenString) {
    return true;
  }

  /**
   * Stands for "no token": every getter returns an empty string or an empty array and every check
   * returns false, so callers need no null checks.
   */
  static class EmptyAuthenticationToken implements AuthenticationToken {
    EmptyAuthenticationToken() {
    }

    @Override
    public boolean isExpired() {
      return false;
    }

    @Override
    public boolean hasRole(String roleName) {
      return false;
    }

    @Override
    public boolean isMobiiliKatiUser() {
      return false;
    }

    @Override
    public boolean isSjkUser() {
      return false;
    }

    @Override
    public String getUserName() {
      return "";
    }

    @Override
    public String getClientId() {
      return "";
    }

    @Override
    public String[] getRoles() {
      return new String[0];
    }

    @Override
    public String getUserId() {
      return "";
    }

    @Override
    public String getEmployeeId() {
      return "";
    }

    @Override
    public String getFirstName() {
      return "";
    }

    @Override
    public String getLastName() {
      return "";
    }

    @Override
    public String toString() {
      return "";
    }
  }

  /**
   * isSupportedToken returns true for every string, so any non-empty text, well-formed or not,
   * becomes an OAuth2Token. Parsing problems only show up later, when a getter parses the claims.
   */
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
