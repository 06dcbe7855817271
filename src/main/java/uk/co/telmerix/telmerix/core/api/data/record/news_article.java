/*
 * Holds a news item read from JSON and gives pieces for display: a full thumbnail URL, plus the
 * publish day and short month name.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class news_article extends data_record {

    public long   newsitemid;
    public String newstitle;
    public String headpg;
    public String newscontent;
    public String thumbnail;
    public String thumbimageurl;
    public Date   publishdate;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        newsitemid = GetNamedInteger(jsonObject, "newsitemid");
        newstitle = GetNamedString(jsonObject, "newstitle");
        headpg = GetNamedString(jsonObject, "headpg");
        newscontent = GetNamedString(jsonObject, "newscontent");
        thumbnail = GetNamedString(jsonObject, "thumbnail");
        thumbimageurl = GetNamedString(jsonObject, "thumbimageurl");
        publishdate = GetNamedDate(jsonObject, "publishdate");
        return true;
    }

    /**
     * Concatenates the base URL and the file name as they are, with no separator added between
     * them.
     */
    public String FullThumbnailURL() {
        return thumbimageurl + thumbnail;
    }

    public String publishdate_day() {
        if (publishdate == null) return null;
        // Pattern "d" gives the day without zero padding, e.g. 5 rather than 05, and the method
        // returns null if no date was read.
        SimpleDateFormat formatter = new SimpleDateFormat("d");
        String formattedDate = formatter.format(publishdate);
        return formattedDate;
    }

    public String month_name() {
        if (publishdate == null) return null;
        // Takes the full month name in the default locale and keeps its first three characters,
        // e.g. "September" becomes "Sep".
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
        String formattedDate = formatter.format(publishdate);
        return formattedDate.substring(0,3);
    }

}
