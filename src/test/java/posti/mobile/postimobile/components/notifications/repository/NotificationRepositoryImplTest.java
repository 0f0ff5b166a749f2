/*
 * Checks that NotificationRepositoryImpl sends no dismiss and deletes nothing when the push id has
 * no stored notifications. It uses an in-memory Room database holding one "mail" notification, and
 * a backend mock that records every dismiss set it receives.
 */
package posti.mobile.postimobile.components.notifications.repository;

import static org.junit.Assert.assertEquals;

import android.arch.persistence.room.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.dialog.Notification;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;
import posti.mobile.postimobile.test.NotificationBackendApiMock;
import posti.mobile.postimobile.test.SessionDataMock;

@RunWith(RobolectricTestRunner.class)
public class NotificationRepositoryImplTest {

    @Test
    public void dismissOfAnUnknownPushIdSendsNothingAndKeepsTheStoredOnes() {
        // Main-thread queries are allowed because the repository's work runs on the test thread
        // here.
        NotificationRoomDatabase database = Room
                .inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), NotificationRoomDatabase.class)
                .allowMainThreadQueries()
                .build();
        database.notificationDao().insert(new Notification(1, "mail", "t", "m", 1));
        final List<Set<Long>> dismissed = new ArrayList<>();
        NotificationBackendApi backendApi = new NotificationBackendApiMock() {
            @Override
            public void dismissNotifications(Set<Long> notificationIds, String accessToken) {
                dismissed.add(notificationIds);
            }
        };
        NotificationRepository repository =
                new NotificationRepositoryImpl(database, backendApi, new SessionDataMock(), () -> Runnable::run);

        repository.dismissNotifications("unknown");

        // No dismiss call at all, not even one with an empty set.
        assertEquals(0, dismissed.size());
        assertEquals(1, database.notificationDao().getByPushId("mail").size());
        database.close();
    }
}
