/*
 * Checks that Logger.remote reaches the event log endpoint through WorkManager. The test resets
 * the process-wide WorkManager, satisfies its network and battery constraints, logs an event, and
 * polls the mock server while idling the main looper until the POST arrives. The second test runs
 * RemoteLoggingWorker.doWork directly with hand-built input. It checks the JSON sent and the limit
 * on attempts that separates retry from failure for both HTTP errors and failed connections.
 */
package com.jalviza.pomo.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import posti.mobile.postimobile.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggingTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The server takes the port of BuildConfig.BACKEND_URL, where the logging worker sends its
        // requests.
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Collects the keys into a sorted set so that the comparison below ignores key order.
     */
    private static TreeSet<String> keys(JSONObject json) {
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Test
    public void remoteLogFromTheAppArrivesAtTheEndpoint() throws Exception {
        server.enqueue(new MockResponse());
        Context app = RuntimeEnvironment.getApplication();
        // WorkManager and its constraint trackers are one a process and watch the first test's App; earlier
        // tests' logs are still pending there: drop them, and bind a WorkManager and trackers to this App
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        Trackers.setInstance(null);
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().build(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())));
        // The device is online (validated network) and its battery is not low
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A validated network capability and a full battery broadcast (level 100 of scale 100)
        // meet the worker's constraints, so the work is not held back.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // App has set up remote logging from BuildConfig
        Logger.remote("Something failed", "TEST_EVENT");

        RecordedRequest request = null;
        // Polls for up to 20 s, idling the main looper before each 100 ms wait so that WorkManager
        // steps posted to it can run.
        long deadline = System.currentTimeMillis() + 20000;
        while (request == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no remote log arrived", request);
        assertEquals("POST", request.getMethod());
        assertEquals("/eventlog", request.getPath());
        assertEquals(BuildConfig.REMOTE_LOGGING_API_KEY, request.getHeader("x-api-key"));
        JSONObject json = new JSONObject(request.getBody().readUtf8());
        // The exact key set is required, so any extra or missing field fails the test.
        assertEquals(new TreeSet<>(Arrays.asList("eventCode", "eventMessage", "applicationId", "userId",
                "employeeId", "clientInformation", "clientTimestamp")), keys(json));
        assertEquals("TEST_EVENT", json.getString("eventCode"));
        assertEquals("Something failed", json.getString("eventMessage"));
        assertEquals(BuildConfig.APPLICATION_ID, json.getString("applicationId"));
        // clientInformation holds a JSON object encoded as a string, so it is parsed a second
        // time.
        assertEquals(BuildConfig.VERSION_NAME,
                new JSONObject(json.getString("clientInformation")).getString("VersionName"));
    }

    /**
     * Builds the worker's input by hand: the key names tell it which JSON fields to use, attempt
     * becomes the run attempt count, and Runnable::run runs background tasks inline, so doWork
     * finishes before it returns.
     */
    private ListenableWorker.Result runWorker(int attempt, String host) {
        Data data = new Data.Builder()
                .putString("backendHost", host)
                .putString("awsApiKey", "key")
                .putStringArray("pinnedApiCertificates", new String[0])
                .putString("eventCodeKey", "E")
                .putString("messageKey", "m")
                .putString("applicationIdKey", "app")
                .build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), attempt, Runnable::run, null, null, null, null);
        return new RemoteLoggingWorker(RuntimeEnvironment.getApplication(), params).doWork();
    }

    @Test
    public void failuresAreRetriedUntilTheLimit() throws Exception {
        server.enqueue(new MockResponse());
        // The worker input holds no user or employee id, and the next assert expects those fields
        // to be left out rather than sent empty.
        assertEquals(ListenableWorker.Result.success(), runWorker(0, BuildConfig.BACKEND_URL));
        // Values left out (user and employee) are absent from the JSON
        JSONObject json = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertFalse(json.has("employeeId"));
        assertEquals("E", json.getString("eventCode"));

        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(503));
        // Two server errors: attempt 40 is still retried, while attempt 41 gives failure, so the
        // limit falls between them.
        assertEquals(ListenableWorker.Result.retry(), runWorker(40, BuildConfig.BACKEND_URL));
        assertEquals(ListenableWorker.Result.failure(), runWorker(41, BuildConfig.BACKEND_URL));

        server.shutdown();
        // With the server shut down, the connection fails; attempt 3 is retried and attempt 41
        // again gives failure.
        assertEquals(ListenableWorker.Result.retry(), runWorker(3, BuildConfig.BACKEND_URL));
        assertEquals(ListenableWorker.Result.failure(), runWorker(41, BuildConfig.BACKEND_URL));
    }
}
