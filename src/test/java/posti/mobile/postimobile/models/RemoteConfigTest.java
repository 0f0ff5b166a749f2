/*
 * Checks RemoteConfig's fetch of the app list from a MockWebServer on the backend port, together
 * with ExtraApplicationsUpdatedEvent, which this class receives through EventBus and counts. One
 * test follows a fetched list into a launcher that is already open. The other shows that only a
 * successful, changed answer is saved and announced. Responses are queued in request order, so
 * each update() consumes the next one.
 */
package posti.mobile.postimobile.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger events = new AtomicInteger();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(URI.create(BuildConfig.BACKEND_URL).getPort());
        // Registering this instance lets the @Subscribe method below count every announcement for
        // the test's whole run.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onApplicationsUpdated(ExtraApplicationsUpdatedEvent event) {
        events.incrementAndGet();
    }

    private static String title(ListView list, int position) {
        return ((PomoApplication) list.getAdapter().getItem(position)).title;
    }

    /** Waits for the announcements, which go out on the main thread. */
    private void awaitEvents(int count) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about five seconds, idling the main looper each round because
        // events are posted there.
        for (int i = 0; i < 50 && events.get() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, events.get());
    }

    @Test
    public void listsFetchedAtLauncherStartAndLaterReachTheOpenLauncher() throws Exception {
        // Queued before the launcher starts, so this is the answer to the fetch that the start
        // makes.
        server.enqueue(new MockResponse()
                .setBody("fresh_url=https://fresh.example/\nfresh_description=Fresh\nfresh_visible-without-login=true"));
        // Stopping after start lets the list be read while the fetch is still running, before
        // resume.
        ActivityController<MainLauncherActivity> controller =
                Robolectric.buildActivity(MainLauncherActivity.class).create().start();
        ListView list = controller.get().findViewById(R.id.content_container);
        // Signed out: the login button, then the bundled list's app visible without login.
        assertEquals("Camera", title(list, 1));

        // The fetch that the start made ends after the list is built, before onResume.
        for (int i = 0; i < 50 && !RemoteConfig.getApplicationList(context).contains("fresh"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        // Resuming after the new list is saved lets the launcher pick up the fetch's announcement
        // and rebuild its list.
        controller.postCreate(null).resume().visible();
        awaitEvents(1);
        assertEquals("Fresh", title(list, 1));

        server.enqueue(new MockResponse()
                .setBody("later_url=https://later.example/\nlater_description=Later\nlater_visible-without-login=true"));
        RemoteConfig.update(controller.get());
        awaitEvents(2);

        // Two rows: the login button and "Later"; the new list replaced "Fresh" instead of being
        // added to it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Later", title(list, 1));
        controller.pause().stop().destroy();
    }

    @Test
    public void updateSavesAndAnnouncesOnlyAChangedList() throws Exception {
        String bundled = RemoteConfig.getApplicationList(context);
        assertTrue(bundled.contains("camera_intent="));
        String changed = "x_url=https://x.example/";
        // An answer equal to the bundled list counts as no change, so it is neither saved again
        // nor announced.
        server.enqueue(new MockResponse().setBody(bundled));
        server.enqueue(new MockResponse().setBody(changed));
        // A 500 answer is ignored even though its body is a valid list, so the saved list stays at
        // "changed".
        server.enqueue(new MockResponse().setResponseCode(500).setBody("y_url=https://y.example/"));

        for (int i = 0; i < 3; i++) {
            RemoteConfig.update(context);
            // Waiting for the request and then sleeping lets each update finish before the next
            // one consumes the following queued answer.
            server.takeRequest(5, TimeUnit.SECONDS);
            Thread.sleep(300);
        }

        // Exactly one announcement across the three updates, for the changed list only.
        awaitEvents(1);
        assertEquals(changed, RemoteConfig.getApplicationList(context));
    }
}
