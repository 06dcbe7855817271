package uk.co.telmerix.telmerix.pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.telmerix.telmerix.MainActivity;
import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.TelmeRixApplication;

/**
 * The launcher. Signs the user in, or signs in straight away with stored credentials, then opens
 * MainActivity with any notification extras this activity was started with.
 */
public class LoginActivity extends AppCompatActivity {

    EditText mUsername;
    EditText mPassword;
    TextView mError;

    UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUsername = findViewById(R.id.txtUsername);
        mPassword = findViewById(R.id.txtPassword);
        mError = findViewById(R.id.lblError);

        Button signInButton = findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(mUsername.getText().toString(), mPassword.getText().toString());
            }
        });

        TelmeRixApplication app = (TelmeRixApplication) getApplication();
        String username = app.getCurrentSettings().get_currentADUsername();
        String password = app.getCurrentSettings().get_currentADPassword();

        if (username != null)
            mUsername.setText(username);

        // Signout blanks the password and keeps the username, so a stored password means the user
        // stayed signed in.
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty())
            attemptLogin(username, password);
    }

    /**
     * Stores the credentials and fetches the user record in the background. An empty field or no
     * network shows an error and sends nothing.
     */
    private void attemptLogin(String username, String password) {
        // A sign-in already running is not started twice.
        if (mAuthTask != null)
            return;

        TelmeRixApplication app = (TelmeRixApplication) getApplication();

        if (username.isEmpty() || password.isEmpty()) {
            mError.setText("Please enter your username and password");
            return;
        }
        if (!app.hasNetworkConnection()) {
            mError.setText("No network connection");
            return;
        }
        mError.setText("");

        app.getCurrentSettings().set_currentADUsername(username);
        app.getCurrentSettings().set_currentADPassword(password);
        app.setCredentials(username, password);

        mAuthTask = new UserLoginTask();
        mAuthTask.execute((Void) null);
    }

    private class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        TelmeRixApplication app;

        UserLoginTask() {
            app = (TelmeRixApplication) getApplication();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // GET /user/{username}; refused credentials give false.
            return app.getCurrentSettings().PopulateCurrentUserRecord();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            if (success) {
                // The extras go on unchanged: MainActivity reads notificationid, notificationtype,
                // notificationlink and launch as longs or strings.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            } else {
                // A refused password is blanked as sign-out does, so the next launch doesn't retry it.
                app.getCurrentSettings().set_currentADPassword("");
                mError.setText("Sign in failed: check your username and password");
            }
        }
    }
}
