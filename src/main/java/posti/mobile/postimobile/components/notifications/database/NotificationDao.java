/*
 * Room data access for the notifications table: a live, time-ordered list for display, a lookup by
 * pushId, and batch insert and delete. Room generates all of these from the annotations.
 */
package posti.mobile.postimobile.components.notifications.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

import posti.mobile.postimobile.components.notifications.dialog.Notification;

@Dao
public interface NotificationDao {

    /**
     * Oldest first; the LiveData updates after every change to the table.
     */
    @Query("SELECT * FROM notifications ORDER BY time")
    LiveData<List<Notification>> getAll();

    /**
     * Returns a plain list rather than LiveData, so it runs synchronously; several rows may share
     * one pushId.
     */
    @Query("SELECT * FROM notifications WHERE pushId = :pushId")
    List<Notification> getByPushId(String pushId);

    /**
     * A notification the backend sends again (same id) replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Notification... notifications);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Notification> notifications);

    /**
     * Rows are matched by primary key; entries not in the table are ignored.
     */
    @Delete
    void delete(List<Notification> notifications);
}
