/*
 * Checks that groupByPushId keeps each group in list order and orders the keys by each push id's
 * first appearance.
 */
package posti.mobile.postimobile.components.notifications.viewmodel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import posti.mobile.postimobile.components.notifications.dialog.Notification;

public class NotificationsViewModelTest {

    @Test
    public void notificationsAreGroupedByPushIdInTheirOrder() {
        Notification a1 = new Notification(1, "a", "t", "m", 1);
        Notification b2 = new Notification(2, "b", "t", "m", 2);
        Notification a3 = new Notification(3, "a", "t", "m", 3);

        Map<String, List<Notification>> grouped = NotificationsViewModel.groupByPushId(Arrays.asList(a1, b2, a3));

        // Keys come out as "a" then "b" because "a" appears first, at a1, even though a3 comes
        // after b2.
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(grouped.keySet().toArray()));
        assertEquals(Arrays.asList(a1, a3), grouped.get("a"));
        assertEquals(Arrays.asList(b2), grouped.get("b"));
    }
}
