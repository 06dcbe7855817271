package uk.co.telmerix.telmerix;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.pages.LoginActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in (stubs/server), started once and reset
 * to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The last signInToMain's MainActivity, to recreate it as a rotation does. */
    protected ActivityController<MainActivity> mainController;
    android.net.NetworkInfo network;

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
    }

    protected TelmeRixApplication app() {
        return (TelmeRixApplication) RuntimeEnvironment.getApplication();
    }

    /** The page MainActivity shows. */
    protected static android.support.v4.app.Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("PAGE");
    }

    protected static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets every started AsyncTask finish and the main looper run its results. */
    protected static void settle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the credentials into LoginActivity and returns the intent it starts MainActivity with. */
    protected Intent signIn(LoginActivity login, String username, String password) throws Exception {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> login.isFinishing() || ((android.widget.TextView) login.findViewById(R.id.lblError)).length() > 0);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in from the launcher and opens MainActivity as the app does. */
    protected MainActivity signInToMain(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = signIn(login, username, password);
        assertNotNull(intent);
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = mainController.get();
        waitFor(() -> app().getCurrentSettings().Notifications() != null);
        return main;
    }

    /** Takes the network away, or gives it back. */
    protected void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }
}
