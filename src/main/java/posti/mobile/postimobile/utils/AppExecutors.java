package posti.mobile.postimobile.utils;

import java.util.concurrent.Executor;

/**
 * Executors for work that must stay off the main thread.
 */
public interface AppExecutors {

    /**
     * One thread, so database work runs in the order it was given.
     */
    Executor diskIO();
}
