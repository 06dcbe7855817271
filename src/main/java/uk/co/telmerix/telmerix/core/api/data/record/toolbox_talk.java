/*
 * Holds an online document read from JSON, with its type id, title, content, added and display
 * dates, published flag and adding user's id, and formats its display date.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class toolbox_talk extends data_record {

    public long   onlinedocumentid;
    public int    onlinedocumenttypeid;
    public String documenttitle;
    public String documentcontent;
    public Date   dateadded;
    public Date   displaydate;
    public int    published;
    public int    addedby;

   @Override
   public boolean ReadFromJSON(JSONObject jsonObject) {
       onlinedocumentid= GetNamedInteger(jsonObject, "onlinedocumentid");
       onlinedocumenttypeid= GetNamedInteger(jsonObject, "onlinedocumenttypeid");
       documenttitle= GetNamedString(jsonObject, "documenttitle");
       documentcontent= GetNamedString(jsonObject, "documentcontent");
       dateadded= GetNamedDate(jsonObject, "dateadded");
       displaydate= GetNamedDate(jsonObject, "displaydate");
       published= GetNamedInteger(jsonObject, "published");
       addedby= GetNamedInteger(jsonObject, "addedby");
       return true;
   }

   /**
    * Returns displaydate as dd/MM/yyyy, or null rather than an empty string when no date was read,
    * so the result needs a null check before it is shown.
    */
   public String displaydate_formatted() {
       if (displaydate == null) return null;
       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
       String formattedDate = formatter.format(displaydate);
       return formattedDate;
   }

}
