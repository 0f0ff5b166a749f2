/*
 * Implements the repository over the Room DAO, the backend API and the current session. Reads come
 * straight from the DAO's LiveData. Registration takes the user and token from the session, and
 * the notifications the backend answers with are inserted on the disk executor. Dismissal looks up
 * a push id's rows on the disk executor, sends their ids to the backend and deletes them locally
 * within the same task.
 */
package posti.mobile.postimobile.components.notifications.repository;

import android.arch.lifecycle.LiveData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import posti.mobile.postimobile.components.notifications.database.NotificationDao;
import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.dialog.Notification;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;
import posti.mobile.postimobile.components.notifications.util.SessionData;
import posti.mobile.postimobile.utils.AppExecutors;

/**
 * Database work runs on the disk executor; the backend calls return at once.
 */
public class NotificationRepositoryImpl implements NotificationRepository {

    private final NotificationDao dao;
    private final NotificationBackendApi backendApi;
    private final SessionData sessionData;
    private final AppExecutors appExecutors;

    public NotificationRepositoryImpl(NotificationRoomDatabase database,
                                      NotificationBackendApi backendApi,
                                      SessionData sessionData,
                                      AppExecutors appExecutors) {
        // The DAO is fetched once and shared by every call.
        this.dao = database.notificationDao();
        this.backendApi = backendApi;
        this.sessionData = sessionData;
        this.appExecutors = appExecutors;
    }

    @Override
    public LiveData<List<Notification>> getNotifications() {
        return dao.getAll();
    }

    @Override
    public void registerDevice(String deviceId) {
        String userId = sessionData.getUserId();
        String accessToken = sessionData.getAccessToken();
        // Both values are needed, for the request body and the bearer header; with nobody signed
        // in, nothing is sent.
        if (userId == null || accessToken == null) {
            return;
        }
        backendApi.registerDevice(userId, deviceId, accessToken, new NotificationBackendApi.NotificationsHandler() {
            @Override
            public void onNotifications(final List<Notification> notifications) {
                // The handler runs on a network thread; the insert is moved to the disk executor
                // so all database writes go through it.
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        dao.insert(notifications);
                    }
                });
            }
        });
    }

    @Override
    public void deregisterDevice(String userId, String deviceId, String accessToken) {
        backendApi.deregisterDevice(userId, deviceId, accessToken);
    }

    @Override
    public void dismissNotifications(final String pushId) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the disk executor, off the caller's thread.
                List<Notification> notifications = dao.getByPushId(pushId);
                if (notifications.isEmpty()) {
                    return;
                }
                Set<Long> ids = new HashSet<>();
                for (Notification notification : notifications) {
                    ids.add(notification.getId());
                }
                // The backend call returns at once, so the local delete below neither waits for
                // its answer nor depends on it; the token is read at this moment, not when
                // dismissal was requested.
                backendApi.dismissNotifications(ids, sessionData.getAccessToken());
                // Deleting the same objects the query returned removes exactly those rows by
                // primary key.
                dao.delete(notifications);
            }
        });
    }
}
