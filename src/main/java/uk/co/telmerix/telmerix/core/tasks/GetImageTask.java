/*
 * Loads a bitmap from a URL on a background thread and sets it on the given ImageView afterwards.
 * With a context set, the image is saved to the app cache directory and decoded from that file, or
 * decoded straight from the URL if saving fails; without a context it always decodes from the URL.
 * context, MaxWidth and MaxHeight are read in the background step, so they must be set before
 * execute.
 */
package uk.co.telmerix.telmerix.core.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import uk.co.telmerix.telmerix.core.common;

public class GetImageTask extends AsyncTask<String, Void, Bitmap>
{
    ImageView bmImage;
    Bitmap mBmp = null;
    public Context context = null;
    public int MaxWidth = 500;
    public int MaxHeight = 500;

    public GetImageTask(ImageView bmImage)
    {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls)
    {
        String urldisplay = urls[0];
        try
        {
            if (context != null)
            {
                // Removing every '/' and ':' flattens the URL into one file name, so "x:/y/z.png"
                // becomes "xyz.png".
                String FileName = urldisplay.replace("/", "");
                FileName = FileName.replace(":", "");
                File FileDir = context.getCacheDir();
                boolean FileOK = common.SaveURLToFile(urldisplay, FileDir, FileName);
                if (FileOK)
                {
                    mBmp = common.decodeSampledBitmapFromFile(FileDir.getPath() + "/" + FileName, MaxWidth, MaxHeight);
                }
                else
                {
                    mBmp = common.decodeSampledBitmapFromUrl(urldisplay ,MaxWidth, MaxHeight);
                }
            }
            else
            {
                mBmp = common.decodeSampledBitmapFromUrl(urldisplay ,MaxWidth, MaxHeight);
            }
            return mBmp;
        }
        catch (Exception e)
        {
            // Any exception is logged and yields null, and onPostExecute then leaves the image
            // view as it was.
            Log.e("Error", (e.getMessage()!=null?e.getMessage():"?"));
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(Bitmap result)
    {
        if (result != null)
        {
            //Apply the bitmap to the image view
            bmImage.setImageBitmap(result);
        }
        // Clearing these keeps the finished task from holding the view and context.
        mBmp = null;
        bmImage = null;
        context = null;
    }
}
