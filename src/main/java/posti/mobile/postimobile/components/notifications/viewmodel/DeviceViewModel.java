/*
 * Keeps the credentials that deregistration needs across a logout: prepareForDeregister takes a
 * snapshot of the user id, access token and device token, and deregister later sends them to the
 * repository. The two must be called in that order, with logout in between; the snapshot lives in
 * fields for the view model's lifetime.
 */
package posti.mobile.postimobile.components.notifications.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import javax.inject.Inject;

import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;
import posti.mobile.postimobile.components.notifications.util.SessionData;

public class DeviceViewModel extends AndroidViewModel {

    private final NotificationRepository repository;
    private final SessionData sessionData;

    /**
     * Null until prepareForDeregister runs; each later call overwrites all three.
     */
    private String userId;
    private String accessToken;
    private String deviceId;

    @Inject
    public DeviceViewModel(Application application, NotificationRepository repository, SessionData sessionData) {
        super(application);
        this.repository = repository;
        this.sessionData = sessionData;
    }

    /**
     * Keeps the user, the access token and the device token, which logout clears before
     * deregister runs.
     */
    public void prepareForDeregister() {
        userId = sessionData.getUserId();
        accessToken = sessionData.getAccessToken();
        // Read from the messaging service's preferences, so it is null until a token has been
        // received.
        deviceId = NotificationMessagingService.getDeviceToken(getApplication());
    }

    /**
     * Deregisters the device for the user kept by prepareForDeregister; does nothing when nobody
     * was signed in or the device has no token.
     */
    public void deregister() {
        if (userId == null || accessToken == null || deviceId == null) {
            return;
        }
        // The snapshot is kept after the call, so calling deregister twice sends the request
        // twice.
        repository.deregisterDevice(userId, deviceId, accessToken);
    }
}
