/*
 * Immutable value for one notification, used in three ways: as a row of the notifications table,
 * as the object parsed from a backend answer or push message, and as a serialized argument of the
 * dialog. Every field is final and set once by the constructor.
 */
package posti.mobile.postimobile.components.notifications.dialog;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * A push notification for the app with the same push id. The id is the backend's, which dismiss
 * sends back. Serializable so NotificationDialogFragment can keep its list in its arguments.
 */
@Entity(tableName = "notifications")
public class Notification implements Serializable {

    /**
     * The backend's id is the primary key, so a push message and a register answer that carry the
     * same id name the same row.
     */
    @PrimaryKey
    private final long id;

    /**
     * Groups notifications per application in NotificationsViewModel and selects the rows that
     * dismissNotifications removes.
     */
    private final String pushId;

    private final String title;

    private final String message;

    /**
     * Epoch milliseconds.
     */
    private final long time;

    public Notification(long id, String pushId, String title, String message, long time) {
        this.id = id;
        this.pushId = pushId;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public String getPushId() {
        return pushId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
