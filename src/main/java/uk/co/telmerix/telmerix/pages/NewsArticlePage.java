package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.AFIAPIException;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.WebContentWrapper;
import uk.co.telmerix.telmerix.core.api.data.record.news_article;
import uk.co.telmerix.telmerix.core.api.data.record.notification;
import uk.co.telmerix.telmerix.core.constants;

/**
 * Shows one news article in a WebView. When a notification is tied to it, opening the page marks
 * that notification read.
 */
public class NewsArticlePage extends PageFragment {

    private static final String NEWSITEMID = "NEWSITEMID";
    private static final String NOTIFICATIONID = "NOTIFICATIONID";

    private long mNewsItemID;
    private long mNotificationID;

    TextView mPageHeader;

    WebView mWebView;

    news_article objNewsArticle = null;

    public NewsArticlePage() {
        // Required empty public constructor
    }

    /**
     * Both ids go into the arguments so they survive recreation. A NotificationID of 0 means no
     * notification is known.
     */
    public static NewsArticlePage newInstance(long NewsItemID, long NotificationID) {
        NewsArticlePage fragment = new NewsArticlePage();
        Bundle args = new Bundle();
        args.putLong(NEWSITEMID, NewsItemID);
        args.putLong(NOTIFICATIONID, NotificationID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNewsItemID = getArguments().getLong(NEWSITEMID);
            mNotificationID = getArguments().getLong(NOTIFICATIONID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_article_page, container, false);
    }

    @Override
    public void onBackPressed() {
        mListener.onChangePage(constants.APP_PAGE.NEWS_LIST_PAGE, 0, 0);
    }

    /**
     * The header and the loaded article are saved so a restored view can show them without
     * fetching again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mNewsItemID", mNewsItemID);
        if(mPageHeader != null){
            outState.putString("mPageHeader", mPageHeader.getText().toString());
        }
        if(objNewsArticle != null) {
            outState.putSerializable("objNewsArticle", objNewsArticle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPageHeader = getView().findViewById(R.id.litPageHeader);
        mWebView = getView().findViewById(R.id.txtWebView);

        // Values saved here take precedence over the arguments read in onCreate.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("mNewsItemID")){
                mNewsItemID = savedInstanceState.getLong("mNewsItemID");
            }
            if(savedInstanceState.containsKey("mPageHeader")){
                mPageHeader.setText(savedInstanceState.getString("mPageHeader"));
            }
            if(savedInstanceState.containsKey("objNewsArticle")){
                try {
                    objNewsArticle = (news_article) savedInstanceState.getSerializable("objNewsArticle");
                }catch(ClassCastException cex){
                    objNewsArticle = null;
                }
            }
        }

        // Opened without a notification id (the list page passes 0), the page looks for a "News
        // Article" notification whose link equals the article id as text.
        if(mNotificationID == 0) {
            if (app != null) {
                if (app.getCurrentSettings() != null) {
                    if (app.getCurrentSettings().Notifications() != null) {
                        for(int i=0;i<app.getCurrentSettings().Notifications().size();i++){
                            notification currentNotification = app.getCurrentSettings().Notifications().get(i);
                            if(currentNotification != null){
                                if(currentNotification.notificationtype.compareTo("News Article") == 0){
                                    if(currentNotification.notificationlink.compareTo(String.valueOf(mNewsItemID)) == 0){
                                        mNotificationID = currentNotification.notificationid;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Fetches only when no saved copy was restored. Otherwise it renders the saved content
        // directly.
        if(objNewsArticle == null) {
            new GetNewsArticleTask(mNewsItemID).execute();
        }else{
            mWebView.loadData(WebContentWrapper.WrapHtml(objNewsArticle.newscontent, 100, 100), "text/html; charset=UTF-8", null);
        }
    }

    /**
     * Fetches the article. When a notification id is known, it also marks that notification read
     * and sends the change. A failed send returns false even if the article loaded.
     */
    private class GetNewsArticleTask extends AsyncTask<Void, Void, Boolean> {
        long mID = 0;

        boolean CallNotificationsChanged = false;

        GetNewsArticleTask(long NewsItemID){
            mID = NewsItemID;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }

            try {
                objNewsArticle = app.CommonAPI.GetNewsArticle(mID);
            } catch (AFIAPIException e) {
                objNewsArticle = null;
            }
            if(mNotificationID > 0){
                // Get notification and mark it read.
                if(app.getCurrentSettings() != null) {
                    notification objNotification = app.getCurrentSettings().NotificationById(mNotificationID);
                    if(objNotification != null && objNotification.notificationread == null){
                        objNotification.MarkRead();
                        if(!app.CommonAPI.UpdateNotificationStatus(objNotification)){
                            return false;
                        }
                        CallNotificationsChanged = true;
                    }
                }
            }

            if(objNewsArticle == null){
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // A read mark that was sent reaches listeners even if the article failed to load.
            if(CallNotificationsChanged){
                mListener.NotificationsChanged();
                CallNotificationsChanged = false;
            }

            if(success){
                mPageHeader.setText(objNewsArticle.newstitle);
                mWebView.loadData(WebContentWrapper.WrapHtml(objNewsArticle.newscontent, 100, 100), "text/html; charset=UTF-8", null);
            }else{
                // On failure, the page shows a message and returns to the list. It does neither
                // if the fragment is detached.
                Context ctx = getContext();
                if(ctx != null){
                    Toast.makeText(ctx, "Couldn't load news article", Toast.LENGTH_LONG).show();
                    mListener.onChangePage(constants.APP_PAGE.NEWS_LIST_PAGE,0,0);
                }
            }

        }
    }

}
