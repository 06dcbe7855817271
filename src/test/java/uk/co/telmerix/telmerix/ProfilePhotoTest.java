package uk.co.telmerix.telmerix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's MediaStore.Images.Media.getBitmap hands back a blank bitmap of the size hinted for
 * the Uri, so the photo's size is hinted and only its EXIF orientation is read from the file.
 */
public class ProfilePhotoTest extends AppTest {

    private static Uri photo(File file, int orientation, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        Uri uri = Uri.fromFile(file);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return uri;
    }

    /** Chooses the dialog's button and returns the intent the app started for its result. */
    private static Intent choose(MainActivity main, int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Waits for the toast and returns the side of asmith's uploaded photo, a square PNG. */
    private static int uploadedSide() throws Exception {
        waitFor(() -> "Photo has been submitted and is awaiting approval".equals(ShadowToast.getTextOfLatestToast()));
        byte[] png = ApiStandIn.photos(2).get(0);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(b.getWidth(), b.getHeight());
        return b.getWidth();
    }

    @Test
    public void galleryPhotoIsCroppedSquareAndTurnedByItsExifDegrees() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imgProfilePictureC).performClick();
        Intent pick = choose(main, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = photo(new File(main.getCacheDir(), "picked.jpg"), ExifInterface.ORIENTATION_ROTATE_90, 600, 400);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // 90 degrees keeps the 400 square; turned by the EXIF code (6 degrees) it would grow to 440
        assertEquals(400, uploadedSide());
    }

    @Test
    public void cameraPhotoIsReadFullSizeFromItsFileAndScaledTo512() throws Exception {
        PackageManager pm = app().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity main = signInToMain("asmith", "smith123");
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_uploadphoto));
        Intent capture = choose(main, DialogInterface.BUTTON_POSITIVE);
        // the camera writes its full-size picture to the app's cache file behind the output Uri, no thumbnail
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(main.getCacheDir(), output.getLastPathSegment()), ExifInterface.ORIENTATION_ROTATE_270, 800, 600);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(512, uploadedSide());
    }
}
