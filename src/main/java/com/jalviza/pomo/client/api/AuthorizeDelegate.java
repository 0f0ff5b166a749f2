/*
 * Turns the broadcast request/reply exchange into blocking calls. Each request method creates a
 * fresh one-count latch, builds an AuthorizeClient that registers this object as the reply
 * handler, sends the request, and waits up to timeoutMillis. The matching got* callback stores the
 * reply in a field and counts that latch down. login, logout and getLoginStatus share the
 * loginResult field, so each returns the last reply of any of those three kinds.
 */
package com.jalviza.pomo.client.api;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AuthorizeDelegate implements AuthorizeCallbackHandler {
  private AuthenticationToken authenticationToken;
  private CountDownLatch authenticationTokenLatch;
  private CountDownLatch loginLatch;
  private LoginResult loginResult;
  private CountDownLatch loginStatusLatch;
  private CountDownLatch logoutLatch;
  private boolean enabled = false;
  /**
   * 10000 with TimeUnit.MILLISECONDS means each call waits at most 10 seconds before giving up.
   */
  private long timeoutMillis = 10000;
  private TimeUnit timeUnit = TimeUnit.MILLISECONDS;

  AuthorizeDelegate() {
  }

  LoginResult login(Activity activity) {
    try {
      // The latch is created before the request goes out, so a reply that arrives quickly counts
      // down this latch rather than an old or missing one.
      this.loginLatch = new CountDownLatch(1);
      new AuthorizeClient(activity, this).login();
      // await returns false on timeout and the result is then forced to FAILED; otherwise it is
      // whatever gotLoginResult stored.
      if (!this.loginLatch.await(this.timeoutMillis, this.timeUnit)) {
        this.loginResult = LoginResult.FAILED;
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      this.loginResult = LoginResult.FAILED;
    }
    return this.loginResult;
  }

  LoginResult logout(Activity activity) {
    try {
      this.logoutLatch = new CountDownLatch(1);
      new AuthorizeClient(activity, this).logout();
      if (!this.logoutLatch.await(this.timeoutMillis, this.timeUnit)) {
        this.loginResult = LoginResult.FAILED;
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      this.loginResult = LoginResult.FAILED;
    }
    return this.loginResult;
  }

  AuthenticationToken getAuthenticationToken(Activity activity) {
    try {
      this.authenticationTokenLatch = new CountDownLatch(1);
      new AuthorizeClient(activity, this).getAuthenticationToken();
      Log.d("AuthorizeDelegate", "about to wait");
      if (!this.authenticationTokenLatch.await(this.timeoutMillis, this.timeUnit)) {
        // On timeout or interrupt the empty token is returned, not null, so callers can call its
        // methods directly.
        this.authenticationToken = AuthenticationTokenFactory.EMPTY_TOKEN;
      }
      Log.d("AuthorizeDelegate", "waiting done");
    } catch (InterruptedException e) {
      e.printStackTrace();
      this.authenticationToken = AuthenticationTokenFactory.EMPTY_TOKEN;
    }
    Log.d("AuthorizeDelegate", "returning authenticationToken, present: " + (this.authenticationToken != null));
    return this.authenticationToken;
  }

  LoginResult getLoginStatus(Activity activity) {
    this.loginStatusLatch = new CountDownLatch(1);
    new AuthorizeClient(activity, this).getLoginStatus();
    Log.d("AuthorizeDelegate", "Login status message sent");
    try {
      Log.d("AuthorizeDelegate", "about to wait...");
      if (!this.loginStatusLatch.await(this.timeoutMillis, this.timeUnit)) {
        this.loginResult = LoginResult.FAILED;
      }
      Log.d("AuthorizeDelegate", "waiting done..");
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    Log.d("AuthorizeDelegate", "returning loginresult: " + this.loginResult);
    return this.loginResult;
  }

  @Override
  public void gotLoginResult(LoginResult loginResult) {
    Log.d("AuthorizeDelegate", "gotLoginResult(" + loginResult.getResultCode() + ")");
    this.loginResult = loginResult;
    this.loginLatch.countDown();
  }

  @Override
  public void gotAuthenticationToken(LoginResult loginResult) {
    Log.d("AuthorizeDelegate", "gotAuthenticationToken(" + loginResult.getResultCode() + ")");
    this.authenticationToken = loginResult.getAuthenticationToken();
    Log.d("AuthorizeDelegate", "this.authenticationToken present: " + (this.authenticationToken != null));
    this.authenticationTokenLatch.countDown();
  }

  @Override
  public void gotLoginStatus(LoginResult loginResult) {
    Log.d("AuthorizeDelegate", "gotLoginStatus(" + loginResult + ")");
    this.loginResult = loginResult;
    this.loginStatusLatch.countDown();
  }

  @Override
  public void gotLogoutResult(LoginResult loginResult) {
    this.loginResult = loginResult;
    this.logoutLatch.countDown();
  }
}
