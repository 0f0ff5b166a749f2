/*
 * Plays the backend's config endpoint for tests on the backend's port. Until serve() is called,
 * every request gets a 404. After that, every request gets the given list. Call start() first,
 * then serve() for each list, and shutdown() at the end.
 */
package posti.mobile.postimobile.byod;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.IOException;
import java.net.URI;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.models.RemoteConfig;

/**
 * The config server on the backend port: answers 404 (keep the bundled list) until serve() gives
 * it an app list, which RemoteConfig then fetches and keeps.
 */
class ConfigServer {
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher reads this field on the server's thread while serve() writes it on the test
     * thread, so it is volatile.
     */
    private volatile String appList;

    void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return appList == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(appList);
            }
        });
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    void serve(String list) throws InterruptedException {
        appList = list;
        Context context = RuntimeEnvironment.getApplication();
        RemoteConfig.update(context);
        // Polls up to 100 times at 50 ms, about five seconds, because RemoteConfig.update saves
        // the fetched list off the calling thread.
        for (int i = 0; i < 100 && !list.equals(RemoteConfig.getApplicationList(context)); i++) {
            Thread.sleep(50);
        }
        assertEquals(list, RemoteConfig.getApplicationList(context));
    }

    void shutdown() throws IOException {
        server.shutdown();
    }
}
