package posti.mobile.postimobile.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.session.api.ApiHost;

/**
 * The session rules the launcher and the session API rest on: which stored tokens make a session,
 * the password-expiry days, and what logging out does.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyReadableUnexpiredTokensMakeAValidSession() {
        String[] unusable = {null, "not-a-jwt", ApiHost.token(-60, "userId", "u1")};
        for (String accessToken : unusable) {
            SessionStore.saveSession(app, accessToken, null);
            assertNull(accessToken, SessionStore.getSafeSession(app));
            assertFalse(LoginManager.getInstance(app).hasValidSession());
            assertEquals(-1, SessionStore.getPasswordExpiresInDays(app));
        }

        // No pwd_exp claim: expiry unknown.
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1"), ApiHost.token(3600, "name", "Anna"));
        assertEquals("u1", SessionStore.getSafeSession(app).getUserId());
        assertEquals("Anna", SessionStore.getSafeSession(app).getStringClaim("name"));
        assertTrue(LoginManager.getInstance(app).hasValidSession());
        assertEquals(-1, SessionStore.getPasswordExpiresInDays(app));

        // An expired id token ends the session too.
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1"), ApiHost.token(-60, "name", "Anna"));
        assertFalse(LoginManager.getInstance(app).hasValidSession());
    }

    @Test
    public void logOutClearsTheSessionBroadcastsAndClearsWebCookies() throws Exception {
        SessionStore.saveSession(app, ApiHost.token(3600, "userId", "u1"), null);
        CookieManager.getInstance().setCookie("https://intranet.company.example/", "sid=1");
        assertEquals("sid=1", CookieManager.getInstance().getCookie("https://intranet.company.example/"));

        LoginManager.getInstance(app).logOut();
        assertNull(SessionStore.getSafeSession(app));

        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction() + (intent.getCategories() != null ? " " + String.join(",", intent.getCategories()) : ""));
        }
        assertTrue(sent.toString(), sent.contains("com.jalviza.pomo.action.POMO_RESPONSE com.jalviza.pomo.category.LOGOUT"));
        assertTrue(sent.toString(), sent.contains("com.jalviza.pomo.api.v3.action.USER_LOGGED_OUT"));

        // The v3 broadcast reaches LogoutBroadcastReceiver, whose thread removes the cookies.
        long deadline = System.currentTimeMillis() + 10000;
        while (CookieManager.getInstance().getCookie("https://intranet.company.example/") != null
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(CookieManager.getInstance().getCookie("https://intranet.company.example/"));
    }
}
