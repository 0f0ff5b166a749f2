/*
 * Checks HttpClient and CertificatePinningHttpClient against a MockWebServer that listens on the
 * port of BuildConfig.BACKEND_URL, so that the client reaches it through the configured URL. One
 * test sends every verb and body kind in turn and reads back each recorded request. Others check
 * the read timeout and how certificate pins are bound to hosts, using the certificate from
 * SecurityCheckerTest.
 */
package com.jalviza.pomo.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posti.mobile.postimobile.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Requests go to the backend URL, and the server started on that port records them.
     */
    private static final String URL = BuildConfig.BACKEND_URL + "/api";
    /**
     * The only pin given to the pinning client; assertPinned below shows that the test certificate
     * fails against it.
     */
    private static final String PIN = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Closes the response first to release the connection, then waits up to 5 s for the recorded
     * request; it returns null if none arrives.
     */
    private RecordedRequest take(Response response) throws InterruptedException {
        response.close();
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void verbsBodiesAndHeadersReachTheServer() throws Exception {
        // Six blocking requests plus one asynchronous call need seven queued answers; a shortfall
        // would leave a call waiting.
        for (int i = 0; i < 7; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        HttpClient client = new HttpClient();
        // Headers and credentials set once are expected on every later request, which the form
        // request below checks again for x-api-key.
        client.addHeader("X-Trace", "1");
        client.setAwsApiKey("key");
        client.setBasicAuthentication("a", "b");

        RecordedRequest get = take(client.get(URL));
        assertEquals("GET", get.getMethod());
        assertEquals("1", get.getHeader("X-Trace"));
        assertEquals("key", get.getHeader("x-api-key"));
        // The expected value is the Basic scheme followed by the encoded credentials given to
        // setBasicAuthentication just above.
        assertEquals("Basic YTpi", get.getHeader("Authorization"));

        // Bearer authorization is expected to replace the earlier Basic value in the Authorization
        // header.
        client.setBearerAuthorization("token");
        RecordedRequest text = take(client.post(URL, "hello"));
        assertEquals("POST", text.getMethod());
        assertEquals("Bearer token", text.getHeader("Authorization"));
        assertTrue(text.getHeader("Content-Type").startsWith("text/plain"));
        assertEquals("hello", text.getBody().readUtf8());

        RecordedRequest json = take(client.postJson(URL, "{\"a\":1}"));
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":1}", json.getBody().readUtf8());

        // LinkedHashMap keeps the insertion order, which the exact body string below relies on;
        // the space in "a b" is expected as %20.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "password");
        form.put("username", "a b");
        RecordedRequest formRequest = take(client.post(URL, form));
        assertTrue(formRequest.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("grant_type=password&username=a%20b", formRequest.getBody().readUtf8());
        assertEquals("key", formRequest.getHeader("x-api-key"));

        // A null body still sends a PUT, with zero bytes.
        RecordedRequest put = take(client.put(URL, null, MediaType.parse("text/plain")));
        assertEquals("PUT", put.getMethod());
        assertEquals(0, put.getBodySize());

        assertEquals("DELETE", take(client.delete(URL)).getMethod());

        CompletableFuture<String> async = new CompletableFuture<>();
        // The callback overload runs asynchronously; the CompletableFuture carries the body or the
        // failure back to the test thread, with a 5 s limit.
        client.get(URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                async.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                async.complete(response.body().string());
            }
        });
        assertEquals("ok", async.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void readTimeoutApplies() throws Exception {
        // The body arrives 2 s late while the client waits only 200 ms, so reading the body must
        // throw SocketTimeoutException.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(2, TimeUnit.SECONDS));
        HttpClient client = new HttpClient();
        client.setReadTimeout(200, TimeUnit.MILLISECONDS);
        try (Response response = client.get(URL)) {
            response.body().string();
            fail();
        } catch (SocketTimeoutException expected) {
        }
    }

    /**
     * Builds the client's OkHttp client and runs its CertificatePinner for the host on the test
     * certificate; it throws SSLPeerUnverifiedException when pins exist for the host and none
     * match.
     */
    private static void checkPins(CertificatePinningHttpClient client, String host) throws Exception {
        Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(SecurityCheckerTest.CERTIFICATE)));
        client.getOkHttpClientBuilder().build().certificatePinner()
                .check(host, Collections.singletonList(certificate));
    }

    private static void assertPinned(CertificatePinningHttpClient client, String host) throws Exception {
        try {
            checkPins(client, host);
            fail(host);
        } catch (SSLPeerUnverifiedException expected) {
        }
    }

    @Test
    public void pinsApplyToTheHostWithoutSchemeOrPort() throws Exception {
        // The pins are given with a full URL, yet they are expected to apply to the bare host name
        // "localhost".
        CertificatePinningHttpClient client =
                new CertificatePinningHttpClient("https://localhost:8443", new String[] {PIN});
        assertPinned(client, "localhost");
        // Another host has no pins, so the check passes for it.
        checkPins(client, "127.0.0.1");
        // A later call without pins keeps the earlier pinner
        client.setCertificatePinning("localhost", null);
        assertPinned(client, "localhost");

        // Pins do not apply to plain HTTP, and a client without pins is not pinned
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // The backend URL is plain HTTP, so pins are expected not to block the request; a client
        // with an empty pin array also sends it normally.
        assertEquals("GET", take(client.get(URL)).getMethod());
        assertEquals("GET", take(new CertificatePinningHttpClient(BuildConfig.BACKEND_URL, new String[0]).get(URL)).getMethod());
    }
}
