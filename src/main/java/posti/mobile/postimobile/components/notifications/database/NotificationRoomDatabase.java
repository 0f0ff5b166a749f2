/*
 * Room database with one table of Notification rows at schema version 1; the repository and the
 * messaging service reach that table only through notificationDao.
 */
package posti.mobile.postimobile.components.notifications.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import posti.mobile.postimobile.components.notifications.dialog.Notification;

/**
 * Built by NotificationModule; Room's annotation processor generates NotificationRoomDatabase_Impl.
 */
@Database(entities = {Notification.class}, version = 1, exportSchema = false)
public abstract class NotificationRoomDatabase extends RoomDatabase {

    public abstract NotificationDao notificationDao();
}
