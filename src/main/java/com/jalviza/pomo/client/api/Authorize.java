/*
 * Static entry point. Each call forwards to one shared AuthorizeDelegate, which broadcasts a
 * request and blocks the calling thread until the reply arrives or the timeout passes.
 */
package com.jalviza.pomo.client.api;

import android.app.Activity;

public class Authorize {
  private static final AuthorizeDelegate delegate = new AuthorizeDelegate();

  public static LoginResult login(Activity activity) {
    return delegate.login(activity);
  }

  public static LoginResult logout(Activity activity) {
    return delegate.logout(activity);
  }

  public static AuthenticationToken getAuthenticationToken(Activity activity) {
    return delegate.getAuthenticationToken(activity);
  }

  public static LoginResult getLoginStatus(Activity activity) {
    return delegate.getLoginStatus(activity);
  }
}
