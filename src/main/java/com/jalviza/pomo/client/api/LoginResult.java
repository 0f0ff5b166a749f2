/*
 * Outcome of one request: a result code plus an optional token, with no setters after
 * construction.
 */
package com.jalviza.pomo.client.api;

public class LoginResult {
  /**
   * These shared constants carry a null token, so getAuthenticationToken returns null for them.
   * Code that needs a token attached builds a new instance instead.
   */
  public static final LoginResult FAILED = new LoginResult(ResultCode.ERROR, null);
  public static final LoginResult LOGGED_IN = new LoginResult(ResultCode.LOGGED_IN, null);
  public static final LoginResult LOGGED_OUT = new LoginResult(ResultCode.LOGGED_OUT, null);
  private AuthenticationToken authenticationToken;
  private ResultCode resultCode;

  public enum ResultCode {
    LOGGED_IN,
    LOGGED_OUT,
    ERROR
  }

  LoginResult(ResultCode resultCode, AuthenticationToken authenticationToken) {
    this.resultCode = resultCode;
    this.authenticationToken = authenticationToken;
  }

  public static LoginResult LoginSuccess(AuthenticationToken authenticationToken) {
    return new LoginResult(ResultCode.LOGGED_IN, authenticationToken);
  }

  public AuthenticationToken getAuthenticationToken() {
    return this.authenticationToken;
  }

  public ResultCode getResultCode() {
    return this.resultCode;
  }

  /**
   * Only LOGGED_IN counts; ERROR and LOGGED_OUT both give false.
   */
  public boolean isLoggedIn() {
    return this.resultCode.equals(ResultCode.LOGGED_IN);
  }
}
