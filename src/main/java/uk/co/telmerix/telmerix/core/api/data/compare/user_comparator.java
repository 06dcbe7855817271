/*
 * Orders users by lastname alone with String.compareTo; users with the same surname compare as
 * equal.
 */
package uk.co.telmerix.telmerix.core.api.data.compare;

import java.util.Comparator;

import uk.co.telmerix.telmerix.core.api.data.record.user;

public class user_comparator implements Comparator<user> {

    @Override
    public int compare(user lhs, user rhs) {
        return lhs.lastname.compareTo(rhs.lastname);
    }
}
