/*
 * List of notification records that counts unread entries and finds one by notificationid with a
 * linear scan, returning null when there is no match.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.notification;

public class notifications extends data_collection<notification> {

    @Override
    protected notification getNew() { return new notification(); }

    public int TotalUnread(){
        int unreadCount=0;
        for (int i=0;i<size();i++) {
            // A null notificationread marks an entry as unread; any value that is set counts as
            // read.
            if (get(i).notificationread==null){
                unreadCount++;
            }
        }
        return unreadCount;
    }

    public notification getNotificationById(long id){
        for (int i=0;i<size();i++) {
            if (get(i).notificationid==id) return get(i);
        }
        return null;
    }

}
