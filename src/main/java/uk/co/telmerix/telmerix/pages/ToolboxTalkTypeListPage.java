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
import uk.co.telmerix.telmerix.core.api.data.adapters.toolbox_talk_types_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.toolbox_talk_types;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk_type;
import uk.co.telmerix.telmerix.core.constants;

public class ToolboxTalkTypeListPage extends PageFragment implements AdapterView.OnItemClickListener {
	// UI References
	ListView mListItems;

	// List items
	toolbox_talk_types listToolboxTalkTypes = null;

    toolbox_talk_types_adapter mAdapter;

	public static ToolboxTalkTypeListPage newInstance() {
		ToolboxTalkTypeListPage fragment = new ToolboxTalkTypeListPage();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_toolbox_talk_types_list_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		View v = getView();
		if (v != null)
		{
			// Get references to controls
			mListItems = v.findViewById(R.id.listItems);
		}

		// Recreate any lists (from the saved instance state Bundle) incase we're coming in from a page relocation
		if (savedInstanceState != null)
		{
			// A restored list, even an empty one, replaces the null default. Only an empty list
			// triggers the fetch below, so a non-empty restored list is shown without going to the
			// network.
			if (savedInstanceState.containsKey("listToolboxTalkTypes"))
				listToolboxTalkTypes = (toolbox_talk_types)savedInstanceState.getSerializable("listToolboxTalkTypes");
		}

		// If any of the lists are null, populate them
		if (listToolboxTalkTypes == null) listToolboxTalkTypes = new toolbox_talk_types();

		// The adapter is attached straight away, even over an empty list, so the list view has an
		// adapter and click listener before any fetch completes.
		mAdapter = new toolbox_talk_types_adapter(this.getContext(), listToolboxTalkTypes);
		mListItems.setAdapter(mAdapter);
		mListItems.setOnItemClickListener(this);

        // Load unloaded lists from the web
        if (listToolboxTalkTypes.size() == 0)
			new GetToolboxTalkTypesTask().execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// This gets called when the fragment is about to be unloaded.
		//  We save any record objects and search lists here so they aren't lost when the screen is reloaded.
		if (listToolboxTalkTypes != null) outState.putSerializable("listToolboxTalkTypes", listToolboxTalkTypes);
	}

	@Override
	public void onBackPressed()
	{
		mListener.onChangePage(constants.APP_PAGE.HOME_PAGE, 0, 0);
	}

    @Override
    protected void onFirstDraw()
    {
        super.onFirstDraw();
   }

	// Handle list item selection
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		toolbox_talk_type obj_item = mAdapter.getItem(i);
		// The type's onlinedocumenttypeid is passed as the first id to the toolbox talks list
		// page.
		if (obj_item != null)
			mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALKS_LIST_PAGE, obj_item.onlinedocumenttypeid, 0);
	}

    // GetToolboxTalkTypesTask
	private class GetToolboxTalkTypesTask extends AsyncTask<Void, Void, Boolean> {
		GetToolboxTalkTypesTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns false when there is no app, no network connection, or the API returns null;
			// onPostExecute then leaves the adapter as it was.
			if (app == null) return false;

			// If an internet connection is available, connect to the api and request the toolbox talk type list
			if (app.hasNetworkConnection()) {
				// Get toolbox talk type data
				listToolboxTalkTypes = app.CommonAPI.GetToolboxTalkTypes();

				// If any errors occurred, return false
				if (listToolboxTalkTypes == null) return false;
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				if (mAdapter != null)
				{
					mAdapter = null;
				}
				Context ctx = getContext();
				// getContext() is null once the fragment is detached; then nothing is rebuilt or
				// shown.
				if (ctx != null)
				{
					if (listToolboxTalkTypes == null) return;

					// The task replaces listToolboxTalkTypes with a new collection, so the old
					// adapter still points at the old one. A new adapter has to be built and
					// attached to show the fetched types.
					mAdapter = new toolbox_talk_types_adapter(ctx, listToolboxTalkTypes);
					if (mListItems != null) mListItems.setAdapter(mAdapter);
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
