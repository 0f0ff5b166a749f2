/*
 * Checks the version 1 client API against the launcher's session store inside Robolectric. Status,
 * token, logout and login calls go through the ApiHost helpers. Login is started as a FutureTask
 * and completes only after the LoginActivity that the launcher opens has been signed in, with the
 * main looper pumped in the meantime. The other tests call ResponseReceiver directly with result
 * codes and request names, shorten the static delegate's wait so that unanswered calls fail, and
 * read claims and roles from tokens built by token(...). The tests share the application's session
 * store and the sign-in server, which only the login test creates.
 */
package com.jalviza.pomo.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static posti.mobile.postimobile.session.api.ApiHost.nextStartedActivity;
import static posti.mobile.postimobile.session.api.ApiHost.pumpUntil;
import static posti.mobile.postimobile.session.api.ApiHost.runClient;
import static posti.mobile.postimobile.session.api.ApiHost.signIn;
import static posti.mobile.postimobile.session.api.ApiHost.startClient;
import static posti.mobile.postimobile.session.api.ApiHost.startSignIn;
import static posti.mobile.postimobile.session.api.ApiHost.token;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.v1.ClientMessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class ApiV1Test {

  /**
   * Robolectric's application for this test; SessionStore keeps the launcher session in it, so
   * saving and clearing here is what the client calls see.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Only the login test assigns this server; every other test leaves it null.
   */
  private MockWebServer server;

  @After
  public void tearDown() throws Exception {
    // The null check lets tearDown run after tests that never started a sign-in server.
    if (server != null) {
      server.shutdown();
    }
  }

  @Test
  public void clientGetsStatusTokenLogoutAndLoginFromLauncher() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Nothing has been saved yet, so the status call is expected to report logged out.
    assertFalse(runClient(() -> Authorize.getLoginStatus(activity)).isLoggedIn());

    // The first argument of token(...) sets the lifetime, and the rest are claim name and value
    // pairs; later asserts show that a negative lifetime gives an expired token.
    SessionStore.saveSession(app, token(3600, "userId", "u1"), token(3600, "name", "Anna"));
    assertTrue(runClient(() -> Authorize.getLoginStatus(activity)).isLoggedIn());
    assertEquals("u1", runClient(() -> Authorize.getAuthenticationToken(activity)).getUserId());

    // Logout is expected to clear the launcher store, which is checked right below through
    // getSafeSession returning null.
    LoginResult logout = runClient(() -> Authorize.logout(activity));
    assertEquals(LoginResult.ResultCode.LOGGED_OUT, logout.getResultCode());
    assertNull(SessionStore.getSafeSession(app));

    // Login is answered by the LoginActivity that the launcher starts for a remote call
    server = startSignIn(token(3600, "userId", "u2"), token(3600, "name", "Bo"));
    // Login is started without waiting because its answer exists only after signIn completes the
    // LoginActivity below; get() is called only once pumpUntil sees the task done.
    FutureTask<LoginResult> login = startClient(() -> Authorize.login(activity));
    Intent loginIntent = nextStartedActivity();
    // The remote_call extra marks the LoginActivity as opened on behalf of a client rather than by
    // the user.
    assertTrue(loginIntent.getBooleanExtra("remote_call", false));
    signIn(loginIntent);
    pumpUntil(login::isDone);
    assertTrue(login.get().isLoggedIn());
    assertEquals("u2", login.get().getAuthenticationToken().getUserId());

    // A request without its parameter is passed over
    new ClientMessageReceiver().onReceive(app, new Intent());
    // An Intent with no extras must not leave a started service queued; the test passes once none
    // is pending.
    pumpUntil(() -> shadowOf(app).peekNextStartedService() == null);
  }

  @Test
  public void unansweredCallsFailInsteadOfGivingTheLastAnswer() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The id token is null, so status and token are expected to work with an access token alone.
    SessionStore.saveSession(app, token(3600, "userId", "u1"), null);
    assertTrue(runClient(() -> Authorize.getLoginStatus(activity)).isLoggedIn());
    assertEquals("u1", runClient(() -> Authorize.getAuthenticationToken(activity)).getUserId());

    // Nothing delivers the launcher's answers now; the delegate is shared, so its wait is restored
    Field delegateField = Authorize.class.getDeclaredField("delegate");
    delegateField.setAccessible(true);
    Field timeout = AuthorizeDelegate.class.getDeclaredField("timeoutMillis");
    timeout.setAccessible(true);
    Object delegate = delegateField.get(null);
    // With the wait cut to 100 ms, calls that get no broadcast give up quickly instead of waiting
    // out the full timeout.
    timeout.setLong(delegate, 100);
    try {
      // The earlier answers were logged in as u1; these asserts require the shared FAILED and
      // EMPTY_TOKEN objects rather than that stale result.
      assertSame(LoginResult.FAILED, Authorize.login(activity));
      assertSame(AuthenticationTokenFactory.EMPTY_TOKEN, Authorize.getAuthenticationToken(activity));
    } finally {
      // Restored in finally because the delegate outlives this test; leaving 100 ms would make
      // later calls in the process time out early.
      timeout.setLong(delegate, 10000);
    }
  }

  /**
   * Formats one callback as call name, result code and user id, using "-" when the result has no
   * token; for example a status call that carries only LOGGED_IN gives "status LOGGED_IN -".
   */
  private static String describe(String call, LoginResult result) {
    AuthenticationToken token = result.getAuthenticationToken();
    return call + " " + result.getResultCode() + " " + (token == null ? "-" : token.getUserId());
  }

  @Test
  public void responseReceiverTurnsMessagesIntoResults() {
    List<String> got = new ArrayList<>();
    ResponseReceiver.setResponseHandler(new AuthorizeCallbackHandler() {
      public void gotAuthenticationToken(LoginResult r) { got.add(describe("token", r)); }
      public void gotLoginResult(LoginResult r) { got.add(describe("login", r)); }
      public void gotLoginStatus(LoginResult r) { got.add(describe("status", r)); }
      public void gotLogoutResult(LoginResult r) { got.add(describe("logout", r)); }
    });
    ResponseReceiver receiver = new ResponseReceiver();
    String token = token(3600, "userId", "u1");

    // Expected trace: a null status becomes LOGGED_OUT, a logout with code 0 becomes ERROR, and an
    // empty token string gives LOGGED_OUT with an empty user id, which leaves the trailing space.
    // The get_session call and the null request name add no entry, so nine calls give seven
    // strings.
    receiver.handleResponse(1, "get_status", "LOGGED_IN");
    receiver.handleResponse(1, "get_status", null);
    receiver.handleResponse(1, "logout", "OK");
    receiver.handleResponse(0, "logout", null);
    receiver.handleResponse(1, "get_token", "");
    receiver.handleResponse(1, "get_token", token);
    receiver.handleResponse(1, "login", token);
    receiver.handleResponse(1, "get_session", token);
    receiver.handleResponse(1, null, token);

    assertEquals(Arrays.asList("status LOGGED_IN -", "status LOGGED_OUT -", "logout LOGGED_OUT ",
        "logout ERROR ", "token LOGGED_OUT ", "token LOGGED_IN u1", "login LOGGED_IN u1"), got);
  }

  @Test
  public void oauth2TokenReadsClaimsAndRoles() {
    // employeeID is given as the number 42 and is expected back as the string "42". lastName is
    // absent and is expected as "".
    AuthenticationToken token = AuthenticationTokenFactory.create(token(3600,
        "userId", "u1", "employeeID", 42, "firstName", "Anna", "name", "Aho Anna",
        "roles", Arrays.asList("SG_ROLE_POMO_SJK_BasicUser", "viewer")));
    assertEquals("u1", token.getUserId());
    assertEquals("42", token.getEmployeeId());
    assertEquals("Anna", token.getFirstName());
    assertEquals("", token.getLastName());
    assertEquals("Aho Anna", token.getUserName());
    assertArrayEquals(new String[] {"SG_ROLE_POMO_SJK_BasicUser", "viewer"}, token.getRoles());
    // The roles list has "viewer" in lower case, so this assert expects hasRole to ignore case.
    assertTrue(token.hasRole("VIEWER"));
    assertFalse(token.hasRole("admin"));
    assertTrue(token.isSjkUser());
    assertFalse(token.isMobiiliKatiUser());
    assertFalse(token.isExpired());

    // Here roles is a single string instead of a list, yet it is expected back as a one-element
    // array; the lifetime of -60 makes the token expired.
    AuthenticationToken single = AuthenticationTokenFactory.create(token(-60,
        "roles", "SG_ROLE_POMO_KATI_BasicUser"));
    assertArrayEquals(new String[] {"SG_ROLE_POMO_KATI_BasicUser"}, single.getRoles());
    assertTrue(single.isMobiiliKatiUser());
    assertTrue(single.isExpired());

    // An empty token string is expected to give the shared EMPTY_TOKEN instance, not a new empty
    // object.
    assertSame(AuthenticationTokenFactory.EMPTY_TOKEN, AuthenticationTokenFactory.create(""));
  }
}
