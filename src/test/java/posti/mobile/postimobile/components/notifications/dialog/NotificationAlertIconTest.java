/*
 * Checks how a count maps to a badge drawable: 0 gives resource id 0, which means no badge; counts
 * 1 to 9 each have their own drawable; and 10 gets the shared nine-plus drawable.
 */
package posti.mobile.postimobile.components.notifications.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import posti.mobile.postimobile.R;

public class NotificationAlertIconTest {

    private static int icon(int count) {
        return new NotificationAlertIcon(count).getNofificationIconResourceId();
    }

    @Test
    public void eachCountUpToNineHasItsBadgeAndMoreShareOne() {
        assertEquals(0, icon(0));
        assertEquals(R.drawable.notification_badge_1, icon(1));
        assertEquals(R.drawable.notification_badge_9, icon(9));
        assertEquals(R.drawable.notification_badge_9_plus, icon(10));
    }
}
