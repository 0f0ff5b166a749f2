/*
 * Firebase messaging service with two jobs: turn each data message into a Notification and insert
 * it on the disk executor, and save every new registration token in private preferences, then
 * register it with the backend through the repository. Its dependencies are injected in onCreate,
 * before either callback can use them. The static getDeviceToken lets other components read the
 * saved token without a running service.
 */
package posti.mobile.postimobile.components.notifications.service;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalviza.pomo.client.util.Logger;

import dagger.android.AndroidInjection;

import java.util.Map;

import javax.inject.Inject;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.dialog.Notification;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.utils.AppExecutors;

/**
 * Stores the push notifications that arrive and registers the device token with the backend. The
 * message data holds "id", "pushId", "title", "message" and "time" (epoch ms).
 */
public class NotificationMessagingService extends FirebaseMessagingService {

    /**
     * Private preferences file shared by onNewToken, which writes the token, and getDeviceToken,
     * which reads it.
     */
    private static final String PREFS_FILENAME = "notification-prefs";
    private static final String PREFS_KEY_DEVICE_TOKEN = "device-token";

    @Inject
    NotificationRoomDatabase notificationRoomDatabase;

    @Inject
    NotificationRepository notificationRepository;

    @Inject
    AppExecutors appExecutors;

    /**
     * The last token the device received, or null before the first one.
     */
    public static String getDeviceToken(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)
                .getString(PREFS_KEY_DEVICE_TOKEN, null);
    }

    @Override
    public void onCreate() {
        // Injected first, so the fields are set before any callback reads them.
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        final Notification notification;
        try {
            // A missing id or time makes parseLong(null) throw NumberFormatException, so the
            // message is dropped instead of stored; a missing pushId, title or message is stored
            // as null.
            notification = new Notification(
                    Long.parseLong(data.get("id")),
                    data.get("pushId"),
                    data.get("title"),
                    data.get("message"),
                    Long.parseLong(data.get("time")));
        } catch (NumberFormatException e) {
            Logger.e("Push message without id or time dropped", e);
            return;
        }

        // Inserted through the DAO directly, not through the repository; observers of the
        // repository's LiveData see the new row once the insert commits.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                notificationRoomDatabase.notificationDao().insert(notification);
            }
        });
    }

    /**
     * Keeps the token for deregistration and registers it while a user is signed in.
     */
    @Override
    public void onNewToken(String token) {
        // The token is saved before registration, so getDeviceToken already returns it for a later
        // deregister, even while nobody is signed in.
        getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)
                .edit()
                .putString(PREFS_KEY_DEVICE_TOKEN, token)
                .apply();
        // Does nothing while signed out.
        notificationRepository.registerDevice(token);
    }
}
