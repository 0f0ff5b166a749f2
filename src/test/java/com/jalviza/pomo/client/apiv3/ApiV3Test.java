/*
 * Checks the version 3 client, which reads the launcher session through its content provider after
 * checking the launcher's package and signature. The first test edits the package info of the app
 * under test to remove the provider and to set a signature. It then checks the cached session, its
 * expiry and the login request. The other tests build RSA-signed and unsigned tokens and expect
 * JWTToken to verify a signature only when a key is given, and expect Session to look up claims
 * across the access and id tokens.
 */
package com.jalviza.pomo.client.apiv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static posti.mobile.postimobile.session.api.ApiHost.nextStartedActivity;
import static posti.mobile.postimobile.session.api.ApiHost.token;
import static posti.mobile.postimobile.session.api.ApiHost.unsignedBuilder;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.UnsupportedJwtException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.session.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class ApiV3Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientReadsLauncherSessionThroughProvider() throws Exception {
        SessionStore.saveSession(app, token(3600, "userId", "u1"), token(3600, "name", "Anna"));
        // The mutable package info of the app's own package is what verifyLauncherSignature and
        // SessionManager inspect below, so changes to it take effect at once.
        PackageInfo launcher = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        ProviderInfo[] providers = launcher.providers;
        // With no providers listed, the launcher is expected to count as not installed; the array
        // is put back afterwards.
        launcher.providers = null;
        try {
            GlobalSessionLauncher.verifyLauncherSignature(app);
            fail();
        } catch (SessionException expected) {
            assertTrue(expected.getMessage().contains("not installed"));
        }
        launcher.providers = providers;
        // The launcher must be signed like the client: two unsigned packages are not
        try {
            SessionManager.getSession(app);
            fail();
        } catch (SessionException expected) {
            assertTrue(expected.getMessage().contains("signature"));
        }
        // A signature is now set on the package, and it is the same for client and launcher
        // because they share the package here.
        launcher.signatures = new Signature[] {new Signature("0102")};
        Session session = SessionManager.getSession(app);
        assertEquals("u1", session.getUserId());
        assertEquals("Anna", session.getFullName());
        // The session id is expected to match the one the launcher store computes, so both sides
        // agree on which session is meant.
        assertEquals(SessionStore.getSafeSession(app).getId(), session.getId());

        // Within the cache period the cached session is answered without asking the launcher
        SessionStore.saveSession(app, token(30, "userId", "u1"), null);
        // The store now holds a different token, but within the cache period the very same Session
        // object is expected back.
        assertSame(session, SessionManager.getSession(app));
        // Then the launcher clears a session within a minute of expiry and answers none
        Thread.sleep(2100);
        assertNull(SessionManager.getSession(app));
        assertNull(SessionStore.getSafeSession(app));

        SessionManager.requestLogin(app);
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("remote_call", false));
    }

    /**
     * Builds a JWTToken that does not ignore expiry, and expects the JwtException thrown to be of
     * the given class; e.toString() names the actual exception if the class differs.
     */
    private static void assertRejected(Class<? extends JwtException> expected, String token, String key) {
        try {
            new JWTToken(token, key, false);
            fail(expected.getSimpleName());
        } catch (JwtException e) {
            assertTrue(e.toString(), expected.isInstance(e));
        }
    }

    @Test
    public void jwtTokenChecksSignatureOnlyWithVerificationKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // The key is the Base64 text of the encoded public key, and otherKey comes from a second
        // pair so that it cannot verify this signature.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        String signed = unsignedBuilder(3600, "userId", "u1").signWith(SignatureAlgorithm.RS256, keys.getPrivate()).compact();
        String unsigned = unsignedBuilder(3600, "userId", "u2").compact();

        assertEquals("u1", new JWTToken(signed, key, false).getStringClaim("userId"));
        // A key from another pair and a string that is not a key both give SignatureException.
        assertRejected(SignatureException.class, signed, otherKey);
        assertRejected(SignatureException.class, signed, "bm90IGEga2V5");
        // An unsigned token is rejected as unsupported once a verification key is given, so a key
        // makes a signature mandatory.
        assertRejected(UnsupportedJwtException.class, unsigned, key);

        // Without a key: unsigned and unverified tokens are read, expired and malformed ones not
        assertEquals("u1", new JWTToken(signed, "", false).getStringClaim("userId"));
        assertEquals("u2", new JWTToken(unsigned, null, false).getStringClaim("userId"));
        String expired = token(-10, "userId", "u3");
        // Expiry is still enforced without a key unless the third constructor argument is true, as
        // in the next line.
        assertRejected(ExpiredJwtException.class, expired, "");
        JWTToken ignored = new JWTToken(expired, "", true);
        assertEquals("u3", ignored.getStringClaim("userId"));
        assertTrue(ignored.isExpired());
        assertRejected(MalformedJwtException.class, "not-a-jwt", "");
        assertRejected(MalformedJwtException.class, "x.y.z", "");
    }

    @Test
    public void sessionLooksUpClaimsAcrossAccessAndIdTokens() throws Exception {
        // The access token lives 600 s and the id token 60 s, which lets the expiration assert
        // below tell them apart.
        String access = unsignedBuilder(600, "userId", "u1", "firstName", "Anna").compact();
        String id = unsignedBuilder(60, "employeeID", "e1", "lastName", "Aho",
                "roles", Arrays.asList("a", "b")).compact();
        Session session = SessionFactory.createSession(access, id);
        assertEquals("u1", session.getUserId());
        assertEquals("e1", session.getEmployeeId());
        // The full name joins the id token's lastName and the access token's firstName, in that
        // order, with a space between them.
        assertEquals("Aho Anna", session.getFullName());
        assertEquals(Arrays.asList("a", "b"), session.getRoles());
        // A list claim read as a string is expected in List.toString form.
        assertEquals("[a, b]", session.getStringClaim("roles"));
        assertTrue(session.hasAnyRole(Arrays.asList("x", "b")));
        // The session is expected to report the id token's expiration, here the 60 s one and not
        // the 600 s one.
        assertEquals(session.getIdToken().getExpiration(), session.getExpiration());
        assertEquals(SessionHelper.createSessionId(access, id), session.getId());
        try {
            // An expired access token with no id token must fail when the session is created.
            SessionFactory.createSession(token(-10), null);
            fail();
        } catch (SessionException expected) {
        }
    }
}
