package uk.co.telmerix.telmerix;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.telmerix.telmerix.pages.LoginActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignIn).performClick();
        TextView error = login.findViewById(R.id.lblError);
        assertFalse(error.getText().toString().isEmpty());
        assertTrue(!login.isFinishing());
    }
}
