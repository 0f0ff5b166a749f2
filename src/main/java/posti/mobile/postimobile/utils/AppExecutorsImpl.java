/*
 * Backs AppExecutors.diskIO with one single-thread executor, which every caller of the same
 * instance shares.
 */
package posti.mobile.postimobile.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutorsImpl implements AppExecutors {

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    @Override
    public Executor diskIO() {
        return diskIO;
    }
}
