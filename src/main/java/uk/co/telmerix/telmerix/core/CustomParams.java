/*
 * Turns the key/value payload of a push notification into typed fields. The payload can come as a
 * string map or an Android Bundle. Both constructors walk every key, fill the matching field and
 * ignore unknown keys. They then copy NotificationLink into one of three target IDs, chosen by
 * NotificationType. The no-argument constructor leaves every field at its default.
 */
package uk.co.telmerix.telmerix.core;

import android.os.Bundle;

import java.util.Map;

public class CustomParams {
    /**
     * Target IDs stay 0 unless NotificationLink is nonzero and NotificationType matches their case
     * below.
     */
    public long ToolboxTalk_OnlineDocumentID = 0;
    public long NewsArticle_NewsItemID = 0;
    public long Holidays_HolidayID = 0;

    public long NotificationID = 0;
    public long NotificationLink = 0;
    public String NotificationType;
    public String Launch;
    public long UnreadTotal = 0;
    /**
     * Becomes true only when the payload has a notificationid or an unreadtotal key; other keys
     * never set it.
     */
    public boolean ValidNotification = false;

    public CustomParams() {

    }

    /**
     * Keys must match exactly in lower case. Numeric values are parsed with new Long, so a
     * non-numeric string throws NumberFormatException and aborts construction.
     */
    public CustomParams(Map<String,String> parameters) {
        for (String key : parameters.keySet()) {
            String value = parameters.get(key);
            switch(key) {
                case "notificationid":
                    this.NotificationID = new Long(value);
                    this.ValidNotification = true;
                    break;
                case "notificationlink":
                    this.NotificationLink = new Long(value);
                    break;
                case "launch":
                    this.Launch = value;
                    break;
                case "notificationtype":
                    this.NotificationType = value;
                    break;
                case "unreadtotal":
                    this.UnreadTotal = new Long(value);
                    this.ValidNotification = true;
                    break;
            }
        }

        // A nonzero link needs a notificationtype entry, since compareTo is called on it. Example:
        // notificationlink "42" with type "News Article" sets NewsArticle_NewsItemID to 42, while
        // an unmatched type leaves all three IDs at 0.
        if(this.NotificationLink != 0) {
            if (this.NotificationType.compareTo("Holiday Approved") == 0) {
                this.Holidays_HolidayID = this.NotificationLink;
            } else if (this.NotificationType.compareTo("Holiday Response") == 0) {
                this.Holidays_HolidayID = this.NotificationLink;
            } else if (this.NotificationType.compareTo("News Article") == 0) {
                this.NewsArticle_NewsItemID = this.NotificationLink;
            } else if (this.NotificationType.compareTo("Toolbox Talks") == 0) {
                this.ToolboxTalk_OnlineDocumentID = this.NotificationLink;
            }
        }
    }
    /**
     * Same mapping as the map constructor, but each numeric entry may arrive as a Long or a
     * String; any other type fails the String cast with ClassCastException.
     */
    public CustomParams(Bundle parameters) {
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            switch(key) {
                case "notificationid":
                    if (value instanceof Long)
                        this.NotificationID = (Long) value;
                    else
                        this.NotificationID = new Long((String)value);

                    this.ValidNotification = true;
                    break;
                case "notificationlink":
                    if (value instanceof Long)
                        this.NotificationLink = (Long)value;
                    else
                        this.NotificationLink = new Long((String)value);
                    break;
                case "launch":
                    this.Launch = (String) value;
                    break;
                case "notificationtype":
                    this.NotificationType = (String) value;
                    break;
                case "unreadtotal":
                    if (value instanceof Long)
                        this.UnreadTotal = (Long)value;
                    else
                        this.UnreadTotal = new Long((String)value);
                    this.ValidNotification = true;
                    break;
            }
        }

        // The mapping is identical to the map constructor's, so any change to the type names must
        // be made in both.
        if(this.NotificationLink != 0) {
            if (this.NotificationType.compareTo("Holiday Approved") == 0) {
                this.Holidays_HolidayID = this.NotificationLink;
            } else if (this.NotificationType.compareTo("Holiday Response") == 0) {
                this.Holidays_HolidayID = this.NotificationLink;
            } else if (this.NotificationType.compareTo("News Article") == 0) {
                this.NewsArticle_NewsItemID = this.NotificationLink;
            } else if (this.NotificationType.compareTo("Toolbox Talks") == 0) {
                this.ToolboxTalk_OnlineDocumentID = this.NotificationLink;
            }
        }
    }

}
