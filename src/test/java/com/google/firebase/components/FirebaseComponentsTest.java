/*
 * Tests two component helpers. EventBus holds published events until
 * enablePublishingAndFlushPending and then delivers them in publish order across event types. Lazy
 * runs its factory only once when many threads call get() at the same moment.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FirebaseComponentsTest {

  @Test
  public void eventBusQueuesEventsUntilStartedThenDispatches() {
    List<Object> got = Collections.synchronizedList(new ArrayList<>());
    // Runnable::run makes handlers run on the calling thread, so deliveries appear in got before
    // the next assertion.
    EventBus bus = new EventBus(Runnable::run);
    EventHandler<String> handler = event -> got.add(event.getPayload());
    bus.subscribe(String.class, handler);
    bus.subscribe(Integer.class, event -> got.add(event.getPayload()));

    bus.publish(new Event<>(String.class, "early"));
    bus.publish(new Event<>(Integer.class, 1));
    // Before publishing is enabled, both events are queued and nothing is delivered.
    assertEquals(Collections.emptyList(), got);
    bus.enablePublishingAndFlushPending();
    // The queued String and Integer events arrive in the order they were published.
    assertEquals(Arrays.asList("early", 1), got);

    // Once enabled, publish delivers at once.
    bus.publish(new Event<>(String.class, "later"));
    bus.unsubscribe(String.class, handler);
    bus.publish(new Event<>(String.class, "unheard"));
    // The second flush has nothing queued, and "unheard" was published after its only handler was
    // removed, so the list gains only "later".
    bus.enablePublishingAndFlushPending();
    assertEquals(Arrays.asList("early", 1, "later"), got);
  }

  @Test
  public void lazyProviderCreatesOnceAcrossThreads() throws Exception {
    AtomicInteger created = new AtomicInteger();
    // The latch holds all eight tasks until countDown, so their get() calls start together and
    // contend for the first creation.
    CountDownLatch start = new CountDownLatch(1);
    Lazy<Object> provider = new Lazy<>(() -> {
      created.incrementAndGet();
      return new Object();
    });
    ExecutorService pool = Executors.newFixedThreadPool(8);
    List<Future<Object>> results = new ArrayList<>();
    for (int n = 0; n < 8; n++) {
      results.add(pool.submit(() -> {
        start.await();
        return provider.get();
      }));
    }
    start.countDown();
    for (Future<Object> result : results) {
      // Every thread's result is the same object that a later get() returns.
      assertSame(provider.get(), result.get(5, TimeUnit.SECONDS));
    }
    pool.shutdown();
    // The factory ran exactly once across all nine get() calls.
    assertEquals(1, created.get());
  }
}
