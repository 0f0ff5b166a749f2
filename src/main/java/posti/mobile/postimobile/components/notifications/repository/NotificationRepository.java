/*
 * Single entry point for notification data, used by the view models and the messaging service,
 * joining the local store with the backend; reads are observable, and writes return without
 * waiting for disk or network.
 */
package posti.mobile.postimobile.components.notifications.repository;

import android.arch.lifecycle.LiveData;

import java.util.List;

import posti.mobile.postimobile.components.notifications.dialog.Notification;

public interface NotificationRepository {

    /**
     * The stored notifications, oldest first.
     */
    LiveData<List<Notification>> getNotifications();

    /**
     * Registers the device while a user is signed in and stores the notifications the backend
     * answers with; does nothing when nobody is signed in.
     */
    void registerDevice(String deviceId);

    /**
     * Takes its credentials as arguments instead of reading the session, so it can still run after
     * logout has cleared the session.
     */
    void deregisterDevice(String userId, String deviceId, String accessToken);

    /**
     * Dismisses the notifications of this push id at the backend and deletes them; an unknown push
     * id does nothing.
     */
    void dismissNotifications(String pushId);
}
