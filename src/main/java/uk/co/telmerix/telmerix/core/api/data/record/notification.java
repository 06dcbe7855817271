/*
 * Models a user notification read from JSON, plus its delivery, read and action timestamps, which
 * the Mark methods set locally. ReadFromJSON clears the inherited m_hasChanged flag, and each Mark
 * call that actually changes a timestamp sets it. The flag therefore tells whether the record now
 * differs from what was loaded.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class notification extends data_record {

    public long   notificationid;
    public long   userid;
    public String notificationtype;
    public String notificationtitle;
    public String notificationlink;
    public String notificationmessage;
    public Date   dateadded;
    public Date   notificationdelivered;
    public Date   notificationread;
    public Date   notificationactioned;

   @Override
   public boolean ReadFromJSON(JSONObject jsonObject) {
       notificationid =GetNamedInteger(jsonObject, "notificationid");
       userid =GetNamedInteger(jsonObject, "userid");
       notificationtype =GetNamedString(jsonObject, "notificationtype");
       notificationtitle =GetNamedString(jsonObject, "notificationtitle");
       notificationlink =GetNamedString(jsonObject, "notificationlink");
       notificationmessage =GetNamedString(jsonObject, "notificationmessage");
       dateadded =GetNamedDate(jsonObject, "dateadded");
       notificationdelivered =GetNamedDate(jsonObject, "notificationdelivered");
       notificationread =GetNamedDate(jsonObject, "notificationread");
       notificationactioned =GetNamedDate(jsonObject, "notificationactioned");
       // Cleared after loading so that a freshly parsed record counts as unchanged.
       m_hasChanged = false;
       return true;
   }

   /**
    * Falls back to notificationtype when the title is null or empty.
    */
   public String getNotificationTitle() {
        if (notificationtitle == null || notificationtitle.isEmpty() )
           return notificationtype;
        return notificationtitle;
    }

   public String dateadded_formatted() {
       if (dateadded == null) return null;
       // The pattern embeds a newline, putting the date on one line and the HH:mm time on the
       // next.
       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy\nHH:mm");
       String formattedDate = formatter.format(dateadded);
       return formattedDate;
   }

   /**
    * Stamps the current time only if the notification is not already read. Repeat calls keep the
    * first time and leave the flag alone.
    */
   public void MarkRead() {
       if (notificationread == null) {
           Calendar calendar = Calendar.getInstance();
           notificationread = calendar.getTime();
           m_hasChanged = true;
       }
    }

   /**
    * Clears the read time, and sets the flag only when there was a time to clear.
    */
   public void MarkUnRead() {
       if (notificationread != null) {
           notificationread = null;
           m_hasChanged = true;
       }
   }

    public void MarkDelivered() {
        if (notificationdelivered == null) {
            Calendar calendar = Calendar.getInstance();
            notificationdelivered = calendar.getTime();
            m_hasChanged = true;
        }
    }

    public void MarkActioned() {
        if (notificationactioned == null) {
            Calendar calendar = Calendar.getInstance();
            notificationactioned = calendar.getTime();
            m_hasChanged = true;
        }
    }


}
