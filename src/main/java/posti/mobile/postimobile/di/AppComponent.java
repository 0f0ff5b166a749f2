/*
 * Root injection graph: it injects App through AndroidInjector and exposes the singleton
 * NotificationRepository to callers that ask for it directly.
 */
package posti.mobile.postimobile.di;

import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;

import javax.inject.Singleton;

import posti.mobile.postimobile.App;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;

@Singleton
@Component(modules = {AndroidInjectionModule.class, AppModule.class})
public interface AppComponent extends AndroidInjector<App> {
    NotificationRepository notificationRepository();
}
