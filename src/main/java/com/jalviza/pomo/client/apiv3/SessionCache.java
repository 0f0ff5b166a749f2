package com.jalviza.pomo.client.apiv3;

/**
 * Holds the last session and the time it was stored, and counts it as fresh for two seconds after
 * each store. A null session is cached like any other.
 */
class SessionCache {

    private Session session;
    private long timestamp = 0;

    // has a timeout interval
    private static final long CACHE_TIMEOUT_MS = 2000;

    Session getSession() {
        return session;
    }

    void setSession(Session session) {
        this.session = session;
        this.timestamp = System.currentTimeMillis();
    }

    boolean isFresh() {
        long now = System.currentTimeMillis();
        // A session stored at 10000 ms is fresh through 11999 and stale from 12000. A clock set
        // back before the store also counts as stale.
        return now >= this.timestamp && now < this.timestamp + CACHE_TIMEOUT_MS;
    }
}
