/*
 * Runs a searchable who's who screen: the view holds a search box, a button, four filter spinners
 * and an expanding result list. The company spinner is filled from a string array resource. The
 * team, manager and location spinners use lists restored from the saved state, or else start
 * background tasks that fetch them through app.CommonAPI. The search button stays hidden until all
 * three lists are non-null, and each loader task rechecks this when it finishes. doSearch reads
 * the four selections and starts a search task whose result replaces listWhosWho and the list
 * adapter; all four lists are saved to the Bundle so a recreated view can skip refetching.
 */
package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.controls.ExpandableHeightListView;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.adapters.location_spin_adapter;
import uk.co.telmerix.telmerix.core.api.data.adapters.manager_spin_adapter;
import uk.co.telmerix.telmerix.core.api.data.adapters.team_spin_adapter;
import uk.co.telmerix.telmerix.core.api.data.adapters.whoswho_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.locations;
import uk.co.telmerix.telmerix.core.api.data.collection.managers;
import uk.co.telmerix.telmerix.core.api.data.collection.teams;
import uk.co.telmerix.telmerix.core.api.data.collection.whoswho;
import uk.co.telmerix.telmerix.core.api.data.record.location;
import uk.co.telmerix.telmerix.core.api.data.record.manager;
import uk.co.telmerix.telmerix.core.api.data.record.team;
import uk.co.telmerix.telmerix.core.constants;

public class WhosWhoListPage extends PageFragment {

    /**
     * Shown by the search task's constructor and hidden at the end of that task's onPostExecute.
     */
    ProgressBar mProgressGetWhosWho = null;
    whoswho_adapter mWhosWhoAdapter = null;
    ExpandableHeightListView mListWhosWho = null;
    EditText mTextSearch;
    Button mBtnSearch;
    Spinner mCompany;
    Spinner mTeam;
    Spinner mLocation;
    Spinner mManager;
    ArrayAdapter<CharSequence> mCompanyAdapter;
    team_spin_adapter mTeamAdapter;
    location_spin_adapter mLocationAdapter;
    manager_spin_adapter mManagerAdapter;
    /**
     * A null list means it has not been loaded yet; setSearchEnabled and the InitSpinner methods
     * rely on that meaning.
     */
    teams teamlist=null;
    locations locationlist=null;
    managers managerlist=null;
    whoswho listWhosWho=null;

    /**
     * Attaches an empty argument Bundle; nothing here reads arguments back.
     */
    public static WhosWhoListPage newInstance() {
        WhosWhoListPage fragment = new WhosWhoListPage();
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
        return inflater.inflate(R.layout.fragment_whoswho_list_page, container, false);
    }

    /**
     * Only non-null lists are written, under the same keys onViewCreated reads, so a list that
     * never loaded is fetched again after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(teamlist != null)
            outState.putSerializable("teamlist", teamlist);
        if(locationlist != null)
            outState.putSerializable("locationlist", locationlist);
        if(managerlist != null)
            outState.putSerializable("managerlist", managerlist);
        if(listWhosWho != null)
            outState.putSerializable("listWhosWho", listWhosWho);
    }

    /**
     * This event is triggered soon after onCreateView()
     * Any view setup should occur here.  E.g., view lookups and attaching view listeners
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The views are found through getView(), which is the view just returned by onCreateView,
        // so the lookups run after inflation.
        mProgressGetWhosWho = getView().findViewById(R.id.progressGetWhosWho);

        mTextSearch=getView().findViewById(R.id.editTextSearch);
        mBtnSearch=getView().findViewById(R.id.btnSearch);
        mCompany=getView().findViewById(R.id.dropCompany);
        mTeam=getView().findViewById(R.id.dropTeam);
        mLocation=getView().findViewById(R.id.dropLocation);
        mManager=getView().findViewById(R.id.dropManager);
        mListWhosWho = getView().findViewById(R.id.listWhosWho);

        // A missing key leaves the field null, and a failed cast sets it to null, so either case
        // falls through to a network fetch in the matching InitSpinner method.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("teamlist")) {
                try {
                    teamlist = (teams) savedInstanceState.getSerializable("teamlist");
                } catch (Exception ex){
                    teamlist = null;
                }
            }
            if(savedInstanceState.containsKey("locationlist")) {
                try {
                    locationlist = (locations) savedInstanceState.getSerializable("locationlist");
                } catch (Exception ex){
                    locationlist = null;
                }
            }
            if(savedInstanceState.containsKey("managerlist")) {
                try {
                    managerlist = (managers) savedInstanceState.getSerializable("managerlist");
                } catch (Exception ex){
                    managerlist = null;
                }
            }
            if(savedInstanceState.containsKey("listWhosWho")) {
                try {
                    listWhosWho = (whoswho) savedInstanceState.getSerializable("listWhosWho");
                } catch (Exception ex){
                    listWhosWho = null;
                }
            }
        }


        // Gives the adapter an empty list to show before any search has run.
        if(listWhosWho==null)
            listWhosWho=new whoswho();

        mWhosWhoAdapter = new whoswho_adapter(getContext(), listWhosWho);
        if(mListWhosWho != null) {
            mListWhosWho.setAdapter(mWhosWhoAdapter);
            mListWhosWho.setExpanded(true);
        }

        // Runs before the spinners are set up: with all three lists restored the button shows at
        // once, otherwise it stays hidden until the loader tasks call this again.
        setSearchEnabled();

        // Company is filled at once from resources; the other three either bind their restored
        // list or start their own fetch task.
        InitSpinner_Company();
        InitSpinner_Team();
        InitSpinner_Manager();
        InitSpinner_Location();

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation asks the page listener to switch to the home page instead of leaving the
        // screen.
        mListener.onChangePage(constants.APP_PAGE.HOME_PAGE, 0, 0);
    }

    @Override
    protected void onFirstDraw() {
        super.onFirstDraw();
    }

    protected void setSearchEnabled()
    {
        // Hides the button first, so any null list ends the method with the button hidden; for
        // example, teams and managers loaded but locations null keeps search unavailable.
        mBtnSearch.setVisibility(View.GONE);
        if(teamlist==null)
            return;
        if(managerlist==null)
            return;
        if(locationlist==null)
            return;
        mBtnSearch.setVisibility(View.VISIBLE);
    }

    protected void InitSpinner_Company()
    {
        // No Any entry is added here; if a resource entry's text equals Any, ignoring case, the
        // search task sends an empty company.
        mCompanyAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.whos_who_companies, android.R.layout.simple_spinner_item);

        mCompanyAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mCompany.setAdapter(mCompanyAdapter);
        mCompany.setSelection(0);
    }

    protected void InitSpinner_Team()
    {
        // Restored teams are bound directly; otherwise GetTeamsTask builds the same adapter when
        // its fetch finishes.
        if (teamlist != null) {

            mTeamAdapter = new team_spin_adapter(getContext(), android.R.layout.simple_spinner_item, teamlist);
            mTeamAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            mTeam.setAdapter(mTeamAdapter);
            mTeam.setSelection(0);
        }
        else
        {
            new GetTeamsTask().execute((Void) null);
        }
    }


    protected void InitSpinner_Manager()
    {
        // Same choice as the team spinner: bind the restored managers or fetch them in the
        // background.
        if (managerlist != null) {

            mManagerAdapter = new manager_spin_adapter(getContext(), android.R.layout.simple_spinner_item, managerlist);
            mManagerAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            mManager.setAdapter(mManagerAdapter);
            mManager.setSelection(0);
        }
        else
        {
            new GetManagersTask().execute((Void) null);
        }
    }

    protected void InitSpinner_Location()
    {
        // Same choice again, for locations.
        if (locationlist != null) {

            mLocationAdapter = new location_spin_adapter(getContext(), android.R.layout.simple_spinner_item, locationlist);
            mLocationAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            mLocation.setAdapter(mLocationAdapter);
            mLocation.setSelection(0);
        }
        else
        {
            new GetLocationsTask().execute((Void) null);
        }
    }

    /**
     * Each spinner must have a selection; the first empty one shows a toast and stops the search,
     * in the order company, location, manager, team.
     */
    protected void doSearch()
    {
        String textSearch ;
        String company ;
        String location ;
        String manager ;
        String team ;


        textSearch=mTextSearch.getText().toString();

        if(mCompany.getSelectedItem() == null) {
            // Show a message asking the user to select a company
            Toast.makeText(getContext(), "You must select the company", Toast.LENGTH_LONG).show();
            return;
        }
        company=mCompany.getSelectedItem().toString();

        if(mLocation.getSelectedItem() == null) {
            // Show a message asking the user to select a location
            Toast.makeText(getContext(), "You must select the location", Toast.LENGTH_LONG).show();
            return;
        }
        // The selected items are cast to their record types, and only one field of each is sent:
        // location.location, manager.full_name and team.department.
        location = ((location) mLocation.getSelectedItem()).location;

        if(mManager.getSelectedItem() == null) {
            // Show a message asking the user to select a manager
            Toast.makeText(getContext(), "You must select the manager", Toast.LENGTH_LONG).show();
            return;
        }
        manager = ((manager) mManager.getSelectedItem()).full_name ;

        if(mTeam.getSelectedItem() == null) {
            // Show a message asking the user to select a team
            Toast.makeText(getContext(), "You must select the team", Toast.LENGTH_LONG).show();
            return;
        }
        team = ((team) mTeam.getSelectedItem()).department ;

        // The constructor takes the filters in the order text, company, location, team, manager,
        // and each is stored in the task's field of the same name.
        new GetWhosWhoDataTask(textSearch,company,location,team,manager).execute((Void) null);
    }

    /**
     * Represents an asynchronous task that searches the who's who list.
     * The API method is executed on a background thread.
     */
    private class GetWhosWhoDataTask extends AsyncTask<Void,Void,Boolean> {

        /**
         * These fields hide the fragment's views of the same names, so inside the task mLocation,
         * mTeam and the others are filter strings, not spinners.
         */
        String mTextSearch=null;
        String mLocation=null;
        String mCompany=null;
        String mTeam=null;
        String mManager=null;

        GetWhosWhoDataTask(String textSearch, String company, String location, String team, String manager) {
            mTextSearch=textSearch;
            mLocation=location;
            mTeam=team;
            mManager=manager;
            mCompany=company;

            // The constructor runs on the thread that creates the task, so the progress bar is
            // visible before the background work starts.
            if(mProgressGetWhosWho != null) {
                mProgressGetWhosWho.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A missing app, no network or missing settings returns false; onPostExecute then
            // keeps the old adapter but still updates the empty label and hides the progress bar.
            if(app == null)
                return false;

            if(!app.hasNetworkConnection())
                return false;

            if(app.getCurrentSettings() == null )
                return false;

            // "Any" means no filter
            if(mLocation.equalsIgnoreCase("Any"))
                mLocation="";
            if(mCompany.equalsIgnoreCase("Any"))
                mCompany="";
            if(mTeam.equalsIgnoreCase("Any"))
                mTeam="";
            if(mManager.equalsIgnoreCase("Any"))
                mManager="";
            // The result is written straight into the fragment's listWhosWho, so a null result
            // also clears it, and onSaveInstanceState then saves no results.
            listWhosWho=app.CommonAPI.GetWhosWho(mTextSearch,mLocation,mCompany,mTeam,mManager);
            if ( listWhosWho == null)
                return false;

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success ) {

                // The old adapter is dropped and a new one is built over the new list, so the list
                // view shows the fresh results.
                if ( mWhosWhoAdapter != null) {
                    mWhosWhoAdapter = null;
                }
                // No context means the fragment is detached; the method returns here, before the
                // progress bar is hidden.
                if(getContext()== null)
                    return;

                mWhosWhoAdapter = new whoswho_adapter(getContext(), listWhosWho);
                mListWhosWho.setAdapter(mWhosWhoAdapter);
                mListWhosWho.setExpanded(true);
            }
            if(getView() == null)
                return;

            // The label shows when there is no list view or the list has no rows; for example, a
            // search with zero matches shows it. After a failed search, the count is that of the
            // previous results.
            TextView lblEmpty = getView().findViewById(R.id.lblEmpty);
            if(lblEmpty != null) {
                if(mListWhosWho == null)
                    lblEmpty.setVisibility(View.VISIBLE);
                else if(mListWhosWho.getCount() == 0)
                    lblEmpty.setVisibility(View.VISIBLE);
                else
                    lblEmpty.setVisibility(View.GONE);
            }

            mProgressGetWhosWho.setVisibility(View.GONE);

        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Represents an asynchronous task that loads the locations.
     * The API method is executed on a background thread.
     */
    private class GetLocationsTask extends AsyncTask<Void,Void,Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {

            if(app == null)
                return false;

            if(!app.hasNetworkConnection())
                return false;

            // The fetched list is stored in the fragment's field from the background thread, and
            // onPostExecute reads it back.
            locationlist=app.CommonAPI.GetLocations();

            // AddAny is only called on a non-null list; the search task turns an Any selection
            // into an empty filter.
            if(locationlist!=null)
                locationlist.AddAny();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success ) {
                // This runs whenever doInBackground got past the network check, even if
                // GetLocations returned null. The context is checked because the fragment may have
                // been detached while the fetch was running.
                Context ctx = getContext();
                if(ctx != null) {
                    mLocationAdapter = new location_spin_adapter(ctx, android.R.layout.simple_spinner_item, locationlist);
                    mLocationAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    mLocation.setAdapter(mLocationAdapter);
                    mLocation.setSelection(0);
                }

            }
            // Called on success and on failure, so the button reflects whichever lists are
            // non-null at this point.
            setSearchEnabled();
        }
        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Represents an asynchronous task that loads the managers.
     * The API method is executed on a background thread.
     */
    private class GetManagersTask extends AsyncTask<Void,Void,Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {

            if(app == null)
                return false;

            if(!app.hasNetworkConnection())
                return false;

            // Same pattern as the locations fetch: the result goes into the shared field and gets
            // AddAny when non-null.
            managerlist=app.CommonAPI.GetManagers();

            if(managerlist!=null)
                managerlist.AddAny();

            // True means only that the network check passed; a null managerlist still keeps the
            // search button hidden through setSearchEnabled.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success ) {
                // A missing context means the fragment was detached during the fetch, so no
                // adapter is built.
                Context ctx = getContext();
                if(ctx != null) {
                    mManagerAdapter = new manager_spin_adapter(ctx, android.R.layout.simple_spinner_item, managerlist);
                    mManagerAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    mManager.setAdapter(mManagerAdapter);
                    mManager.setSelection(0);
                }
            }
            // Rechecks all three lists, so whichever loader finishes last is the one that reveals
            // the button.
            setSearchEnabled();
        }
        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Represents an asynchronous task that loads the teams.
     * The API method is executed on a background thread.
     */
    private class GetTeamsTask extends AsyncTask<Void,Void,Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {

            if(app == null)
                return false;

            if(!app.hasNetworkConnection())
                return false;

            // The teams result is stored in the shared field, and AddAny is applied only when the
            // fetch returned a list.
            teamlist=app.CommonAPI.GetTeams();
            if(teamlist!=null)
                teamlist.AddAny();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success ) {
                Context ctx = getContext();
                if(ctx != null) {
                    mTeamAdapter = new team_spin_adapter(ctx, android.R.layout.simple_spinner_item, teamlist);
                    mTeamAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    // The adapter is built even if the spinner is null, but it is only attached
                    // when the spinner exists.
                    if(mTeam != null) {
                        mTeam.setAdapter(mTeamAdapter);
                        mTeam.setSelection(0);
                    }
                }
            }
            // As with the other loaders, it runs whatever the result, after the spinner is bound.
            setSearchEnabled();
        }
        /**
         * AsyncTask calls onCancelled instead of onPostExecute, so a cancelled load never calls
         * setSearchEnabled.
         */
        @Override
        protected void onCancelled() {

        }
    }
}
