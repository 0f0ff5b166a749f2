/*
 * Exposes the stored notifications grouped by push id and forwards dismissal to the repository.
 * The groups come from the repository's LiveData through Transformations.map, so every database
 * change regroups the whole list.
 */
package posti.mobile.postimobile.components.notifications.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import posti.mobile.postimobile.components.notifications.dialog.Notification;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;

public class NotificationsViewModel extends AndroidViewModel {

    private final NotificationRepository repository;
    /**
     * Created once in the constructor; every observer shares this mapped LiveData.
     */
    private final LiveData<Map<String, List<Notification>>> notifications;

    @Inject
    public NotificationsViewModel(Application application, NotificationRepository repository) {
        super(application);
        this.repository = repository;
        // The mapping function runs on the main thread each time the source list changes.
        this.notifications = Transformations.map(repository.getNotifications(),
                new Function<List<Notification>, Map<String, List<Notification>>>() {
                    @Override
                    public Map<String, List<Notification>> apply(List<Notification> input) {
                        return groupByPushId(input);
                    }
                });
    }

    /**
     * Push id to its notifications, oldest first; only push ids with notifications have an entry.
     * The value is set only while the LiveData is observed.
     */
    public LiveData<Map<String, List<Notification>>> getNotifications() {
        return notifications;
    }

    /**
     * Dismisses the push id's notifications at the backend and deletes them from the database.
     */
    public void dismissNotifications(String pushId) {
        repository.dismissNotifications(pushId);
    }

    static Map<String, List<Notification>> groupByPushId(List<Notification> notifications) {
        // LinkedHashMap keeps push ids in the order of their first notification, and each group
        // keeps the input order. Example: [a1, b1, a2] gives {a: [a1, a2], b: [b1]}.
        Map<String, List<Notification>> grouped = new LinkedHashMap<>();
        for (Notification notification : notifications) {
            List<Notification> group = grouped.get(notification.getPushId());
            // First notification of a push id: create its group and put it in the map before
            // adding to it.
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(notification.getPushId(), group);
            }
            group.add(notification);
        }
        return grouped;
    }
}
