/*
 * Pairs a document type id with its name read from JSON. The id field has the same name as the
 * type id field on toolbox_talk.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class toolbox_talk_type extends data_record {

    public long   onlinedocumenttypeid;
    public String onlinedocumenttype;

   @Override
   public boolean ReadFromJSON(JSONObject jsonObject) {
       onlinedocumenttypeid = GetNamedInteger(jsonObject, "onlinedocumenttypeid");
       onlinedocumenttype = GetNamedString(jsonObject, "onlinedocumenttype");
       return true;
   }

}
