package uk.co.telmerix.telmerix;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.telmerix.telmerix.pages.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    @Test
    public void rightPasswordReachesHomePage() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        assertEquals("asmith", app().getCurrentSettings().get_currentADUsername());
        TextView greeting = main.findViewById(R.id.litPageHeader);
        waitFor(() -> greeting.getText().toString().contains("Alex"));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = signIn(login, "asmith", "wrong");
        assertNull(next);
        assertFalse(login.isFinishing());
        assertTrue(((TextView) login.findViewById(R.id.lblError)).length() > 0);
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignIn).performClick();
        TextView error = login.findViewById(R.id.lblError);
        assertFalse(error.getText().toString().isEmpty());
        assertFalse(login.isFinishing());
        assertNull(app().getCurrentSettings().CurrentUserRecord());
    }
}
