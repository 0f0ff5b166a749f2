/*
 * Adapts NotificationModule.provideAppExecutors to the Factory interface through one shared,
 * stateless INSTANCE. Every get() calls the module again, which creates a new AppExecutorsImpl,
 * and a null result throws a NullPointerException; the single shared instance comes from the
 * DoubleCheck wrapper DaggerAppComponent puts around this factory.
 */
package posti.mobile.postimobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import posti.mobile.postimobile.utils.AppExecutors;

public final class NotificationModule_ProvideAppExecutorsFactory implements Factory<AppExecutors> {

    private static final NotificationModule_ProvideAppExecutorsFactory INSTANCE =
            new NotificationModule_ProvideAppExecutorsFactory();

    public static NotificationModule_ProvideAppExecutorsFactory create() {
        return INSTANCE;
    }

    public static AppExecutors provideInstance() {
        return proxyProvideAppExecutors();
    }

    public static AppExecutors proxyProvideAppExecutors() {
        return Preconditions.checkNotNull(
                NotificationModule.provideAppExecutors(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AppExecutors get() {
        return provideInstance();
    }
}
