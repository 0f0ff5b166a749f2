/*
 * Maps a notification count to a badge drawable resource id for a caller that shows how many
 * notifications are waiting.
 */
package posti.mobile.postimobile.components.notifications.dialog;

import posti.mobile.postimobile.R;

/**
 * The badge drawable for a count of notifications: one badge for each count from 1 to 9 and one
 * for more than 9.
 */
public class NotificationAlertIcon {

    /**
     * Index i holds the badge for count i + 1, so the array length, 9, is also the largest count
     * with a badge of its own.
     */
    private static final int[] BADGES = {
            R.drawable.notification_badge_1,
            R.drawable.notification_badge_2,
            R.drawable.notification_badge_3,
            R.drawable.notification_badge_4,
            R.drawable.notification_badge_5,
            R.drawable.notification_badge_6,
            R.drawable.notification_badge_7,
            R.drawable.notification_badge_8,
            R.drawable.notification_badge_9
    };

    private final int value;

    public NotificationAlertIcon(int value) {
        this.value = value;
    }

    /**
     * 0, which stands for no drawable, for a count below 1.
     */
    public int getNofificationIconResourceId() {
        if (value < 1) {
            return 0;
        }
        // Any count past the array's length shares the 9-plus badge. Example: 12 returns
        // notification_badge_9_plus.
        if (value > BADGES.length) {
            return R.drawable.notification_badge_9_plus;
        }
        // Example: value 3 returns BADGES[2], which is notification_badge_3.
        return BADGES[value - 1];
    }
}
