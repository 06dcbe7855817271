/*
 * Sorts notifications newest first: the operands are swapped, so a later dateadded compares as
 * smaller and comes earlier.
 */
package uk.co.telmerix.telmerix.core.api.data.compare;

import java.util.Comparator;

import uk.co.telmerix.telmerix.core.api.data.record.notification;

public class notification_comparator implements Comparator<notification> {

    @Override
    public int compare(notification lhs, notification rhs) {
        return rhs.dateadded.compareTo(lhs.dateadded);
    }
}
