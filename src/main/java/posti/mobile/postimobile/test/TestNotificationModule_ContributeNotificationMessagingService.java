/*
 * Declares a module whose only content is a subcomponent for injecting
 * NotificationMessagingService, with a builder that is seeded with the service.
 */
package posti.mobile.postimobile.test;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;

@Module(subcomponents = TestNotificationModule_ContributeNotificationMessagingService.NotificationMessagingServiceSubcomponent.class)
public abstract class TestNotificationModule_ContributeNotificationMessagingService {
    /**
     * The private constructor blocks instantiation; the class exists for its annotations and
     * nested types.
     */
    private TestNotificationModule_ContributeNotificationMessagingService() {}

    @Subcomponent
    public interface NotificationMessagingServiceSubcomponent
            extends AndroidInjector<NotificationMessagingService> {
        /**
         * The builder follows AndroidInjector.Builder, so the service is seeded before build.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<NotificationMessagingService> {}
    }
}
