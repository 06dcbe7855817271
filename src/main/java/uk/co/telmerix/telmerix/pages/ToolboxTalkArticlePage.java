/*
 * Shows one toolbox talk document in a WebView and records the notification that led to it as read
 * and actioned. The document and notification ids come from newInstance arguments, or from saved
 * state when the view is recreated. If the notification id is zero, it is looked up among the held
 * notifications by type and link. GetToolboxTalkTask fetches the article, marks the notification
 * read and sends that status. Its onPostExecute shows the article and calls
 * UpdateNotificationActioned, which runs UpdateNotificationTask to reload the notifications and
 * mark this one actioned. The confirm button takes the same actioned path.
 */
package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.WebContentWrapper;
import uk.co.telmerix.telmerix.core.api.data.record.notification;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk;
import uk.co.telmerix.telmerix.core.constants;

public class ToolboxTalkArticlePage extends PageFragment {

    /**
     * Argument keys used by newInstance and onCreate. Saved instance state uses its own key
     * strings.
     */
    private static final String DOCUMENTID = "DOCUMENTID";
    private static final String NOTIFICATIONID = "NOTIFICATIONID";

    private long mDocumentID;
    private long mNotificationID;

    TextView mPageHeader;

    WebView mWebView;

    toolbox_talk objToolboxTalk = null;
    notification objNotification = null;

    LinearLayout mPnlConfirm = null;
    Button mConfirm = null;

    public ToolboxTalkArticlePage() {
        // Required empty public constructor
    }

    public static ToolboxTalkArticlePage newInstance(long TTDocumentID, long NotificationID) {
        ToolboxTalkArticlePage fragment = new ToolboxTalkArticlePage();
        Bundle args = new Bundle();
        args.putLong(DOCUMENTID, TTDocumentID);
        args.putLong(NOTIFICATIONID, NotificationID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDocumentID = getArguments().getLong(DOCUMENTID);
            // getLong returns 0 for a missing key, and 0 means no notification.
            mNotificationID = getArguments().getLong(NOTIFICATIONID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_toolbox_talk_article_page, container, false);
    }

    @Override
    public void onBackPressed() {
        // The article may not be loaded yet
        long documentTypeID = objToolboxTalk != null ? objToolboxTalk.onlinedocumenttypeid : 0;
        // Returns to the list for this article's document type, or to type 0 when no article has
        // loaded.
        mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALKS_LIST_PAGE, documentTypeID, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id, header and article lets recreation redraw from the bundle instead of
        // fetching again.
        outState.putLong("mDocumentID", mDocumentID);
        if(mPageHeader != null){
            outState.putString("mPageHeader", mPageHeader.getText().toString());
        }
        if(objToolboxTalk != null) {
            outState.putSerializable("objToolboxTalk", objToolboxTalk);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPageHeader = getView().findViewById(R.id.litPageHeader);
        mWebView = getView().findViewById(R.id.txtWebView);
        mPnlConfirm = getView().findViewById(R.id.pnlConfirm);
        mConfirm = getView().findViewById(R.id.btnConfirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnConfirm_Click();
            }
        });

        // Saved values override the ids read from arguments in onCreate.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("mDocumentID")){
                mDocumentID = savedInstanceState.getLong("mDocumentID");
            }
            if(savedInstanceState.containsKey("mNotificationID")){
                mNotificationID = savedInstanceState.getLong("mNotificationID");
            }
            if(savedInstanceState.containsKey("mPageHeader")){
                mPageHeader.setText(savedInstanceState.getString("mPageHeader"));
            }
            if(savedInstanceState.containsKey("objToolboxTalk")){
                try {
                    objToolboxTalk = (toolbox_talk) savedInstanceState.getSerializable("objToolboxTalk");
                }catch(ClassCastException cex){
                    objToolboxTalk = null;
                }
            }
        }

        // Finds the notification for this document when none was passed. For example, document 57
        // matches a "Toolbox Talks" notification whose link is "57". The loop does not stop at a
        // match, so the last match wins.
        if(mNotificationID == 0) {
            if (app != null) {
                if (app.getCurrentSettings() != null) {
                    if (app.getCurrentSettings().Notifications() != null) {
                        for(int i=0;i<app.getCurrentSettings().Notifications().size();i++){
                            notification currentNotification = app.getCurrentSettings().Notifications().get(i);
                            if(currentNotification != null){
                                if("Toolbox Talks".equals(currentNotification.notificationtype)){
                                    if(String.valueOf(mDocumentID).equals(currentNotification.notificationlink)){
                                        mNotificationID = currentNotification.notificationid;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }



        // Fetches only when no article was restored. A restored article is rendered immediately.
        if(objToolboxTalk == null) {
            new GetToolboxTalkTask(mDocumentID).execute();
        }else{
            mWebView.loadData(WebContentWrapper.WrapHtml(objToolboxTalk.documentcontent, 100, 100), "text/html; charset=UTF-8", null);
        }
    }


    protected void btnConfirm_Click() {
        // Mark notification as actioned.
        UpdateNotificationActioned();
        // The panel is hidden as soon as the click is handled, without waiting for the server.
        mPnlConfirm.setVisibility(View.GONE);
    }

    /**
     * Loads the article by id and marks any linked notification read. The work runs in the
     * background and the result is applied on the UI thread.
     */
    private class GetToolboxTalkTask extends AsyncTask<Void, Void, Boolean> {
        long mID = 0;

        /**
         * Set in the background and read in onPostExecute, so the listener is called on the UI
         * thread.
         */
        boolean CallNotificationsChanged = false;

        GetToolboxTalkTask(long TTDocumentID){
            mID = TTDocumentID;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }

            // The article is fetched before the notification is handled. If the read status then
            // fails to send, the task returns false even though the article arrived, so
            // onPostExecute takes the error path.
            objToolboxTalk = app.CommonAPI.GetToolboxTalk(mID);
            if(mNotificationID > 0){
                // Get notification and mark it read.
                if(app.getCurrentSettings() != null) {
                    objNotification = app.getCurrentSettings().NotificationById(mNotificationID);
                    // Only an unread notification is marked and sent. An already read one leaves
                    // CallNotificationsChanged false.
                    if(objNotification != null && objNotification.notificationread == null){
                        objNotification.MarkRead();
                        if(!app.CommonAPI.UpdateNotificationStatus(objNotification)){
                            return false;
                        }
                        CallNotificationsChanged = true;
                    }
                }
            }else{
                // With no notification id, objNotification stays null, so onPostExecute skips the
                // actioned step.
                objNotification = null;
            }

            if(objToolboxTalk == null){
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The listener is told before success is checked, so a sent read mark is reported even
            // when the page then shows the error.
            if(CallNotificationsChanged){
                mListener.NotificationsChanged();
                CallNotificationsChanged = false;
            }

            if(success){
                mPageHeader.setText(objToolboxTalk.documenttitle);
                mWebView.loadData(WebContentWrapper.WrapHtml(objToolboxTalk.documentcontent, 100, 100), "text/html; charset=UTF-8", null);

                // An unactioned notification is marked actioned automatically on load. In every
                // branch here the confirm panel ends up hidden.
                if(objNotification != null){
                    // Have a notification to confirm.
                    if(objNotification.notificationactioned == null) {
                        // Hide confirmation Panel
                        mPnlConfirm.setVisibility(View.GONE);
                        // Mark actioned
                        UpdateNotificationActioned();
                    }else{
                        // Hide confirmation Panel
                        mPnlConfirm.setVisibility(View.GONE);
                    }
                }else{
                    // No notification to confirm.
                    mPnlConfirm.setVisibility(View.GONE);
                }

            }else{
                // The error toast and the return to the list (type 0) happen only while the
                // fragment is attached.
                Context ctx = getContext();
                if(ctx != null){
                    Toast.makeText(ctx, "Couldn't load toolbox article", Toast.LENGTH_LONG).show();
                    mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALKS_LIST_PAGE,0,0);
                }
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    protected void UpdateNotificationActioned(){
        // Zero means no notification is linked, so nothing is sent.
        if(mNotificationID != 0) {
            new UpdateNotificationTask(mNotificationID).execute();
        }
    }

    /**
     * Marks the notification actioned on the server and ignores the result.
     */
    private class UpdateNotificationTask extends AsyncTask<Void, Void, Boolean> {
        long mNotifyID = 0;

        UpdateNotificationTask(long NotificationID){
            mNotifyID = NotificationID;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }

            // Reloads the notifications first, so the actioned mark is applied to the current
            // copy. The task returns false if the id is no longer among them.
            app.getCurrentSettings().PopulateNotifications(true, true);
            notification obj = app.getCurrentSettings().NotificationById(mNotifyID);
            if(obj == null){
                return false;
            }
            obj.MarkActioned();
            if(app.CommonAPI.UpdateNotificationStatus(obj)){
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(success){

            }

        }

        @Override
        protected void onCancelled() {

        }
    }


}
