/*
 * Lists the users returned by GetLineManagerHolidayUsers for the current user, and hands a chosen
 * user to the page listener through showHolidayApproveRequestsList. The list comes from the saved
 * instance state when one was stored, otherwise from GetLineManagerHolidayUsersTask, which writes
 * the shared listRecords field in the background and then builds the adapter on the main thread.
 * Both paths end by showing the lblEmpty label when the list view has no rows and hiding it
 * otherwise. Back returns to the holidays list page.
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
import uk.co.telmerix.telmerix.core.api.data.adapters.holidayapprove_users_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.holiday_users;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_user;
import uk.co.telmerix.telmerix.core.constants;

public class HolidayApproveUsersListPage extends PageFragment implements AdapterView.OnItemClickListener
{
    ListView mListItems;
    holidayapprove_users_adapter mAdapter;
    holiday_users listRecords = null;

    public static HolidayApproveUsersListPage newInstance()
    {
        HolidayApproveUsersListPage page = new HolidayApproveUsersListPage();
        Bundle args = new Bundle();
        page.setArguments(args);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_holidayapprove_users_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mListItems = this.getView().findViewById(R.id.listItems);
        // The click listener is set before any early return below, so rows are clickable whichever
        // path fills the list.
        mListItems.setOnItemClickListener(this);

        // A saved list skips the fetch. Without one, as after a rotation during a fetch or after a
        // failed one, the list is fetched again.
        if(savedInstanceState!=null && savedInstanceState.containsKey("listRecords"))
        {
            // A null value skips the adapter, so the label below shows as empty.
            listRecords = (holiday_users)savedInstanceState.getSerializable("listRecords");
            if(listRecords!=null)
            {
                if(mAdapter!=null)
                {
                    mAdapter = null;
                }
                // A detached fragment returns here, before the empty label is updated.
                if(this.getContext()==null)
                {
                    return;
                }
                mAdapter = new holidayapprove_users_adapter(this.getContext(),listRecords);
                mListItems.setAdapter(mAdapter);
            }
            if (this.getView() == null) return;
            // The label is looked up each time, and a layout without it skips this step.
            TextView lblEmpty = this.getView().findViewById(R.id.lblEmpty);
            if (lblEmpty != null)
            {
                if (mListItems == null)
                {
                    lblEmpty.setVisibility(View.VISIBLE);
                }
                else
                {
                    // With no adapter set, getCount is 0, so the label shows.
                    if (mListItems.getCount() == 0)
                    {
                        lblEmpty.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lblEmpty.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            new GetLineManagerHolidayUsersTask().execute();
        }

    }

    @Override
    public void onBackPressed()
    {
        this.mListener.onChangePage(constants.APP_PAGE.HOLIDAYS_LIST_PAGE, 0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if(listRecords!=null)
        {
            savedInstanceState.putSerializable("listRecords", listRecords);
        }
    }

    @Override
    protected void onFirstDraw()
    {
        super.onFirstDraw();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Clicks before an adapter exists are ignored; otherwise the row's holiday_user is passed
        // on when a listener is attached.
        if(mAdapter!=null)
        {
            holiday_user item = mAdapter.getItem(i);
            if(mListener!=null)
            {
                mListener.showHolidayApproveRequestsList(item);
            }
        }
    }

    private class GetLineManagerHolidayUsersTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // A null app or no network returns false without calling the API.
            if (app == null) return false;
            if (app.hasNetworkConnection())
            {
                // A null result overwrites listRecords with null, which onSaveInstanceState then
                // does not store.
                listRecords = app.CommonAPI.GetLineManagerHolidayUsers(app.getCurrentSettings().CurrentUserRecord().UserID, 0);
                if (listRecords == null) return false;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only a successful fetch replaces the adapter; a failure keeps the current one and
            // still updates the empty label below.
            if (aBoolean) {
                if (mAdapter != null) {
                    mAdapter = null;
                }
                // Without a context the fragment is detached, so the list is kept but neither
                // drawn nor labelled.
                if (getContext() == null) {
                    return;
                }
                mAdapter = new holidayapprove_users_adapter(getContext(), listRecords);
                mListItems.setAdapter(mAdapter);
            }

            // Same visibility rule as in onViewCreated: the label shows when the list view has no
            // rows, as after a failed first fetch, and hides otherwise.
            if (getView() == null) return;
            TextView lblEmpty = getView().findViewById(R.id.lblEmpty);
            if (lblEmpty != null)
            {
                if (mListItems == null)
                {
                    lblEmpty.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (mListItems.getCount() == 0)
                    {
                        lblEmpty.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lblEmpty.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
