/*
 * Tests of the app's API client and date and image helpers, run through AppTest's app. An error
 * reply from the server reaches the caller as an AFIAPIException with the server's status code and
 * message. Credentials set on the app are sent with requests, and wrong ones give 401. removeTime
 * cuts a date back to local midnight, and exifToDegrees turns EXIF orientation codes into angles.
 */
package uk.co.telmerix.telmerix.core;

import android.media.ExifInterface;

import org.junit.Test;

import java.util.Calendar;

import uk.co.telmerix.telmerix.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CommonTest extends AppTest {

    @Test
    public void errorReplyReachesCallerWithServersMessage() throws Exception {
        app().setCredentials("asmith", "smith123");
        try {
            // Record 99 does not exist, so the server replies 404; fail() runs only if no
            // exception is thrown.
            app().CommonAPI.GetNewsArticle(99);
            fail();
        } catch (AFIAPIException e) {
            assertEquals(404, e.AFIStatusCode);
            assertEquals("No such record in news: 99", e.AFIErrorMessage);
        }
    }

    @Test
    public void credentialsAreSentAndWrongOnesRefused() throws Exception {
        app().setCredentials("asmith", "smith123");
        assertEquals(2, app().CommonAPI.GetUserByUsername("asmith").UserID);
        app().setCredentials("asmith", "wrong");
        try {
            app().CommonAPI.GetUserByUsername("asmith");
            fail();
        } catch (AFIAPIException e) {
            assertEquals(401, e.AFIStatusCode);
            assertEquals("The username or password is incorrect", e.AFIErrorMessage);
        }
    }

    @Test
    public void removeTimeGivesLocalMidnightOfTheSameDay() {
        Calendar c = Calendar.getInstance();
        // The time is set one millisecond short of the next day, so any rounding up instead of
        // truncating would move the result to the 30th and fail the day check.
        c.set(2026, Calendar.MARCH, 29, 23, 59, 58);
        c.set(Calendar.MILLISECOND, 999);
        Calendar day = Calendar.getInstance();
        day.setTime(common.removeTime(c.getTime()));
        assertEquals(2026, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(29, day.get(Calendar.DAY_OF_MONTH));
        // None of these fields can be negative, so a sum of zero proves that all four are zero.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.SECOND) + day.get(Calendar.MILLISECOND));
    }

    @Test
    public void exifToDegreesTurnsOrientationCodesIntoAngles() {
        assertEquals(90, common.exifToDegrees(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(180, common.exifToDegrees(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(270, common.exifToDegrees(ExifInterface.ORIENTATION_ROTATE_270));
        // A normal orientation needs no rotation, so it maps to 0.
        assertEquals(0, common.exifToDegrees(ExifInterface.ORIENTATION_NORMAL));
    }
}
