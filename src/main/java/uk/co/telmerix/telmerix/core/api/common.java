/*
 * Wraps the app's web API in typed calls: each method builds a path on the main API (or, for push
 * registration and unread counts, the notification API) and passes it to the request helpers on
 * app.Common. It then turns the JSON reply into the record or collection types, hands the app to
 * them through setApp, and sorts some lists. Reads generally report any network, API or parse
 * failure as null, and writes report it as false. GetNewsArticle, GetUserByUsername,
 * AddHoliday_User, AddWhereabouts_User and UpdateWhereabouts let AFIAPIException through instead.
 * The only shared state is the app reference and, during push registration, the registration ID
 * held in the app's current settings.
 */
package uk.co.telmerix.telmerix.core.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.telmerix.telmerix.TelmeRixApplication;
import uk.co.telmerix.telmerix.core.AFIAPIException;
import uk.co.telmerix.telmerix.core.api.data.collection.allowances;
import uk.co.telmerix.telmerix.core.api.data.collection.bank_holidays;
import uk.co.telmerix.telmerix.core.api.data.collection.default_holidays;
import uk.co.telmerix.telmerix.core.api.data.collection.depots;
import uk.co.telmerix.telmerix.core.api.data.collection.holiday_users;
import uk.co.telmerix.telmerix.core.api.data.collection.holiday_years;
import uk.co.telmerix.telmerix.core.api.data.collection.holidays;
import uk.co.telmerix.telmerix.core.api.data.collection.locations;
import uk.co.telmerix.telmerix.core.api.data.collection.managers;
import uk.co.telmerix.telmerix.core.api.data.collection.news_articles;
import uk.co.telmerix.telmerix.core.api.data.collection.notifications;
import uk.co.telmerix.telmerix.core.api.data.collection.teams;
import uk.co.telmerix.telmerix.core.api.data.collection.toolbox_talk_types;
import uk.co.telmerix.telmerix.core.api.data.collection.toolbox_talks;
import uk.co.telmerix.telmerix.core.api.data.collection.users;
import uk.co.telmerix.telmerix.core.api.data.collection.whereabout_locations;
import uk.co.telmerix.telmerix.core.api.data.collection.whereabouts;
import uk.co.telmerix.telmerix.core.api.data.collection.whoswho;
import uk.co.telmerix.telmerix.core.api.data.compare.depot_comparator;
import uk.co.telmerix.telmerix.core.api.data.compare.notification_comparator;
import uk.co.telmerix.telmerix.core.api.data.compare.toolboxtalktype_comparator;
import uk.co.telmerix.telmerix.core.api.data.compare.user_comparator;
import uk.co.telmerix.telmerix.core.api.data.compare.whoswho_comparator;
import uk.co.telmerix.telmerix.core.api.data.record.allowance;
import uk.co.telmerix.telmerix.core.api.data.record.depot;
import uk.co.telmerix.telmerix.core.api.data.record.holiday;
import uk.co.telmerix.telmerix.core.api.data.record.news_article;
import uk.co.telmerix.telmerix.core.api.data.record.notification;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk;
import uk.co.telmerix.telmerix.core.api.data.record.user;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout;
import uk.co.telmerix.telmerix.core.constants;

public class common {
    /**
     * Set once by the constructor and used by every method, both for the HTTP helpers on
     * app.Common and as the app passed to each parsed object; a null here makes every call fail
     * inside its try block.
     */
    private TelmeRixApplication app;

    public common(TelmeRixApplication a){
        this.app = a;
    }

    /**
     * A null date gives an empty string, so payload keys are still sent rather than left out. The
     * pattern is 24-hour with seconds in the device's default time zone, and a new formatter is
     * made per call so no SimpleDateFormat instance is shared.
     */
    public String FormatJSONDate(Date d){
        if (d == null) return "";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(d);
    }

    /**
     * Both request failures and parse failures come back as null, so a caller can't tell "no
     * connection" from "bad reply"; a non-null result has already been read into the collection.
     */
    public news_articles GetNewsArticles(){
        news_articles articles = new news_articles();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/news", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            articles.setApp(app);
            articles.ReadFromJSON_Array(jsonString);
            return articles;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Only IOException is caught around the request, so an AFIAPIException reaches the caller. A
     * reply that ReadFromJSON_String rejects, or that throws while being read, gives null.
     */
    public news_article GetNewsArticle(long newsArticleID) throws AFIAPIException {
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/news/" + String.valueOf(newsArticleID), null);
        }
        catch (IOException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            news_article a = new news_article();
            // setApp runs only after the read succeeds, so a record that failed to parse is never
            // handed out.
            if (a.ReadFromJSON_String(jsonString)) {
                a.setApp(app);
                return a;
            }
        }
        catch (Exception e) {}
        return null;
    }

    /**
     * The device type and app version go with every lookup. All three are URL-encoded; in the path
     * a space in the username goes as %20. An AFIAPIException is passed on, so callers can tell an
     * API error apart from a network failure, which returns null.
     */
    public user GetUserByUsername(String username) throws AFIAPIException {
        // Made before the request and simply dropped when the request or the parse fails.
        user u = new user();

        String vn = app.Common.GetAppVersion();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/user/" + uk.co.telmerix.telmerix.core.common.URLEncode(username).replace("+", "%20") + "?devicetype="
                    + uk.co.telmerix.telmerix.core.common.URLEncode("Android") + "&versionnumber="
                    + uk.co.telmerix.telmerix.core.common.URLEncode(vn), null);
        }
        catch (IOException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            // Only JSONException is caught here, so any other runtime exception from
            // u.ReadFromJSON goes out to the caller; a false return from ReadFromJSON falls
            // through to null.
            JSONObject mJsonObject = new JSONObject(jsonString);
            if (u.ReadFromJSON(mJsonObject)) {
                u.setApp(app);
                return u;
            }
        }
        catch (JSONException e) {}
        return null;
    }

    /**
     * Sends four fields: the two dates go through FormatJSONDate, and the two half-day markers go
     * as stored. The reply body is ignored, so true means only that the request call returned
     * without an exception.
     */
    public boolean AddHoliday_User(long userID, holiday h) throws AFIAPIException {
        JSONObject dataToSend = new JSONObject();

        try {
            dataToSend.put("start_date", FormatJSONDate(h.holidaystart));
            dataToSend.put("end_date", FormatJSONDate(h.holidayend));
            dataToSend.put("start_date_am_pm", h.fhdstart);
            dataToSend.put("end_date_am_pm", h.fhdend);
        }
        catch (Exception e) {
            return false;
        }

        try{
            app.Common.ReadWebPage_API_MAINAPI("/holidays/submit/" + String.valueOf(userID), dataToSend);
            return true;
        }
        catch (AFIAPIException e) {
            throw e;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * The null check sits inside the try here, but it behaves the same as in the other getters: no
     * reply means null.
     */
    public allowance GetAllowance(long holidayYearID) {
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/holidays/allowances/" + String.valueOf(holidayYearID), null);
            if (jsonString == null) return null;
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        try {
            allowance a = new allowance();
            if (a.ReadFromJSON_String(jsonString)) {
                a.setApp(app);
                return a;
            }
        }
        catch (Exception e) {}
        return null;
    }

    /**
     * Talks to the notification API, not the main one. A registration ID already held in the
     * settings is sent along, and the ID in the reply then replaces it. The reply must be a JSON
     * object with a RegistrationID string; anything else throws and gives false.
     */
    public boolean RegisterForNotificationHub(long userID, String deviceToken, String platform){
        JSONObject dataToSend = new JSONObject();

        try {
            // The user ID is sent as a string, not a JSON number.
            dataToSend.put("UserID", String.valueOf(userID));
            dataToSend.put("Handle", deviceToken);
            dataToSend.put("Platform", platform);
            if (app.getCurrentSettings().get_currentRegistrationID() != null) {
                dataToSend.put("RegistrationID", app.getCurrentSettings().get_currentRegistrationID());
            }

            String jsonString = app.Common.ReadWebPage_API_NOTIFY("/register", dataToSend);
            JSONObject response = new JSONObject(jsonString);
            // The settings change only after the request and the parse have both worked, so a
            // failed call keeps the earlier ID.
            app.getCurrentSettings().set_currentRegistrationID(response.getString("RegistrationID"));
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Unset timestamps go as empty strings. The status is written by PUT before the unread count
     * is refreshed, so the count is recomputed after the change; if the PUT throws, no refresh is
     * sent.
     */
    public boolean UpdateNotificationStatus(notification n) {

        JSONObject dataToSend = new JSONObject();

        try {
            dataToSend.put("delivered", FormatJSONDate(n.notificationdelivered));
            dataToSend.put("read", FormatJSONDate(n.notificationread));
            dataToSend.put("actioned", FormatJSONDate(n.notificationactioned));

            app.Common.ReadWebPage_API_MAINAPI("/notification/update/" + String.valueOf(n.notificationid), dataToSend, constants.HTTPMETHOD.PUT);

            //Now update the unread count on the notification hub
            app.Common.ReadWebPage_API_NOTIFY("/UpdateUnread?UserID=" + String.valueOf(n.userid), null);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Sorted by notification_comparator before return, so callers get the order that comparator
     * defines, not the server's order.
     */
    public notifications GetNotifications(long userID){
        notifications n = new notifications();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/notifications/user/" + String.valueOf(userID), null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            n.setApp(app);
            n.ReadFromJSON_Array(jsonString);
            Collections.sort(n, new notification_comparator());
            return n;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The type is a long appended as is, e.g. type 4 asks for "/toolbox-talks?type=4".
     */
    public toolbox_talks GetToolboxTalks(long type){
        toolbox_talks t = new toolbox_talks();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/toolbox-talks?type=" + type, null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            t.setApp(app);
            t.ReadFromJSON_Array(jsonString);
            return t;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The single-talk reply is read as an object into a collection, and its first element is
     * returned. If that collection ends up empty, the freshly made, unfilled toolbox_talk is
     * returned instead of null.
     */
    public toolbox_talk GetToolboxTalk(long toolboxTalkID) {
        toolbox_talks tt = new toolbox_talks();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/toolbox-talks/" + String.valueOf(toolboxTalkID), null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            toolbox_talk t = new toolbox_talk();
            tt.setApp(app);
            tt.ReadFromJSON_Object(jsonString);
            // get(0) replaces the blank record, so the check on the next line only matters if the
            // collection holds a null element.
            if (tt.size()>=1) t = tt.get(0);
            if (t != null) t.setApp(app);
            return t;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Same shape as the other list getters: request, then setApp, then read the array; any failure
     * gives null.
     */
    public default_holidays GetDefaultHolidays(long userID){
        default_holidays h = new default_holidays();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/holidays/default-holidays/" + String.valueOf(userID), null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            h.setApp(app);
            h.ReadFromJSON_Array(jsonString);
            return h;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Looked up per user, so each user may get a different set of bank holidays from the server.
     */
    public bank_holidays GetBankHolidays(long userID){
        bank_holidays h = new bank_holidays();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/holidays/bank-holidays/" + String.valueOf(userID), null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            h.setApp(app);
            h.ReadFromJSON_Array(jsonString);
            return h;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes no parameters; the years returned are the ones the server lists, read into
     * holiday_years unsorted.
     */
    public holiday_years GetHolidayYears(){
        holiday_years y = new holiday_years();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/holidays/years", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            y.setApp(app);
            y.ReadFromJSON_Array(jsonString);
            return y;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Both IDs go into the path, e.g. user 12 and year 3 give "/holidays/user/12/3".
     */
    public holidays GetHolidays(long userID, long yearID){
        holidays h = new holidays();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/holidays/user/" + String.valueOf(userID) + "/" + String.valueOf(yearID), null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            h.setApp(app);
            h.ReadFromJSON_Array(jsonString);
            return h;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * A year ID above zero adds a filter, so manager 7 with year 3 asks for
     * "/holidays/line-manager/employees/7?year=3"; zero or a negative ID sends no filter.
     */
    public holiday_users GetLineManagerHolidayUsers(long lineManagerID, long yearID){
        holiday_users h = new holiday_users();
        String jsonString;
        try {
            String filter = "";
            // ConstructQueryString can throw UnsupportedEncodingException, which is a subclass of
            // IOException, so the IOException catch below covers it.
            filter = (yearID > 0) ? ConstructQueryString(null, "year", String.valueOf(yearID)) : filter;
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/holidays/line-manager/employees/" + String.valueOf(lineManagerID) + filter, null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            h.setApp(app);
            h.ReadFromJSON_Array(jsonString);
            return h;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * A PUT with no body; the status ID goes in the path. Unlike the add methods, this one checks
     * the reply: a null reply gives false.
     */
    public boolean HolidayRequest_ChangeStatus(long holidayID, int statusID){
        String s;
        try {
            s = app.Common.ReadWebPage_API_MAINAPI("/holidays/admin/" + String.valueOf(holidayID) + "/" + String.valueOf(statusID), null, constants.HTTPMETHOD.PUT);
        }
        catch (IOException e) {
            return false;
        }
        catch (AFIAPIException e) {
            return false;
        }
        return s != null;
    }

    /**
     * Encodes the bitmap to PNG in memory and posts the bytes. Every failure, whether in encoding,
     * a null reply or an exception, is logged to Crashlytics and gives false.
     */
    public boolean UploadPhoto_User(long userID, Bitmap b){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            b.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);
            // ByteArrayOutputStream ignores flush and close, so the bytes stay readable for the
            // upload below.
            bos.flush();
            bos.close();
        }
        catch (Exception e) {
            // The encoding failure is logged both locally and to Crashlytics before returning,
            // because the caller only ever sees false.
            Log.d("ProfilePicture", e.getMessage());
            Crashlytics.log("ProfilePicture compress error " + e.getMessage());
            Crashlytics.logException(e);
            return false;
        }
        String s;
        try {
            s = app.Common.ReadWebPage_API_MAINAPI_WithFile("/uploads/photo/" + String.valueOf(userID), bos, constants.HTTPMETHOD.POST);
            if (s == null) {
                Crashlytics.log("ProfilePicture upload error - no response");
                return false;
            }
            return true;
        }
        catch (IOException e) {
            Crashlytics.log("ProfilePicture upload error " + e.getMessage());
            Crashlytics.logException(e);
        }
        catch (AFIAPIException e) {
            Crashlytics.log("ProfilePicture upload error " + e.getMessage());
            Crashlytics.logException(e);
        }
        // Reached only after one of the two catches above, so any exception from the upload ends
        // here as false.
        return false;
    }


    /**
     * Builds the query in two optional steps. For example, a start date with 5 days gives
     * "?start_date=<yyyy-MM-dd>&num_of_days=5", no date with 5 days gives "?num_of_days=5", and
     * neither gives no query at all. The reply is an array of users, each with its own whereabouts
     * array.
     */
    public users GetWhereabouts(String position, Date StartDate, int NumOfDays) {
        users u = new users();
        String jsonString;
        String qs = "/whereabouts/position/" + position;
        String filter = null;
        filter = StartDate != null ? "?start_date=" + new SimpleDateFormat("yyyy-MM-dd").format(StartDate) : filter;
        // Days of zero or fewer add nothing, and the separator is "&" only when the start date has
        // already opened the query with "?".
        filter = NumOfDays > 0 ? (filter != null ? filter + "&" : "?") + "num_of_days=" + String.valueOf(NumOfDays) : filter;
        qs = filter != null ? qs + filter : qs;

        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI(qs, null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            u.setApp(app);
            // Parsed by hand rather than through users.ReadFromJSON_Array, because each element
            // nests a whereabouts array that has to become a whereabouts collection on that user.
            JSONArray all = new JSONArray(jsonString);
            for (int i = 0; i < all.length(); i++) {
                JSONObject userJson = all.getJSONObject(i);
                user person = new user();
                person.firstname = person.GetNamedString(userJson, "firstname");
                person.lastname = person.GetNamedString(userJson, "lastname");
                person.UserID = person.GetNamedInteger(userJson, "UserID");
                //Now load the whereabouts
                person.Whereabouts = new whereabouts();
                // getJSONArray throws when an element lacks "whereabouts", and the catch below
                // then throws away the whole list, not just that user.
                JSONArray whereaboutsJson = userJson.getJSONArray("whereabouts");
                for (int j=0; j<whereaboutsJson.length(); j++) {
                    whereabout entry = new whereabout();
                    entry.ReadFromJSON(whereaboutsJson.getJSONObject(j));
                    person.Whereabouts.add(entry);
                }
                person.setApp(app);
                u.add(person);
            }

            //Now sort
            Collections.sort(u, new user_comparator());

            return u;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The query is built the same way as in GetWhereabouts, but for one user ID, and the reply is
     * a flat array read straight into whereabouts.
     */
    public whereabouts GetWhereabouts_User(long userID, Date StartDate, int NumOfDays) {
        whereabouts u = new whereabouts();
        String jsonString;
        String qs = "/whereabouts/" + String.valueOf(userID);
        String filter = null;
        filter = StartDate != null ? "?start_date=" + new SimpleDateFormat("yyyy-MM-dd").format(StartDate) : filter;
        filter = NumOfDays > 0 ? (filter != null ? filter + "&" : "?") + "num_of_days=" + String.valueOf(NumOfDays) : filter;
        qs = filter != null ? qs + filter : qs;

        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI(qs, null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            u.setApp(app);
            u.ReadFromJSON_Array(jsonString);
            return u;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * "other" is sent only when it is set, so a null value leaves the key out instead of sending
     * null. The date goes through FormatJSONDate, and API errors are rethrown, as in
     * AddHoliday_User.
     */
    public boolean AddWhereabouts_User(long userID, whereabout w) throws AFIAPIException {
        JSONObject dataToSend = new JSONObject();

        try {
            dataToSend.put("wheredate", FormatJSONDate(w.wheredate));
            dataToSend.put("wheream", w.wheream);
            dataToSend.put("wherepm", w.wherepm);
            if (w.other != null)
                dataToSend.put("other", w.other);
        }
        catch (Exception e) {
            return false;
        }

        try{
            app.Common.ReadWebPage_API_MAINAPI("/add-whereabouts/" + String.valueOf(userID), dataToSend);
            return true;
        }
        catch (AFIAPIException e) {
            throw e;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends only the morning, afternoon and other values; the date isn't part of the update, and
     * the record is picked out by whereamiid in the path.
     */
    public boolean UpdateWhereabouts(whereabout w) throws AFIAPIException {
        JSONObject dataToSend = new JSONObject();
        try {
            dataToSend.put("wheream", w.wheream);
            dataToSend.put("wherepm", w.wherepm);
            if (w.other != null)
                dataToSend.put("other", w.other);
        }
        catch (Exception e) {
            return false;
        }
        try{
            app.Common.ReadWebPage_API_MAINAPI("/update-whereabouts/" + String.valueOf(w.whereamiid), dataToSend, constants.HTTPMETHOD.PUT);
            return true;
        }
        catch (AFIAPIException e) {
            throw e;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Unsorted; the list keeps the order in which ReadFromJSON_Array reads it.
     */
    public whereabout_locations GetWhereaboutLocations() {
        whereabout_locations u = new whereabout_locations();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/whereabouts/locations", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            u.setApp(app);
            u.ReadFromJSON_Array(jsonString);
            return u;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorted with depot_comparator after reading, so callers always get depots in that
     * comparator's order.
     */
    public depots GetDepots(){
        depots d = new depots();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/depots", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            d.setApp(app);
            d.ReadFromJSON_Array(jsonString);
            Collections.sort(d, new depot_comparator());
            return d;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for a missing reply, a request failure, or a record that ReadFromJSON_String
     * rejects; it never throws.
     */
    public depot GetDepot(long depotID) {
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/depots/" + String.valueOf(depotID), null);
            if (jsonString == null) return null;
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        try {
            depot d = new depot();
            if (d.ReadFromJSON_String(jsonString)) {
                d.setApp(app);
                return d;
            }
        }
        catch (Exception e) {}
        return null;
    }

    /**
     * The path is "/toolbox-talks-types", which is separate from the "/toolbox-talks" paths above,
     * and the result is sorted with toolboxtalktype_comparator.
     */
    public toolbox_talk_types GetToolboxTalkTypes() {
        toolbox_talk_types t = new toolbox_talk_types();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/toolbox-talks-types", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            t.setApp(app);
            t.ReadFromJSON_Array(jsonString);
            Collections.sort(t, new toolboxtalktype_comparator());
            return t;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Each non-empty argument adds one pair in a fixed order, e.g. query "smith" and team "x" give
     * "/whoswho?query=smith&team=x". With every argument null or empty, no request is made and
     * null is returned.
     */
    public whoswho GetWhosWho(String query, String location, String company, String team, String manager) {
        whoswho w = new whoswho();
        String jsonString;
        try {
            String filter = null;
            filter = ConstructQueryString(filter, "query", query);
            filter = ConstructQueryString(filter, "location", location);
            filter = ConstructQueryString(filter, "company", company);
            filter = ConstructQueryString(filter, "team", team);
            filter = ConstructQueryString(filter, "manager", manager);
            // The filter stays null here only when all five arguments were null or empty.
            if (filter == null) return null;
            if (filter.isEmpty()) return null;
            filter = "/whoswho" + filter;
            jsonString = app.Common.ReadWebPage_API_MAINAPI(filter, null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            w.setApp(app);
            w.ReadFromJSON_Array(jsonString);
            // Search results are sorted with whoswho_comparator before return.
            Collections.sort(w, new whoswho_comparator());
            return w;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Lookup list from the static-data endpoints; the managers and locations getters below follow
     * the same pattern.
     */
    public teams GetTeams()
    {
        teams t = new teams();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/static-data/teams", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            t.setApp(app);
            t.ReadFromJSON_Array(jsonString);
            return t;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Read into managers without sorting; any request or parse failure gives null.
     */
    public managers GetManagers()
    {
        managers t = new managers();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/static-data/managers", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            t.setApp(app);
            t.ReadFromJSON_Array(jsonString);
            return t;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Read into locations without sorting; any request or parse failure gives null.
     */
    public locations GetLocations()
    {
        locations t = new locations();
        String jsonString;
        try {
            jsonString = app.Common.ReadWebPage_API_MAINAPI("/static-data/locations", null);
        }
        catch (IOException e) {
            return null;
        }
        catch (AFIAPIException e) {
            return null;
        }
        if (jsonString == null) return null;
        try {
            t.setApp(app);
            t.ReadFromJSON_Array(jsonString);
            return t;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the query string one field at a time. A null qs starts it with "?", and anything else
     * gets "&" before the new pair. A null or empty value leaves qs as it was. For example, (null,
     * "year", "3") gives "?year=3", then ("?year=3", "team", "x") gives "?year=3&team=x". The
     * value is URL-encoded, so "Sales Executive" goes as "Sales+Executive".
     */
    String ConstructQueryString(String qs, String fieldname, String value) throws UnsupportedEncodingException {
        // Package-private helper; its UnsupportedEncodingException is caught by callers through
        // their IOException catches.
        if (value == null) return qs;
        if (value.isEmpty()) return qs;
        qs = qs == null ? "?" : qs + "&";
        return qs + fieldname + "=" + uk.co.telmerix.telmerix.core.common.URLEncode(value);
    }

}
