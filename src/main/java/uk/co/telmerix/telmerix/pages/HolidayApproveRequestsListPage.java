/*
 * Shows the holiday requests of one chosen user, with that user's full name as the header. The
 * user arrives through setCurrentHolidayUser or from the saved instance state, and drawRequests
 * fills the list only once the views exist, so a user set before the view is created is drawn
 * later from onViewCreated. Back returns to the holiday approval users list.
 */
package uk.co.telmerix.telmerix.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.adapters.holidayapprove_requests_adapter;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_user;
import uk.co.telmerix.telmerix.core.constants;

public class HolidayApproveRequestsListPage extends PageFragment implements AdapterView.OnItemClickListener
{
    ListView mListItems;
    TextView mHeader;
    holidayapprove_requests_adapter mAdapter;
    /**
     * Kept across recreation through onSaveInstanceState; null means nothing is drawn.
     */
    public holiday_user currentHolidayUser = null;

    public static HolidayApproveRequestsListPage newInstance()
    {
        HolidayApproveRequestsListPage page = new HolidayApproveRequestsListPage();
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
        return inflater.inflate(R.layout.fragment_holidayapprove_requests_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up before drawRequests runs, as it returns early while mListItems
        // is null and then writes to mHeader.
        mListItems = this.getView().findViewById(R.id.listItems);
        mHeader = getView().findViewById(R.id.litPageHeader);
        if(savedInstanceState!=null)
        {
            if(savedInstanceState.containsKey("currentHolidayUser"))
            {
                // Only the key written by onSaveInstanceState is read; if it is absent, any user
                // already set by setCurrentHolidayUser is kept.
                currentHolidayUser = (holiday_user)savedInstanceState.getSerializable("currentHolidayUser");
            }
        }
        if(currentHolidayUser!=null)
        {
            drawRequests();
        }

        mListItems.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if(currentHolidayUser!=null)
        {
            savedInstanceState.putSerializable("currentHolidayUser", currentHolidayUser);
        }
    }

    @Override
    public void onBackPressed()
    {
        this.mListener.onChangePage(constants.APP_PAGE.HOLIDAYAPPROVE_USERS_LIST_PAGE, 0, 0);
    }

    @Override
    protected void onFirstDraw()
    {
        super.onFirstDraw();
    }

    /**
     * Redraws at once when the views exist; otherwise only stores the user for onViewCreated to
     * draw.
     */
    public void setCurrentHolidayUser(holiday_user user)
    {
        currentHolidayUser = user;
        drawRequests();
    }

    protected void drawRequests()
    {
        if(mListItems==null)
        {
            return;
        }

        if(currentHolidayUser==null)
        {
            return;
        }
        mHeader.setText(currentHolidayUser.fullname());
        // Without a context the header is still set but the list keeps its previous adapter.
        if(this.getContext()!=null)
        {
            // The adapter wraps the user's Holidays collection and receives the app object through
            // setApp.
            mAdapter = new holidayapprove_requests_adapter(this.getContext(), currentHolidayUser.Holidays);
            mAdapter.setApp(app);
            mListItems.setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {

    }
}
