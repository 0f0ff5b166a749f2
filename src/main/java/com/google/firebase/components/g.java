package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class g implements Publisher, Subscriber {

  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();

  // Holds events published before a() is called; null once they have been delivered.
  @GuardedBy("this")
  private Queue<Event<?>> b = new ArrayDeque<>();

  private final Executor c;

  g(Executor c) {
    this.c = c;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
    Map<EventHandler<Object>, Executor> map;
    map = this.a.get(event.getType());
    return map == null ? Collections.emptySet() : map.entrySet();
  }

  // Delivers the queued events; later events are dispatched directly.
  final void a() {
    Queue<Event<?>> queue = null;
    synchronized (this) {
      if (this.b != null) {
        queue = this.b;
        this.b = null;
      }
    }
    if (queue != null) {
      for (Event<?> event : queue) {
        publish(event);
      }
    }
  }

  @Override // com.google.firebase.events.Publisher
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (this.b != null) {
        this.b.add(event);
        return;
      }
    }
    for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  @Override // com.google.firebase.events.Subscriber
  public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
    subscribe(cls, this.c, eventHandler);
  }

  @Override // com.google.firebase.events.Subscriber
  public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
    Preconditions.checkNotNull(cls);
    Preconditions.checkNotNull(eventHandler);
    Preconditions.checkNotNull(executor);
    if (!this.a.containsKey(cls)) {
      this.a.put(cls, new ConcurrentHashMap<>());
    }
    this.a.get(cls).put((EventHandler<Object>) eventHandler, executor);
  }

  @Override // com.google.firebase.events.Subscriber
  public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
    Preconditions.checkNotNull(cls);
    Preconditions.checkNotNull(eventHandler);
    if (this.a.containsKey(cls)) {
      ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.a.get(cls);
      concurrentHashMap.remove(eventHandler);
      if (concurrentHashMap.isEmpty()) {
        this.a.remove(cls);
      }
    }
  }
}
