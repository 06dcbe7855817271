/*
 * Keeps the app's stored settings and cached lookup data for one TelmeRixApplication. String
 * settings are read lazily from a private SharedPreferences file and held in fields, and each
 * setter updates both the field and the store. The user record, whereabout locations, depots,
 * holiday years and notifications are fetched through app.CommonAPI by Populate methods that
 * report success as a boolean. Their plain accessors return whatever is held, null until a
 * Populate call has stored a result. The user lookup uses the stored username, and
 * PopulateNotifications needs PopulateCurrentUserRecord to have succeeded first because it uses
 * that record's UserID.
 */
package uk.co.telmerix.telmerix.core;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.telmerix.telmerix.TelmeRixApplication;
import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.depots;
import uk.co.telmerix.telmerix.core.api.data.collection.holiday_years;
import uk.co.telmerix.telmerix.core.api.data.collection.notifications;
import uk.co.telmerix.telmerix.core.api.data.collection.whereabout_locations;
import uk.co.telmerix.telmerix.core.api.data.record.notification;
import uk.co.telmerix.telmerix.core.api.data.record.user;

public class current_settings {
    private TelmeRixApplication app;
    /**
     * Cached setting values, where null means not read yet, so a setting absent from preferences
     * is looked up again on every get.
     */
    private String _currentADUsername = null;
    private String _currentADPassword = null;
    private String _currentDomain = null;
    private String _currentNotificationURI = null;
    private user _CurrentUserRecord = null;
    /**
     * PopulateWhereaboutLocations, PopulateDepots and PopulateHolidayYears reset these to null
     * when a fetch returns an empty collection, so they never keep one.
     */
    private whereabout_locations _WhereaboutLocations = null;
    private depots _Depots = null;
    private holiday_years _HolidayYears = null;
    private notifications _Notifications = null;

    public current_settings(TelmeRixApplication application) {
        app = application;
    }

    /**
     * Gives null both when there is no application and when the key is absent, and callers cannot
     * tell these apart.
     */
    private String get_currentSetting_String(String SettingName) {
        if (app != null) {
            SharedPreferences pref = getSPref();
            return pref.getString(SettingName, null);
        }
        else {
            return null;
        }
    }

    /**
     * commit() writes synchronously on the calling thread. With no application the write is
     * dropped, but the calling setter has already changed its cached field.
     */
    private void set_currentSetting_String(String SettingName, String Value) {
        if (app != null) {
            SharedPreferences.Editor edit = getSPref().edit();
            edit.putString(SettingName, Value);
            edit.commit();
        }
    }

    // Maps the configured site domain to the base URL of its API; null for unknown domains.
    public String API_DOMAIN() {
        if (get_CurrentDomain().compareToIgnoreCase("api-test.portal.example") == 0) {
            return "https://api-test.portal.example";
        }
        else {
            if (get_CurrentDomain().compareToIgnoreCase("www.portal.example") == 0) {
                return "https://api.portal.example";
            }
            else {
                return null;
            }
        }
    }

    public SharedPreferences getSPref() {
        if (app == null) {
            return null;
        }
        // The file name comes from a string resource, and MODE_PRIVATE keeps the file readable
        // only by this app.
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public String get_currentADUsername() {
        if (_currentADUsername == null) {
            _currentADUsername = get_currentSetting_String("CurrentADUsername");
        }
        return _currentADUsername;
    }

    public void set_currentADUsername(String value) {
        _currentADUsername = value;
        set_currentSetting_String("CurrentADUsername", value);
    }

    public String get_currentADPassword() {
        if (_currentADPassword == null) {
            _currentADPassword = get_currentSetting_String("CurrentADPassword");
        }
        return _currentADPassword;
    }

    public void set_currentADPassword(String value) {
        _currentADPassword = value;
        set_currentSetting_String("CurrentADPassword", value);
    }

    public String get_CurrentDomain() {
        if (_currentDomain == null) {
            _currentDomain = get_currentSetting_String("CurrentDomain");
        }
        // Fall back to the live site when no domain has been configured
        if (_currentDomain == null || _currentDomain.isEmpty()) {
            // The default is cached but never written to preferences, so after
            // set_CurrentDomain("") the getter still returns the live site.
            _currentDomain = "www.portal.example";
        }
        return _currentDomain;
    }

    public void set_CurrentDomain(String value) {
        _currentDomain = value;
        set_currentSetting_String("CurrentDomain", value);
    }

    public String get_CurrentNotificationURI() {
        if (_currentNotificationURI == null) {
            _currentNotificationURI = get_currentSetting_String("CurrentNotificationURI");
        }
        return _currentNotificationURI;
    }

    public void set_CurrentNotificationURI(String value) {
        _currentNotificationURI = value;
        set_currentSetting_String("CurrentNotificationURI", value);
    }

    /**
     * Unlike the other settings, this is not cached, so each call reads preferences again.
     */
    public String get_currentRegistrationID() {
        return get_currentSetting_String("currentRegistrationID");
    }

    public void set_currentRegistrationID(String value) {
        set_currentSetting_String("currentRegistrationID", value);
    }

    public user CurrentUserRecord() {
        return _CurrentUserRecord;
    }

    public boolean PopulateCurrentUserRecord() {
        // Fetches only once; a held record returns true without calling the API.
        if (_CurrentUserRecord == null) {
            try {
                _CurrentUserRecord = app.CommonAPI.GetUserByUsername(get_currentADUsername());
            }
            catch (AFIAPIException e) {
                _CurrentUserRecord = null;
            }
            if (_CurrentUserRecord == null) {
                return false;
            }
        }
        return true;
    }

    public whereabout_locations WhereaboutLocations() {
        return _WhereaboutLocations;
    }

    public boolean PopulateWhereaboutLocations() {
        if (WhereaboutLocations() == null) {
            _WhereaboutLocations = app.CommonAPI.GetWhereaboutLocations();
            if (_WhereaboutLocations == null) {
                return false;
            }
            // An empty result counts as failure and is discarded, so a later call fetches again.
            if (_WhereaboutLocations.size() == 0) {
                _WhereaboutLocations = null;
                return false;
            }
        }
        return true;
    }

    public depots Depots() {
        return _Depots;
    }

    public boolean PopulateDepots() {
        if (Depots() == null) {
            _Depots = app.CommonAPI.GetDepots();
            if (_Depots == null) {
                return false;
            }
            if (_Depots.size() == 0) {
                _Depots = null;
                return false;
            }
        }
        return true;
    }

    public holiday_years HolidayYears() {
        return _HolidayYears;
    }

    public boolean PopulateHolidayYears() {
        if (_HolidayYears == null) {
            _HolidayYears = app.CommonAPI.GetHolidayYears();
            if (_HolidayYears == null) {
                return false;
            }
            if (_HolidayYears.size() == 0) {
                _HolidayYears = null;
                return false;
            }
        }
        return true;
    }

    public notifications Notifications() {
        return _Notifications;
    }

    /**
     * The held notification with that id, or null when it isn't held or none are loaded.
     */
    public notification NotificationById(long id) {
        return _Notifications == null ? null : _Notifications.getNotificationById(id);
    }

    public  boolean PopulateNotifications(boolean updateDrawer, boolean markAsDelivered) {
        // Needs a populated user record, and nothing here looks one up.
        if (_CurrentUserRecord == null) {
            return false;
        }

        // Always refetches, replacing any held notifications even when the new result is null.
        _Notifications = app.CommonAPI.GetNotifications(_CurrentUserRecord.UserID);

        // The drawer refresh is posted before the null and empty checks, so it runs even when the
        // fetch failed. app.main is read again when the Runnable runs on the UI thread.
        if (updateDrawer) {
            if (app.main != null) {
                app.main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.main.NotificationsChanged();
                    }
                });
            }
        }

        if (_Notifications == null) {
            return false;
        }

        // Unlike the other Populate methods, an empty result is kept, though the call still
        // returns false.
        if (_Notifications.size() == 0) {
            return false;
        }

        // Only notifications whose notificationdelivered is null get MarkDelivered and an
        // UpdateNotificationStatus call, so a second run skips those already handled.
        if (markAsDelivered) {
            if (_Notifications == null) { return false; }
            for (int idx = 0; idx < _Notifications.size(); idx++) {
                // If the field becomes null partway through, the loop stops and the method still
                // returns true.
                if (_Notifications == null) { return true; }
                notification n = _Notifications.get(idx);
                if (n != null) {
                    if (n.notificationdelivered == null) {
                        n.MarkDelivered();
                        app.CommonAPI.UpdateNotificationStatus(n);
                    }
                }
                if (_Notifications == null) { return true; }
            }
        }

        return true;

    }
}
