/*
 * Declares singleton bindings for the notification stack. These are an in-memory Room database
 * built on the Application, a backend API, fixed session data and executors. The repository
 * binding combines these four, so it is the consumer that decides the order in which the others
 * are needed.
 */
package posti.mobile.postimobile.test;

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
import posti.mobile.postimobile.utils.AppExecutors;
import posti.mobile.postimobile.utils.AppExecutorsImpl;

@Module
public abstract class TestNotificationModule {

    @Provides
    @Singleton
    static NotificationRoomDatabase provideNotificationRoomDatabase(Application application) {
        // The in-memory database holds its data only in the process, so each component starts with
        // empty tables.
        return Room.inMemoryDatabaseBuilder(application, NotificationRoomDatabase.class).build();
    }

    @Provides
    @Singleton
    static NotificationBackendApi provideNotificationBackendApi() {
        // This binding returns the real NotificationBackendApiImpl, not
        // NotificationBackendApiMock.
        return new NotificationBackendApiImpl();
    }

    @Provides
    @Singleton
    static NotificationRepository provideNotificationRepository(
            NotificationRoomDatabase database,
            NotificationBackendApi networkApi,
            SessionData sessionData,
            AppExecutors appExecutors) {

        // Singleton scope means the component builds this once and reuses it.
        return new NotificationRepositoryImpl(database, networkApi, sessionData, appExecutors);
    }

    @Provides
    @Singleton
    static SessionData provideSessionData() {
        // Session data always carries the fixed values from SessionDataMock.
        return new SessionDataMock();
    }

    @Provides
    @Singleton
    static AppExecutors provideAppExecutors() {
        return new AppExecutorsImpl();
    }

}
