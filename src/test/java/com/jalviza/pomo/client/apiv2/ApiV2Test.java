/*
 * Checks the version 2 client, which keeps its own local copy of the launcher session and must
 * stay in sync with it. The first test saves conflicting sessions, expects the out-of-sync local
 * copy to be rejected and deleted, then fetches the launcher session through GetSessionAsyncTask
 * while pumping the looper, and finally sends login and logout requests. The other tests feed
 * SessionFactory signed, unsigned, expired and malformed tokens, and check that claims fall back
 * from the access token to the id token and that session ids match those of API v3.
 */
package com.jalviza.pomo.client.apiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static posti.mobile.postimobile.session.api.ApiHost.nextStartedActivity;
import static posti.mobile.postimobile.session.api.ApiHost.pumpUntil;
import static posti.mobile.postimobile.session.api.ApiHost.token;
import static posti.mobile.postimobile.session.api.ApiHost.unsignedBuilder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.session.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class ApiV2Test {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the local store's preferences file directly; an access_token entry there counts as a
     * saved local session, regardless of what SessionManager returns.
     */
    private boolean hasLocalSession() {
        return app.getSharedPreferences("pomo-local-session-store", Context.MODE_PRIVATE)
                .getString("access_token", null) != null;
    }

    @Test
    public void clientSyncsWithLauncherAndSendsRequests() throws Exception {
        SessionStore.saveSession(app, token(3600, "userId", "u1"), token(3600, "employeeID", "e1"));
        // A local session of an earlier user is out of sync with the launcher's
        LocalSessionStore.saveSession(app, SessionFactory.createSession(token(3600, "userId", "old"), null, null));
        try {
            SessionManager.getLocalSession(app);
            fail();
        } catch (LocalSessionOutOfSyncException expected) {
            // The mismatch is expected both to throw and to delete the local copy.
            assertTrue(!hasLocalSession());
        }

        // The task asks the launcher for its session (SESSION request, answered by broadcast)
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        // onResult records the session and the exception together, and pumpUntil waits for that
        // record because the task answers only after the launcher's broadcast.
        new GetSessionAsyncTask(app) {
            @Override
            protected void onResult(Context context, Session session, Exception exception) {
                outcome.set(new Object[] {session, exception});
            }
        }.execute();
        pumpUntil(() -> outcome.get() != null);
        assertNull(outcome.get()[1]);
        Session session = (Session) outcome.get()[0];
        assertEquals("u1", session.getUserId());
        assertEquals("e1", session.getEmployeeId());
        // Matching ids show that the task also stored the fetched session as the local one.
        assertEquals(session.getId(), SessionManager.getLocalSession(app).getId());

        SessionManager.requestLogin(app);
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("remote_call", false));

        // The logout category is expected to clear both the launcher store and the local copy;
        // pumpUntil waits until both are empty.
        LegacySessionHelper.sendLoginRequest(app, Constants.INTENT_CATEGORY_LOGOUT);
        pumpUntil(() -> SessionStore.getSafeSession(app) == null && !hasLocalSession());
    }

    @Test
    public void sessionsAcceptUnsignedAndUnverifiedTokensButNotExpiredOrMalformedOnes() throws Exception {
        String unsigned = unsignedBuilder(3600, "userId", "u1").compact();
        assertEquals("u1", SessionFactory.createSession(unsigned, null, null).getUserId());
        assertEquals("u2", SessionFactory.createSession(token(3600, "userId", "u2"), null, null).getUserId());
        try {
            // A lifetime of -10 makes the token expired, which must raise the dedicated
            // SessionExpiredException.
            SessionFactory.createSession(token(-10, "userId", "u1"), null, null);
            fail();
        } catch (SessionExpiredException expected) {
        }
        for (String broken : new String[] {"not-a-jwt", "a.b", "x.y.z"}) {
            try {
                SessionFactory.createSession(broken, null, null);
                fail(broken);
            } catch (SessionExpiredException e) {
                fail(broken);
            } catch (SessionException expected) {
            }
        }
        // A third argument of true reads an expired token instead of rejecting it, and the token
        // still reports isExpired.
        assertTrue(new JWTToken(token(-10, "userId", "u3"), null, true).isExpired());
    }

    @Test
    public void claimsFallBackFromAccessToIdTokenAndIdsMatchApiv3() throws Exception {
        // The access token carries userId and an empty roles list. The id token supplies
        // employeeID, roles and groups, and its own userId is expected to lose to the access
        // token's.
        String access = token(3600, "userId", "u1", "roles", Collections.emptyList());
        String id = token(3600, "userId", "ignored", "employeeID", "e1",
                "roles", Arrays.asList("a", "b"), "groups", Collections.singletonList("g"));
        Session session = SessionFactory.createSession(access, id, "refresh");
        assertEquals("u1", session.getUserId());
        assertEquals("e1", session.getEmployeeId());
        // The access token's roles list is empty, yet the id token's list is expected, so an empty
        // list is treated here as missing.
        assertEquals(Arrays.asList("a", "b"), session.getRoles());
        // groups is a one-element list on the token, and it is expected back through
        // getStringClaim as the plain string "g".
        assertEquals("g", session.getStringClaim("groups"));
        assertTrue(session.hasRole("b"));
        // Both API versions must derive the same id from the same token pair so that sessions can
        // be compared across them.
        assertEquals(com.jalviza.pomo.client.apiv3.SessionFactory.createSession(access, id).getId(),
                session.getId());
        // With no tokens at all, the id is expected to be empty rather than an error.
        assertEquals("", LegacySessionHelper.createSessionId(null, null));
    }
}
