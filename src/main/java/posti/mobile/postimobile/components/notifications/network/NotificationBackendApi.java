/*
 * Contract for the three backend calls the notification feature makes: register a device,
 * deregister it, and dismiss notifications by id, each authorized with the user's access token.
 */
package posti.mobile.postimobile.components.notifications.network;

import java.util.List;
import java.util.Set;

import posti.mobile.postimobile.components.notifications.dialog.Notification;

/**
 * The notification backend. The calls return at once; their answers arrive later.
 */
public interface NotificationBackendApi {

    /**
     * Registers the device for the user's push notifications. The handler receives the user's
     * pending notifications that the backend answers with; it is not called when the call fails.
     */
    void registerDevice(String userId, String deviceId, String accessToken, NotificationsHandler asyncHandler);

    /**
     * Nothing comes back to the caller; a failure cannot be observed from here.
     */
    void deregisterDevice(String userId, String deviceId, String accessToken);

    /**
     * The ids are the backend's Notification ids, not push ids.
     */
    void dismissNotifications(Set<Long> notificationIds, String accessToken);

    interface NotificationsHandler {
        /**
         * Called on a network thread.
         */
        void onNotifications(List<Notification> notifications);
    }
}
