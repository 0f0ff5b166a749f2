/*
 * Adapts NotificationModule.provideNotificationBackendApi to the Factory interface through one
 * shared, stateless INSTANCE. get() and provideInstance both route to
 * proxyProvideNotificationBackendApi, which calls the module and throws a NullPointerException on
 * null. Each call creates a new NotificationBackendApiImpl, so any reuse depends on the
 * DoubleCheck wrapper in DaggerAppComponent.
 */
package posti.mobile.postimobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;

public final class NotificationModule_ProvideNotificationBackendApiFactory
        implements Factory<NotificationBackendApi> {

    private static final NotificationModule_ProvideNotificationBackendApiFactory INSTANCE =
            new NotificationModule_ProvideNotificationBackendApiFactory();

    public static NotificationModule_ProvideNotificationBackendApiFactory create() {
        return INSTANCE;
    }

    public static NotificationBackendApi provideInstance() {
        return proxyProvideNotificationBackendApi();
    }

    /**
     * Static entry point, so an instance can be obtained without the factory object.
     */
    public static NotificationBackendApi proxyProvideNotificationBackendApi() {
        return Preconditions.checkNotNull(
                NotificationModule.provideNotificationBackendApi(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public NotificationBackendApi get() {
        return provideInstance();
    }
}
