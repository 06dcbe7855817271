/*
 * Covers the sign-in paths of LoginActivity. A right password reaches MainActivity. A wrong or
 * empty one keeps the screen open with an error. A relaunch signs in from stored credentials,
 * sign-out clears the password, and a notification's extras lead to its article after sign-in. The
 * signIn helper's return is used as the intent LoginActivity started, and it is null when sign-in
 * fails.
 */
package uk.co.telmerix.telmerix;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.telmerix.telmerix.pages.LoginActivity;
import uk.co.telmerix.telmerix.pages.NewsArticlePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void rightPasswordReachesHomePage() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        // The username is kept in the settings once signed in.
        assertEquals("asmith", app().getCurrentSettings().get_currentADUsername());
        TextView greeting = main.findViewById(R.id.litPageHeader);
        // The greeting fills in after the user record loads, hence the wait.
        waitFor(() -> greeting.getText().toString().contains("Alex"));
    }

    @Test
    public void wrongPasswordShowsErrorAndIsNotRetriedAtNextLaunch() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = signIn(login, "asmith", "wrong");
        // A refused password starts no activity and leaves text in the error label.
        assertNull(next);
        assertFalse(login.isFinishing());
        assertTrue(((TextView) login.findViewById(R.id.lblError)).length() > 0);
        // launched again: the username is kept, the refused password is not sent again
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // settle lets any sign-in attempt at launch run before the fields are read; the empty
        // password and empty error show none was made.
        settle();
        assertEquals("asmith", ((EditText) again.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.lblError)).getText().toString());
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty at launch, so the click should fail before sending anything.
        login.findViewById(R.id.btnSignIn).performClick();
        TextView error = login.findViewById(R.id.lblError);
        assertFalse(error.getText().toString().isEmpty());
        assertFalse(login.isFinishing());
        // No user record was stored, so nothing was signed in.
        assertNull(app().getCurrentSettings().CurrentUserRecord());
    }

    @Test
    public void relaunchWithStoredCredentialsSignsInWithoutTyping() throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "asmith", "smith123");
        // A new process: fresh settings and no credentials in core.common, the stored ones kept.
        app().onCreate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // LoginActivity finishes by itself once the stored credentials are accepted.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // asmith's record carries UserID 2.
        assertEquals(2, app().getCurrentSettings().CurrentUserRecord().UserID);
    }

    @Test
    public void signOutClearsPasswordAndReturnsToSignInWithUsername() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        main.findViewById(R.id.sideMenuSignout).performClick();
        // Sign-out finishes MainActivity at once, without any wait.
        assertTrue(main.isFinishing());
        // The password reads back as an empty string.
        assertEquals("", app().getCurrentSettings().get_currentADPassword());
        Intent next = shadowOf(main).getNextStartedActivity();
        // Built from the intent that sign-out started, the login screen shows the kept username
        // and stays open for typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("asmith", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void newsNotificationOpensItsArticleAfterSignIn() throws Exception {
        // The extras as MyFirebaseMessagingService puts them on its notification's intent.
        Intent start = new Intent(app(), LoginActivity.class)
                .putExtra("notificationid", 1L).putExtra("notificationtype", "News Article")
                .putExtra("notificationlink", 1L).putExtra("launch", (String) null);
        // notificationid and notificationlink are longs here, while the push test sends them as
        // strings in the message data.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        Intent next = signIn(login, "asmith", "smith123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Article 1 has the header New depot opens.
        waitFor(() -> page(main) instanceof NewsArticlePage
                && "New depot opens".equals(text(page(main).getView(), R.id.litPageHeader)));
    }
}
