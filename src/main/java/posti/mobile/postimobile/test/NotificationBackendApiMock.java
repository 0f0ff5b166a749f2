/*
 * Implements NotificationBackendApi with methods that do nothing. Registration never invokes
 * asyncHandler, and deregistering or dismissing notifications sends nothing anywhere.
 */
package posti.mobile.postimobile.test;

import java.util.Set;

import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;

public class NotificationBackendApiMock implements NotificationBackendApi {
    @Override
    public void registerDevice(String userId, String deviceId, String accessToken, NotificationsHandler asyncHandler) {

    }

    @Override
    public void deregisterDevice(String userId, String deviceId, String accessToken) {

    }

    @Override
    public void dismissNotifications(Set<Long> notificationIds, String accessToken) {

    }
}
