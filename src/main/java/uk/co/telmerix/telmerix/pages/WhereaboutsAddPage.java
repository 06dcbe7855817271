/*
 * Shows the user's whereabouts as a grid of Monday-to-Friday rows over three weeks starting from
 * the current week's Monday, and sends the user's edits back. Once the view is first drawn, the
 * locations list is fetched if settings lack it, the rows are filled with dates and the default
 * location, and then the stored whereabouts for those 21 days are fetched and written over the
 * defaults. An update button turns one week's rows into records, splits them into new and changed
 * by matching dates against the loaded list, sends them in the background and then reloads.
 * mStartDate must be set in onViewCreated before onFirstDraw runs, and listWhereabouts, written by
 * a background task, gates doUpdate.
 */
package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.controls.MyWhereaboutRowView;
import uk.co.telmerix.telmerix.core.AFIAPIException;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.collection.whereabouts;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout_location;
import uk.co.telmerix.telmerix.core.common;
import uk.co.telmerix.telmerix.core.constants;

public class WhereaboutsAddPage extends PageFragment {
	/**
	 * Drives the population loops and the 21-day fetch; getRowView only maps weeks 1 to 3, so for
	 * a larger value it returns null and the loops stop at week 4.
	 */
	public static final int NUMBER_OF_WEEKS = 3;

	// Date variables
	Date mStartDate = null;
	/**
	 * Stays null until GetWhereaboutsTask succeeds; it is assigned on the background thread and
	 * read on the UI thread.
	 */
	whereabouts listWhereabouts = null;
	/**
	 * Selects which of the first two week containers is visible; false means week 1.
	 */
	boolean ShowNextWeek = false;

	// UI references
	LinearLayout mCntWeek1 = null;
	LinearLayout mCntWeek2 = null;
	Button mBtnNextWeek;
	ProgressBar mUpdateWhereaboutsWeek1;
	ProgressBar mUpdateWhereaboutsWeek2;
	Button mUpdateWeek1;
	Button mUpdateWeek2;

	public static WhereaboutsAddPage newInstance() {
		WhereaboutsAddPage fragment = new WhereaboutsAddPage();
		return fragment;
	}

	public WhereaboutsAddPage() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_whereabouts_add_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Calendar now = Calendar.getInstance();
		// Today with the time removed; the loop below moves it back to Monday.
		mStartDate = common.removeTime(now.getTime());

		mCntWeek1 = getView().findViewById(R.id.cntWeek1);
		mCntWeek2 = getView().findViewById(R.id.cntWeek2);

		// Determine the start date for the 3 week forecast
		while (now.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			// Steps back one day at a time until Monday, so a Thursday goes back 3 days and a
			// Sunday back 6 days; on a Monday the loop never runs and the start is today.
			now.add(Calendar.DAY_OF_MONTH, -1);
			mStartDate = common.removeTime(now.getTime());
		}

		mUpdateWeek1 = getView().findViewById(R.id.btnUpdate_Week1);
		// Week 1 button sends rows starting at mStartDate; the week 2 button below sends the rows
		// 7 days later.
		mUpdateWeek1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doUpdate(1);
			}
		});

		mUpdateWeek2 = getView().findViewById(R.id.btnUpdate_Week2);
		mUpdateWeek2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doUpdate(2);
			}
		});

		mUpdateWhereaboutsWeek1 = getView().findViewById(R.id.progress_UpdateWhereabouts_Week1);
		mUpdateWhereaboutsWeek2 = getView().findViewById(R.id.progress_UpdateWhereabouts_Week2);

		mBtnNextWeek = getView().findViewById(R.id.btnNextWeek);
		mBtnNextWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the week 1 and week 2 containers are swapped here; the button text names
				// the week it will switch to.
				ShowNextWeek = !ShowNextWeek;

				if (ShowNextWeek) {
					mCntWeek1.setVisibility(View.GONE);
					mCntWeek2.setVisibility(View.VISIBLE);
					mBtnNextWeek.setText("THIS WEEK");
				} else {
					mCntWeek2.setVisibility(View.GONE);
					mCntWeek1.setVisibility(View.VISIBLE);
					mBtnNextWeek.setText("NEXT WEEK");
				}
			}
		});
	}

    @Override
    protected void onFirstDraw()
    {
        super.onFirstDraw();

		if (app != null) {
			// Locations are cached in the settings; when the cache is missing, GetLocationsTask
			// fills it and calls PopulateControls only on success, so without a network the grid
			// stays unpopulated.
			if (app.getCurrentSettings().WhereaboutLocations() == null) new GetLocationsTask().execute();
			else PopulateControls();
		}
    }

    @Override
    public void onBackPressed()
	{
        // Back returns to the whereabouts list page.
        mListener.onChangePage(constants.APP_PAGE.WHEREABOUTS_LIST_PAGE, 0, 0);
    }

    // Set up the control data ready to receive update responses from the user
	protected void PopulateControls() {
		// Get the default location
		whereabout_location defaultLocation = null;
		// The default is the first location whose numeric id, turned into a string, equals the
		// user's location string; with no match it stays null and AM is left unset.
		for (int iSearcher = 0; iSearcher < app.getCurrentSettings().WhereaboutLocations().size(); iSearcher++)
		{
			whereabout_location location = app.getCurrentSettings().WhereaboutLocations().get(iSearcher);
			if (String.valueOf(location.wherelocationid).compareTo(app.getCurrentSettings().CurrentUserRecord().location) == 0) {
				defaultLocation = location;
				break;
			}
		}

		// Create all the controls on 3 week forecast
		for (int iWeek = 1; iWeek <= NUMBER_OF_WEEKS; iWeek++)
		{
			// Calendar.MONDAY to Calendar.FRIDAY are consecutive constants, so iDay +
			// Calendar.MONDAY walks Monday to Friday for getRowView.
			for (int iDay = 0; iDay < 5; iDay++)
			{
				// Get specific view
				MyWhereaboutRowView v = getRowView(iWeek, iDay + Calendar.MONDAY);
				// null once the page was left before the locations arrived
				if (v == null)
					return;
				v.LoadLocations(app.getCurrentSettings().WhereaboutLocations());

				Calendar cal = Calendar.getInstance();
				cal.setTime(mStartDate);
				// Day offset is (week - 1) * 7 + day, so week 3 with iDay 2 is 16 days after the
				// start Monday, the Wednesday of the third week.
				cal.add(Calendar.DAY_OF_MONTH, (iWeek-1) * 7);
				cal.add(Calendar.DAY_OF_MONTH, iDay);
				v.setDate(new SimpleDateFormat("dd/MM").format(cal.getTime()));
				v.setDay(new SimpleDateFormat("E").format(cal.getTime()));
				// PM always starts as "As Per AM", which doUpdate later turns into a copy of AM.
				if (defaultLocation != null) {
					v.setAM(defaultLocation.wherelocation);
					v.setPM("As Per AM");
				}
				else
					v.setPM("As Per AM");
			}
		}

		// Stored whereabouts are loaded only after every row has its locations and date, so the
		// stored values overwrite the defaults rather than the reverse.
		LoadWhereabouts();
	}

	public void LoadWhereabouts()
	{
		// Get the user's whereabouts
		new GetWhereaboutsTask().execute();
	}

	/**
	 * Matching compares the row's time-stripped date with stored.wheredate as full Date values, so
	 * a stored record matches only when its date carries no time part.
	 */
	public void PopulateWhereabouts()
	{
		for (int iWeek = 1; iWeek <= NUMBER_OF_WEEKS; iWeek++)
		{
			for (int iDay = 0; iDay < 5; iDay++)
			{
				// Get specific view
				MyWhereaboutRowView v = getRowView(iWeek, iDay + Calendar.MONDAY);
				if (v == null)
					return;

				Calendar cal = Calendar.getInstance();
				cal.setTime(mStartDate);
				cal.add(Calendar.DAY_OF_MONTH, (iWeek-1) * 7);
				cal.add(Calendar.DAY_OF_MONTH, iDay);
				Date day = common.removeTime(cal.getTime());

				// Load whereabouts into records
				for (int iSearcher = 0; iSearcher < listWhereabouts.size(); iSearcher++)
				{
					whereabout stored = listWhereabouts.get(iSearcher);
					if (day.compareTo(stored.wheredate) == 0)
					{
						v.setAM(stored.wheream);

						// A PM equal to AM is shown as "As Per AM", which is the reverse of the
						// mapping doUpdate applies.
						if (stored.wherepm.compareTo(stored.wheream) == 0)
							v.setPM("As Per AM");
						else
							v.setPM(stored.wherepm);

						v.setOther(stored.other);
					}
				}
			}
		}
	}

	// Process the data and work out what changes have been made, then send these changes up to the online database
	protected void doUpdate(int weekNum) {
		// Nothing is sent until the stored whereabouts have loaded, because add-or-update is
		// decided against that list.
		if (listWhereabouts == null)
			return;

		// Show progress bar
		mUpdateWhereaboutsWeek1.setVisibility(View.VISIBLE);
		// Both progress bars appear and both buttons are hidden whatever the week, so a second
		// update can't start until UpdateWhereaboutsTask restores them.
		mUpdateWhereaboutsWeek2.setVisibility(View.VISIBLE);
		mUpdateWeek1.setVisibility(View.INVISIBLE);
		mUpdateWeek2.setVisibility(View.INVISIBLE);

		// Update whereabouts
		whereabouts updateList = new whereabouts();
		whereabouts addList = new whereabouts();

		// Build records from the week's rows
		for (int iDay = 0; iDay < 5; iDay++) {
			whereabout record = new whereabout();

			Calendar cal = Calendar.getInstance();
			cal.setTime(mStartDate);
			cal.add(Calendar.DAY_OF_MONTH, (weekNum - 1) * 7);
			cal.add(Calendar.DAY_OF_MONTH, iDay);
			Date day = common.removeTime(cal.getTime());

			MyWhereaboutRowView v = getRowView(weekNum, iDay + Calendar.MONDAY);
			record.wheredate = day;
			record.wheream = v.getAM().wherelocation;
			record.wherepm = v.getPM().wherelocation;
			// When PM says "As Per AM" or is hidden, AM is copied into it, so the record always
			// carries a real PM location.
			if (record.wherepm.compareTo("As Per AM") == 0 || !v.PMIsVisible())
				record.wherepm = record.wheream;

			// The free text is only kept when either half is "Other"; otherwise record.other stays
			// unset.
			if (record.wheream.compareTo("Other") == 0 || record.wherepm.compareTo("Other") == 0)
				record.other = v.getOther();

			// Every day starts in addList; the loop below moves those with a stored date into the
			// edit path.
			addList.add(record);
		}

		// Work out which records to add and which to edit
		boolean bFound = true;
		// Each pass looks for the first record whose date already exists in listWhereabouts,
		// queues it for update if it differs, and removes it from addList; removal shifts the
		// indices, so the pass restarts. For example, with Monday and Wednesday stored, two passes
		// remove those days and a third finds nothing, leaving Tuesday, Thursday and Friday to
		// add.
		while (bFound) {
			bFound = false;
			for (int iRecord = 0; iRecord < addList.size(); iRecord++) {
				whereabout currentRecord = addList.get(iRecord);

				boolean bExists = false;
				for (int iSearcher = 0; iSearcher < listWhereabouts.size(); iSearcher++) {
					whereabout stored = listWhereabouts.get(iSearcher);
					if (stored.wheredate.compareTo(currentRecord.wheredate) == 0) {
						// Copying the stored ids makes the update target the existing server
						// record.
						currentRecord.whereamiid = stored.whereamiid;
						currentRecord.userid = stored.userid;
						if (currentRecord.compareTo(stored) != 0)
							updateList.add(currentRecord);

						bExists = true;
						break;
					}
				}

				if (bExists) {
					// This record already exists, so it doesn't need adding
					addList.remove(currentRecord);
					bFound = true;
					break;
				}
			}
		}

		// The task's own empty lists are replaced by the two built here.
		UpdateWhereaboutsTask task = new UpdateWhereaboutsTask();
		task.newList = addList;
		task.updateList = updateList;
		task.execute();
	}

	// Get the RowView for the given weekNumber and Day
	protected MyWhereaboutRowView getRowView(int weekNumber, int day)
	{
		// Stays null when the view is gone or the week or day falls outside 1 to 3 and Monday to
		// Friday.
		MyWhereaboutRowView ret = null;

		View v = getView();
		if (v == null)
			return ret;

		switch (weekNumber)
		{
			case 1:
				switch (day)
				{
					case Calendar.MONDAY:
						ret = v.findViewById(R.id.Week1_Mon);
						break;
					case Calendar.TUESDAY:
						ret = v.findViewById(R.id.Week1_Tue);
						break;
					case Calendar.WEDNESDAY:
						ret = v.findViewById(R.id.Week1_Wed);
						break;
					case Calendar.THURSDAY:
						ret = v.findViewById(R.id.Week1_Thu);
						break;
					case Calendar.FRIDAY:
						ret = v.findViewById(R.id.Week1_Fri);
						break;
				}
				break;
			case 2:
				switch (day)
				{
					case Calendar.MONDAY:
						ret = v.findViewById(R.id.Week2_Mon);
						break;
					case Calendar.TUESDAY:
						ret = v.findViewById(R.id.Week2_Tue);
						break;
					case Calendar.WEDNESDAY:
						ret = v.findViewById(R.id.Week2_Wed);
						break;
					case Calendar.THURSDAY:
						ret = v.findViewById(R.id.Week2_Thu);
						break;
					case Calendar.FRIDAY:
						ret = v.findViewById(R.id.Week2_Fri);
						break;
				}
				break;
			case 3:
				switch (day)
				{
					case Calendar.MONDAY:
						ret = v.findViewById(R.id.Week3_Mon);
						break;
					case Calendar.TUESDAY:
						ret = v.findViewById(R.id.Week3_Tue);
						break;
					case Calendar.WEDNESDAY:
						ret = v.findViewById(R.id.Week3_Wed);
						break;
					case Calendar.THURSDAY:
						ret = v.findViewById(R.id.Week3_Thu);
						break;
					case Calendar.FRIDAY:
						ret = v.findViewById(R.id.Week3_Fri);
						break;
				}
				break;
		}

		return ret;
	}

	// Get the user's whereabouts for the 3 weeks of the forecast
	private class GetWhereaboutsTask extends AsyncTask<Void, Void, Boolean> {
		GetWhereaboutsTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The request covers 21 days from mStartDate; a null response means failure and leaves
			// listWhereabouts null.
			if (app == null) return false;

			// If an internet connection is available, connect to the api and request the user's whereabouts
			if (app.hasNetworkConnection()) {
				// Get whereabouts data
				listWhereabouts = app.CommonAPI.GetWhereabouts_User(app.getCurrentSettings().CurrentUserRecord().UserID, mStartDate, (NUMBER_OF_WEEKS * 7));

				// If any errors occurred, return false
				if (listWhereabouts == null) return false;
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On failure the rows keep the defaults set by PopulateControls.
			if (success) {
				// Wherabouts loaded successfully. Populate available records
				PopulateWhereabouts();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	// Get the list of available locations
	private class GetLocationsTask extends AsyncTask<Void, Void, Boolean> {
		GetLocationsTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (app == null) return false;

			// If an internet connection is available, connect to the api and request the location list
			if (app.hasNetworkConnection()) {
				// Fills the settings cache that PopulateControls reads; its result alone decides
				// whether the rows get populated.
				return app.getCurrentSettings().PopulateWhereaboutLocations();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				// Locations populated successfully. Populate data controls
				PopulateControls();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	// Add or Update the whereabouts for the current week
	private class UpdateWhereaboutsTask extends AsyncTask<Void, Void, Boolean> {
		whereabouts newList = new whereabouts();
		whereabouts updateList = new whereabouts();

		UpdateWhereaboutsTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (app == null) return false;
			if (app.getCurrentSettings() == null) return false;
			if (app.getCurrentSettings().CurrentUserRecord() == null) return false;

			// If an internet connection is available, connect to the api and send the changes
			if (app.hasNetworkConnection()) {
				// Adds are sent before updates; the first false result or exception stops the
				// task, and records already sent stay sent.
				boolean bResult = true;

				// Add records
				for (int iAdd = 0; iAdd < newList.size(); iAdd++) {
					try {
						bResult = app.CommonAPI.AddWhereabouts_User(app.getCurrentSettings().CurrentUserRecord().UserID, newList.get(iAdd));
					} catch (AFIAPIException e) {
						return false;
					}

					if (!bResult)
						return false;
				}

				// Update records
				for (int iUpdate = 0; iUpdate < updateList.size(); iUpdate++) {
					try {
						bResult = app.CommonAPI.UpdateWhereabouts(updateList.get(iUpdate));
					} catch (AFIAPIException e) {
						return false;
					}

					if (!bResult)
						return false;
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Reloads even after a failure so the grid reflects what the server holds, then
			// restores the buttons hidden by doUpdate.
			LoadWhereabouts();

			if (mUpdateWhereaboutsWeek1 != null) mUpdateWhereaboutsWeek1.setVisibility(View.INVISIBLE);
			if (mUpdateWhereaboutsWeek2 != null) mUpdateWhereaboutsWeek2.setVisibility(View.INVISIBLE);
			if (mUpdateWeek1 != null) mUpdateWeek1.setVisibility(View.VISIBLE);
			if (mUpdateWeek2 != null) mUpdateWeek2.setVisibility(View.VISIBLE);

			// The context is null once the fragment is detached, in which case no toast is shown.
			Context ctx = getContext();
			if (ctx != null)
			{
				if (success)
					Toast.makeText(ctx, "Whereabouts is updated", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(ctx, "Error updating whereabouts", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
