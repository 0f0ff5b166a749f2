/*
 * Declares how the notification stack is built as app-wide singletons: a Room database named
 * "notifications", a backend API client, session data, executors, and a repository that combines
 * those four. Every method is static, so the module is never instantiated. DaggerAppComponent
 * wraps each binding in DoubleCheck, so each object is built once per component, and the
 * repository gets the same instances that are injected elsewhere, such as the database given to
 * the messaging service.
 */
package posti.mobile.postimobile.di;

import android.app.Application;
import android.arch.persistence.room.Room;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApiImpl;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepositoryImpl;
import posti.mobile.postimobile.components.notifications.util.SessionData;
import posti.mobile.postimobile.components.notifications.util.SessionDataImpl;
import posti.mobile.postimobile.utils.AppExecutors;
import posti.mobile.postimobile.utils.AppExecutorsImpl;

@Module
abstract public class NotificationModule {

    @Provides
    @Singleton
    static NotificationRoomDatabase provideNotificationRoomDatabase(Application application) {
        // With fallbackToDestructiveMigration, a stored schema version without a registered
        // migration makes Room drop and recreate the tables, losing stored notifications instead
        // of failing to open.
        return Room.databaseBuilder(application,
                NotificationRoomDatabase.class, "notifications")
                .fallbackToDestructiveMigration()
                .build();
    }

    @Provides
    @Singleton
    static NotificationBackendApi provideNotificationBackendApi() {
        return new NotificationBackendApiImpl();
    }

    @Provides
    @Singleton
    static NotificationRepository provideNotificationRepository(NotificationRoomDatabase database,
                                                                NotificationBackendApi backendApi,
                                                                SessionData sessionData,
                                                                AppExecutors appExecutors) {
        // The four arguments are the singleton instances from the methods below and above, not new
        // copies.
        return new NotificationRepositoryImpl(database, backendApi, sessionData, appExecutors);
    }

    @Provides
    @Singleton
    static SessionData provideSessionData() {
        return new SessionDataImpl();
    }

    @Provides
    @Singleton
    static AppExecutors provideAppExecutors() {
        return new AppExecutorsImpl();
    }

}
