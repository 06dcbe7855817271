/*
 * Shows the notifications held in the app's current settings, refreshes them from the network, and
 * on a tap marks one read and opens a page chosen by its type. onFirstDraw binds any held list at
 * once, then GetNotificationsTask repopulates the settings in the background and rebinds a fresh
 * adapter. A tap marks the item read locally, tells the listener and redraws the list.
 * UpdateNotificationsTask then sends every changed notification to the server. The settings'
 * notification list is the state shared by the adapter, the click handler and both tasks.
 */
package uk.co.telmerix.telmerix.pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.adapters.notifications_adapter;
import uk.co.telmerix.telmerix.core.api.data.record.notification;
import uk.co.telmerix.telmerix.core.constants;

public class NotificationListPage extends PageFragment implements AdapterView.OnItemClickListener{

    public NotificationListPage() {
        // Required empty public constructor
    }

    notifications_adapter mAdapter;
    ListView mListItems;


    /**
     * Takes no arguments; the empty bundle only satisfies the fragment argument convention.
     */
    public static NotificationListPage newInstance() {
        NotificationListPage fragment = new NotificationListPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the home page with both ids zero.
        mListener.onChangePage(constants.APP_PAGE.HOME_PAGE, 0, 0);
    }

    @Override
    protected void onFirstDraw(){
        super.onFirstDraw();
        mListItems = getView().findViewById(R.id.listItems);

        // Held notifications are shown before the refresh finishes. When there are none, no
        // adapter is set until GetNotificationsTask succeeds.
        if(app.getCurrentSettings().Notifications() != null) {
            mAdapter = new notifications_adapter(getContext(), app.getCurrentSettings().Notifications());
            mListItems.setAdapter(mAdapter);
        }
        mListItems.setOnItemClickListener(this);
        // Runs after the listener is attached, so the refreshed list is also clickable.
        new GetNotificationsTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        notification obj = mAdapter.getItem(position);
        // A refresh (a push) may have replaced the held notifications since the rows were drawn:
        // mark the one held now, so the badge and UpdateNotificationsTask see it.
        notification held = app.getCurrentSettings().NotificationById(obj.notificationid);
        if(held != null) obj = held;
        if(obj != null){
            // Captured before navigation and passed as the third onChangePage argument, so the
            // target page knows which notification opened it.
            long lNotificationID = obj.notificationid;
            // Only an unread item (null notificationread) is marked and sent to the server.
            // Tapping an already read item only navigates.
            if(obj.notificationread == null) {
                obj.MarkRead();
                mListener.NotificationsChanged();
                mAdapter.notifyDataSetChanged();
                // The task sends every notification whose hasChanged is true, not only this one.
                new UpdateNotificationsTask().execute();
            }
            long iLinkedItem = 0;
            // Parses the link as a number: "42" gives 42, while "abc" throws in the Long
            // constructor and falls back to 0. An empty or null link also stays 0.
            if(obj.notificationlink != null && obj.notificationlink.compareTo("")!=0) {
                try {
                    iLinkedItem = new Long(obj.notificationlink);
                }catch(Exception ex) {
                    iLinkedItem = 0;
                }
            }
            // A type not listed here, or none, opens no page. The click still marks the item read.
            switch (obj.notificationtype == null ? "" : obj.notificationtype){
                case "News Article": {
                    mListener.onChangePage(constants.APP_PAGE.NEWS_ARTICLE_PAGE, iLinkedItem, lNotificationID);
                    break;
                }
                case "Toolbox Talks": {
                    mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALKS_ARTICLE_PAGE, iLinkedItem, lNotificationID);
                    break;
                }
                case "Holiday Approved": {
                    mListener.onChangePage(constants.APP_PAGE.HOLIDAYS_LIST_PAGE, iLinkedItem, lNotificationID);
                    break;
                }
                case "Holiday Response": {
                    mListener.onChangePage(constants.APP_PAGE.HOLIDAYS_LIST_PAGE, iLinkedItem, lNotificationID);
                    break;
                }
                case "Whereabouts Reminder": {
                    // Whereabouts reminders ignore the link and pass 0 as the item id.
                    mListener.onChangePage(constants.APP_PAGE.WHEREABOUTS_ADD_PAGE, 0, lNotificationID);
                    break;
                }
            }
        }
    }

    /**
     * Reloads the notifications and rebinds the list; the Boolean is the result of
     * PopulateNotifications.
     */
    private class GetNotificationsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }
            return app.getCurrentSettings().PopulateNotifications(true,true);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A new adapter is built over the settings' current list instead of notifying the old
            // one, because the refresh may have replaced the list. It returns early if the
            // fragment has lost its context.
            if(success){
                if(mAdapter !=null){
                    mAdapter = null;
                }
                if(getContext() == null){
                    return;
                }
                mAdapter = new notifications_adapter(getContext(), app.getCurrentSettings().Notifications());
                mListItems.setAdapter(mAdapter);
            }

            // The empty label is updated even after a failed refresh. It is shown when the list
            // view is missing or has zero rows, and hidden otherwise.
            if(getView() == null){
                return;
            }
            TextView EmptyText = getView().findViewById(R.id.lblEmpty);
            if(EmptyText != null){
                if(mListItems == null){
                    EmptyText.setVisibility(View.VISIBLE);
                }else{
                    if(mListItems.getCount() == 0){
                        EmptyText.setVisibility(View.VISIBLE);
                    }else{
                        EmptyText.setVisibility(View.GONE);
                    }
                }
            }


        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends each changed notification in order and stops at the first failed send. It returns true
     * only if at least one was sent. For example, with three changed items where the second fails,
     * the first is sent, the third is not, and the result is false.
     */
    private class UpdateNotificationsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }
            int countUpdated = 0;
            if(app.getCurrentSettings() == null){ return false; }
            if(app.getCurrentSettings().Notifications() == null){ return false; }

            for(int i=0;i<app.getCurrentSettings().Notifications().size();i++) {
                notification obj = app.getCurrentSettings().Notifications().get(i);
                if(obj != null) {
                    if(obj.hasChanged()) {
                        if (app.CommonAPI.UpdateNotificationStatus(obj)) {
                            countUpdated ++;
                        }else{
                            return false;
                        }
                    }
                }
            }

            if(countUpdated > 0) {

                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On success the listener is told again, so anything counting unread items reflects
            // the state the server accepted.
            if(success){
                if(mListener != null) {
                    mListener.NotificationsChanged();
                }
            }

        }

        @Override
        protected void onCancelled() {

        }
    }
}
