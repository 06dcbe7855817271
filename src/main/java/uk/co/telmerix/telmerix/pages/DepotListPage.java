/*
 * Shows the list of depots in a ListView, reusing a list kept in the saved instance state when
 * there is one and otherwise fetching it over the network with a background task. The field
 * listDepots is shared: onViewCreated builds the first adapter on it, GetDepotsTask replaces it
 * with the fetched list and swaps in a new adapter, and onSaveInstanceState stores it for the next
 * recreation. Back returns to the home page.
 */
package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.adapters.depots_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.depots;
import uk.co.telmerix.telmerix.core.constants;

public class DepotListPage extends PageFragment implements AdapterView.OnItemClickListener
{

    ListView mListDepots;
    depots_adapter mAdapter;
    depots listDepots = null;

    public static DepotListPage newInstance()
    {
        DepotListPage page = new DepotListPage();
        Bundle args = new Bundle();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_depot_list_page, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // A null list, as after a failed fetch, is not stored, so the next recreation starts from
        // an empty list.
        if(listDepots!=null)
        {
            savedInstanceState.putSerializable("listDepots", listDepots);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState!=null)
        {
            if(savedInstanceState.containsKey("listDepots"))
            {
                try{
                    listDepots = (depots)savedInstanceState.getSerializable("listDepots");
                }
                catch(ClassCastException cast)
                {
                    // A stored value of another type is dropped and treated as if nothing was
                    // saved.
                    listDepots = null;
                }
            }
        }

        // An empty list gives the adapter something to draw until the fetch finishes.
        if(listDepots==null)
        {
            listDepots = new depots();
        }

        mAdapter = new depots_adapter(this.getContext(), listDepots);
        mListDepots = this.getView().findViewById(R.id.listDepotItems);
        mListDepots.setAdapter(mAdapter);
        mListDepots.setOnItemClickListener(this);
        // Size 0 covers both a fresh start and a restored empty list, so either case fetches.
        if(listDepots.size()==0)
        {
            new GetDepotsTask().execute();
        }
    }

    @Override
    protected void onFirstDraw()
    {
        super.onFirstDraw();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int i, long l)
    {
        mAdapter.getItem(i);
    }

    @Override
    public void onBackPressed()
    {
        this.mListener.onChangePage(constants.APP_PAGE.HOME_PAGE, 0, 0);
    }

    private class GetDepotsTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... voids)
        {
        // Runs on a background thread and writes listDepots directly; false means no app, no
        // network or a null result, and onPostExecute then keeps the current adapter.
        if (app == null) return false;
        if(app.hasNetworkConnection())
        {
            listDepots = app.CommonAPI.GetDepots();
            if (listDepots == null)
            {
                return false;
            }
            return true;
        }
        return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (mAdapter != null) {
                    mAdapter = null;
                }
                // A null context means the fragment is no longer attached, so the fetched list is
                // kept but not shown.
                Context c = getContext();
                if (c == null) {
                    return;
                }
                // A new adapter is needed because the one from onViewCreated still wraps the
                // earlier empty list object.
                mAdapter = new depots_adapter(c, listDepots);
                if (mListDepots != null) {
                    if (mAdapter != null) {
                        mListDepots.setAdapter(mAdapter);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
