package uk.co.telmerix.telmerix;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import uk.co.telmerix.telmerix.core.current_settings;

// extend the android Application class to allow for our site specific stuff we need available to all parts of the app
public class TelmeRixApplication extends Application {

    // id of the channel every app notification posts to
    public static final String CHANNEL_ID = "telmerix_channel";

    // this will be the current users settings
    protected current_settings CurrentSettings = null;
    // this is the main interface to the hrworkflow api
    public uk.co.telmerix.telmerix.core.api.common CommonAPI = null;
    // users current installationid
    protected String iid;
    // this is the main interface to the app specific stuff, not hrworkflow api though
    public uk.co.telmerix.telmerix.core.common Common = null;
    // access to MainActivity for other activities
    public MainActivity main = null;

    /**
     * Runs once per process before any activity starts, so every screen reaching this application
     * finds these fields set. Settings are built first, then the two common objects, each given
     * this application.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // load iconify font
        Iconify.with(new FontAwesomeModule());

        // load settings
        CurrentSettings = new current_settings(this);

        // intialize api common
        CommonAPI = new uk.co.telmerix.telmerix.core.api.common(this);

        // initialize app common
        Common = new uk.co.telmerix.telmerix.core.common(this);

        doCreateNotificationChannel();
    }

    /**
     * Returns null only before onCreate has run.
     */
    public current_settings getCurrentSettings() {
        return CurrentSettings;
    }

    /**
     * Returns false when there is no application context or no active network; a network that
     * exists but is not connected also gives false.
     */
    public boolean hasNetworkConnection() {
        if (this.getApplicationContext() == null)
            return false;

        ConnectivityManager cm =
                (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;

    }

    /**
     * Must only be called after onCreate, since CurrentSettings is used straight away. The
     * password and credentials are blanked on the old objects before they are replaced, so the
     * stored values are overwritten rather than just dropped.
     */
    public void Signout() {
        CurrentSettings.set_currentADPassword("");
        setCredentials("", "");
        CurrentSettings = null;
        CurrentSettings = new current_settings(this);
        CommonAPI = null;
        CommonAPI = new uk.co.telmerix.telmerix.core.api.common(this);
        Common = null;
        Common = new uk.co.telmerix.telmerix.core.common(this);
    }

    /**
     * Needs Common to be set, so only valid after onCreate.
     */
    public void setCredentials(String username, String password) {
        Common.setCredentials(username, password);
    }

    public void doCreateNotificationChannel() {
        CreateNotificationChannel();
    }

    public void CreateNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence name = getString(R.string.channel_name);
        String description = getString(R.string.channel_description);

        // channels exist from API 26; earlier versions post without one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
