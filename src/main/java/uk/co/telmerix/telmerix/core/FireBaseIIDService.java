/*
 * Sends each refreshed push token to the notification hub registration under the current user's
 * ID, with "gcm" as the platform.
 */
package uk.co.telmerix.telmerix.core;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import uk.co.telmerix.telmerix.TelmeRixApplication;

public class FireBaseIIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        TelmeRixApplication app = (TelmeRixApplication)getApplication();

        // With no settings or no signed-in user there is no UserID, so the token is dropped.
        if(app.getCurrentSettings() == null || app.getCurrentSettings().CurrentUserRecord() == null)
            return;

        app.CommonAPI.RegisterForNotificationHub(app.getCurrentSettings().CurrentUserRecord().UserID,refreshedToken,"gcm");
    }
}
