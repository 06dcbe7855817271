/*
 * Lists the toolbox talks of one document type and opens the one tapped. onViewCreated restores
 * the list and type id from saved state and binds an adapter. GetToolboxTalksTask runs only when
 * the list is empty; it replaces the list and rebinds a new adapter. onSaveInstanceState stores
 * the list and type id, so a recreated page reuses them without a network call.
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
import uk.co.telmerix.telmerix.core.api.data.adapters.toolbox_talks_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.toolbox_talks;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk;
import uk.co.telmerix.telmerix.core.constants;

public class ToolboxTalkListPage extends PageFragment implements AdapterView.OnItemClickListener{

    public ToolboxTalkListPage() {
        // Required empty public constructor
    }

    toolbox_talks_adapter mAdapter;
    ListView mListItems;
    /**
     * Replaced wholesale by GetToolboxTalksTask; it is null only after a failed fetch.
     */
    toolbox_talks listToolboxTalks = null;
    /**
     * Public document type id, sent to GetToolboxTalks; 0 unless set from outside or restored.
     */
    public long OnlineDocumentTypeID = 0;

    public static ToolboxTalkListPage newInstance() {
        ToolboxTalkListPage fragment = new ToolboxTalkListPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_toolbox_talk_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        if(rootView != null) {
            mListItems = rootView.findViewById(R.id.listItems);
        }

        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("listToolboxTalks")){
                listToolboxTalks = (toolbox_talks) savedInstanceState.getSerializable("listToolboxTalks");
            }
            // The current value is the default, so a bundle without the key keeps it unchanged.
            OnlineDocumentTypeID = savedInstanceState.getLong("OnlineDocumentTypeID", OnlineDocumentTypeID);
        }

        if(listToolboxTalks == null) {
            // An empty placeholder gives the adapter data and makes the size check below start a
            // fetch.
            listToolboxTalks = new toolbox_talks();
        }

        mAdapter = new toolbox_talks_adapter(getContext(), listToolboxTalks);
        if(mListItems != null) {
            mListItems.setAdapter(mAdapter);
            mListItems.setOnItemClickListener(this);
        }

        // A restored list that is empty is fetched again.
        if(listToolboxTalks.size() == 0) {
            new GetToolboxTalksTask(OnlineDocumentTypeID).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save some object data.
        if(listToolboxTalks != null) {
            outState.putSerializable("listToolboxTalks",listToolboxTalks);
        }
        outState.putLong("OnlineDocumentTypeID", OnlineDocumentTypeID);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the document type list with both ids zero.
        mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALK_TYPES_LIST_PAGE, 0, 0);
    }

    @Override
    protected void onFirstDraw(){
        super.onFirstDraw();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toolbox_talk obj = mAdapter.getItem(position);
        if(obj != null){
            // Passing 0 as the notification id makes the article page search the held
            // notifications for a matching one.
            mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALKS_ARTICLE_PAGE, obj.onlinedocumentid, 0);
        }
    }

    private class GetToolboxTalksTask extends AsyncTask<Void, Void, Boolean> {
        long mID;

        GetToolboxTalksTask(long DocTypeID){
            mID = DocTypeID;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }
            // Assigned in the background. A null result ends the task with false and leaves the
            // field null.
            listToolboxTalks = app.CommonAPI.GetToolboxTalks(mID);
            if(listToolboxTalks == null){
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure the existing adapter stays bound to its old collection.
            if(success){
                if(mAdapter !=null){
                    mAdapter = null;
                }

                // A new adapter is needed because the field now refers to a new collection. It is
                // skipped if the fragment has lost its context.
                Context ctx = getContext();
                if(ctx != null){
                    if(listToolboxTalks!=null){
                        mAdapter = new toolbox_talks_adapter(ctx, listToolboxTalks);
                        if(mListItems != null) {
                            mListItems.setAdapter(mAdapter);
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
