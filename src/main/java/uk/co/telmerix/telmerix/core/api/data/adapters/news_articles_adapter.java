/*
 * Builds the rows of a news list: each row shows the article's title, its head paragraph and its
 * day and month labels, plus a thumbnail that is fetched off the UI thread. getView fills the
 * text, shows a progress bar and starts a DownloadImageTask. That task stores the image in the app
 * cache directory, decodes it, and on the UI thread calls ImageLoaded to hide the progress bar and
 * either reveal or hide the thumbnail. Each task keeps the ImageView and ProgressBar of the row
 * that started it, so its result lands on that row even after the shared view fields have moved
 * on.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.news_articles;
import uk.co.telmerix.telmerix.core.api.data.record.news_article;
import uk.co.telmerix.telmerix.core.common;

public class news_articles_adapter extends ArrayAdapter<news_article> {
    private final Context context;
    private news_articles values;

    /**
     * These view fields are overwritten on every getView call and hold only the most recently
     * built row.
     */
    TextView mTitle;
    TextView mDescription;
    TextView mDay;
    TextView mMonth;
    ImageView mThumbnail;
    ProgressBar mProgressThumbnail;

    public news_articles_adapter(Context context, news_articles values) {
        super(context, R.layout.rowlayout_news_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row is inflated for every position shown.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_news_list_item, parent, false);

        mTitle = rowView.findViewById(R.id.txtTitle);
        mDescription = rowView.findViewById(R.id.txtDescription);
        mDay = rowView.findViewById(R.id.txtDay);
        mMonth = rowView.findViewById(R.id.txtMonth);
        mThumbnail = rowView.findViewById(R.id.imgThumbnail);
        mProgressThumbnail = rowView.findViewById(R.id.progressThumbnail);

        news_article article = values.get(position);

        mTitle.setText(article.newstitle);
        mDescription.setText(article.headpg);

        // When publishdate is null, the day and month labels keep whatever text the layout gives
        // them.
        if(article.publishdate != null) {
            mMonth.setText(article.month_name());
            mDay.setText(article.publishdate_day());
        }

        // The thumbnail download starts only when the layout contains imgThumbnail. The progress
        // bar is made visible first and stays up until the task finishes.
        if(mThumbnail != null) {
            mThumbnail.setMaxWidth(rowView.getWidth());
            mProgressThumbnail.setVisibility(View.VISIBLE);
            // Any exception thrown while starting the task is swallowed, and the row is still
            // returned.
            try {
                new DownloadImageTask(mThumbnail, mProgressThumbnail).execute(article);
            } catch (Exception e) {
            }
        } else {
            ImageLoaded(false, mThumbnail, mProgressThumbnail);
        }

        return rowView;
    }

    @Override
    public news_article getItem(int position) {
        return values.get(position);
    }

    /**
     * Hides the progress bar in every case. On failure the thumbnail is set to GONE rather than
     * INVISIBLE, so the row takes up no space for the image.
     */
    public void ImageLoaded(boolean loaded, ImageView thumbnail, ProgressBar progressThumbnail) {
        progressThumbnail.setVisibility(View.GONE);
        if(loaded) {
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * doInBackground runs on a worker thread and does the network and file work. onPostExecute
     * runs on the UI thread and is the only place that touches the views.
     */
    private class DownloadImageTask extends AsyncTask<news_article, Void, Bitmap> {
        ImageView bmImage;
        ProgressBar bmProgress;
        news_article mArticle;
        public DownloadImageTask(ImageView bmImage, ProgressBar bmProgress) {this.bmImage = bmImage; this.bmProgress = bmProgress;}
        protected Bitmap doInBackground(news_article... article) {
            Bitmap thumbnail = null;
            mArticle = article[0];
            String urldisplay = mArticle.FullThumbnailURL();
            try
            {
                // cache file name is the URL without slashes and colons
                String filename = urldisplay.replace("/", "");
                filename = filename.replace(":", "");
                File cachefolder = getContext().getCacheDir();
                // When the save succeeds, the bitmap is decoded from the cached file. Otherwise it
                // is decoded straight from the URL. Both paths request 500 by 500 as the sampling
                // size.
                Boolean cached = common.SaveURLToFile(urldisplay, cachefolder, filename);
                if(cached) {
                    String absFilename = cachefolder.getPath() + "/" + filename;
                    thumbnail = common.decodeSampledBitmapFromFile(absFilename, 500, 500);
                } else {
                    thumbnail = common.decodeSampledBitmapFromUrl(urldisplay, 500, 500);
                }
            }
            catch (Exception e) {
                // Any failure is logged, using "?" when the exception has no message, and null is
                // returned so that onPostExecute hides the thumbnail.
                Log.e("Error", (e.getMessage()!=null?e.getMessage():"?"));
                e.printStackTrace();
            }
            return thumbnail;
        }
        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                // ImageLoaded makes the view visible before the bitmap is set on it.
                ImageLoaded(true, bmImage, bmProgress);
                bmImage.setImageBitmap(result);
            } else {
                ImageLoaded(false, bmImage, bmProgress);
            }
        }
    }

}
