/*
 * Registers a subcomponent whose builder makes the injector for NotificationMessagingService.
 * DaggerAppComponent maps that service class to this builder in its service dispatching injector,
 * and the resulting injector fills the service's database, repository and executors fields.
 */
package posti.mobile.postimobile.di;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;

/*
Declares the subcomponent used to inject NotificationMessagingService.
 */

@Module(subcomponents = NotificationModule_ContributeNotificationMessagingService.NotificationMessagingServiceSubcomponent.class)
public abstract class NotificationModule_ContributeNotificationMessagingService {

    @Subcomponent
    public interface NotificationMessagingServiceSubcomponent extends AndroidInjector<NotificationMessagingService> {
        @Subcomponent.Builder
        public abstract class Builder extends AndroidInjector.Builder<NotificationMessagingService> {
        }
    }

    /**
     * Private, since the class only carries declarations.
     */
    private NotificationModule_ContributeNotificationMessagingService() {
    }
}
