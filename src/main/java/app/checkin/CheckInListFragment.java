/*
 * Lists registrants who are checked in, checked out or currently in for an event or a session, and
 * lets the user filter that list by name. The launching Intent sets the check-in type and the
 * parent, and onCreateView reads them into fields. When the view is ready, a "get_list" background
 * operation clears tmp_checkins and runs an authenticated sync for the chosen list. When it
 * finishes, onOperationResult reloads the list. The superclass runs the SQL built by
 * buildRegistrantQuery, and search text and filter changes both end in filterRegistrants.
 */
package app.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.SyncRequest;
import com.tapcrowd.app.views.SortMenuHelper;

import app.checkin2.CheckinManager;
import database.LocalDatabase;

public class CheckInListFragment extends CheckInSearchFragment implements SortMenuHelper.FilterListener{

	private String sessionId;
	private String eventId;
	private int checkinType;

	/**
	 * Builds the Intent this screen reads in onCreateView. An empty parentType falls back to the
	 * configured event, so createIntent(1, null, null) puts checkinType 1 and eventId set to the
	 * app's event id. A parentType other than "session" stores the id under "eventId".
	 */
	public static Intent createIntent(int checkinType, String parentType, String parentId) {
		Intent intent = new Intent();
		intent.putExtra("checkinType", checkinType);
		if (StringUtils.isEmpty(parentType)) {
			parentType = "event";
			parentId = AppConfig.getInstance().getEventId();
		}

		if (parentType.equals("session")) {
			intent.putExtra("sessionId", parentId);
		} else {
			intent.putExtra("eventId", parentId);
		}

		return intent;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Analytics.trackScreen(this, Analytics.createScreenEvent("93", "list", null));
	}

	/**
	 * Resets the inherited loaded and searching flags, so a recreated fragment starts with no list
	 * loaded and no active search.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loaded= false;
		searching = false;
	}

	/**
	 * Relies on the superclass having created searchView in super.onCreateOptionsMenu. Submitting
	 * a query hides the keyboard and filters. Text changes only filter when the box is cleared,
	 * which brings back the full list, so typing alone does not narrow it until submit.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				InputMethodManager inputManager = (InputMethodManager)
						getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

				filterRegistrants(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (StringUtils.isEmpty(newText)) {
					filterRegistrants("");
				}

				return true;
			}
		});
	}

	/**
	 * Returns the SQL the superclass uses to load registrants, always selecting id, a "firstname
	 * name" display name, company, image and scancode. Ids and timestamps are put straight into
	 * the text with String.format.
	 */
	@Override
	protected String buildRegistrantQuery(){
		String registrantQuery = "";
		String eventId = AppConfig.getInstance().getEventId();
		// When this check fails, the else branch reads from tmp_checkins instead of the checkins
		// table.
		if (DbHelper.TableChecker.exists(getContext(), eventId)) {
			String parentType = "session", parentId = sessionId;
			// Currently-in list: groups by registrant and keeps rows whose action is 'checkin',
			// newest first.
			if(checkinType == 1){// Currently Check in

				if (StringUtils.isEmpty(sessionId)) {
					parentType = "event";
					parentId = eventId;
				}

				// Only the event-level list is limited to today's window from CheckinManager. A
				// session list has no time bounds. For example, checkinType 1 with no sessionId
				// takes this branch with parentId set to the event id.
				if (parentType.equalsIgnoreCase("event")) {
					registrantQuery = String.format("SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant INNER JOIN checkins ON checkins.registrantid = registrant.id WHERE checkins.eventid = %1$s AND checkins.timestamp > '%2$s' AND checkins.timestamp < '%3$s' AND checkins.parenttype = '%4$s' AND checkins.parentid = %5$s GROUP BY  checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ORDER BY timestamp DESC",
							eventId, CheckinManager.getStartOfToday(), CheckinManager.getEndOfToday(), parentType, parentId);
				}

				else {
					registrantQuery = String.format("SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant INNER JOIN checkins ON checkins.registrantid = registrant.id WHERE checkins.eventid = %1$s AND checkins.parenttype = '%2$s' AND checkins.parentid = %3$s GROUP BY  checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ORDER BY timestamp DESC",
							eventId, parentType, parentId);
				}

			}else{
				// Any type other than 0 and 1 lists 'checkout' rows, so type 2 gives the
				// checked-out list.
				String type = "checkin";
				if (checkinType != 0) {
					type = "checkout";
				}


				if (StringUtils.isEmpty(sessionId)) {
					parentType = "event";
					parentId = eventId;
				}

				// The %5$s and %6$s positions select parentType and parentId from the argument
				// list. Results are one row per registrant, sorted by last name and then first
				// name.
				registrantQuery = String.format("SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant INNER JOIN checkins ON checkins.registrantid = registrant.id WHERE checkins.eventid = %1$s AND checkins.action = '%2$s' AND checkins.parenttype = '%5$s' AND checkins.parentid = %6$s GROUP BY checkins.registrantid ORDER BY registrant.name ASC,registrant.firstname  ASC",
						eventId, type, CheckinManager.getStartOfToday(), CheckinManager.getEndOfToday(), parentType, parentId);
			}

		} else {
			// Lists everyone in tmp_checkins, the table that handleOperation clears before each
			// sync, sorted by first name and then last name.
			registrantQuery = String.format("SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, registrant.company, registrant.imageurl, checkins.scancode FROM registrant INNER JOIN tmp_checkins as checkins ON checkins.registrantid = registrant.id ORDER BY registrant.firstname, registrant.name", eventId);
		}

		return registrantQuery;
	}

	/**
	 * Reads the launch extras before super.onCreateView so the superclass sees them. A missing
	 * checkinType means 0. The inherited parentType and parentId point to the session when
	 * sessionId is set, and to eventId otherwise.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				sessionId = intent.getStringExtra("sessionId");
				eventId = intent.getStringExtra("eventId");
				checkinType = intent.getIntExtra("checkinType", 0) ;

				if(StringUtils.isEmpty(sessionId)) {
					parentType = "event";
					parentId = eventId;
				} else {
					parentType = "session";
					parentId = sessionId;
				}
			}
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Runs the "get_list" work started from onViewCreated and returns null for it. Other keys go
	 * to the superclass.
	 */
	@Override
	public Object handleOperation(@NonNull String key, @Nullable Object data) {
		if ("get_list".equals(key)) {
			String parentId;
			String parentType;
			if (StringUtils.isEmpty(sessionId)) {
				parentType = "event";
				parentId = eventId;
			} else {
				parentType = "session";
				parentId = sessionId;
			}

			// Cleared first, so rows from an earlier list or parent do not mix into this one.
			LocalDatabase.clearTable("tmp_checkins");

			String url;

			// Chooses the endpoint: 0 gives checked-in, 2 gives checked-out, and any other value
			// gives currently-in.
			if (checkinType == 0) {
				url = "checkin/checkedInRegistrants";
			} else if (checkinType == 2) {
				url = "checkin/checkedOutRegistrants";
			} else {
				url = "checkin/currentlyInRegistrants";
			}

			// Filter columns for the seating sync, listed in the same order as the placeholders in
			// whereClause.
			String whereClause = "registrantid =? AND tableid =? AND seatnumber=?";
			String rc[] = {"registrantid", "tableid", "seatnumber"};
			// Requests everything from timestamp "0" in pages of 500, with authentication,
			// synchronously on the worker. Seating data is synced into the registranteseatingdata
			// table, matched on registrant, table and seat. Registrant categories are matched on
			// registrant and category.
			new SyncRequest(getContext(), url)
				.addParam("parenttype", parentType)
				.addParam("parentid", parentId)
				.addParam("lastsynctimestamp", "0")
				.addParam("pagesize", "500")
				.addParam("lang", DeviceIds.getLanguageFor(getContext(), eventId))
				.requireAuth().asSync()
				.addSyncTable("eseating",               "registranteseatingdata")
				.addSyncFilter("registranteseatingdata", whereClause, rc)
				.addSyncFilter("registrantcategory", "registrantid =? AND categoryid =?", new String[]{"registrantid", "categoryid"})
				.execute();
		} else {
			return super.handleOperation(key, data);
		}

		return null;
	}

	/**
	 * Runs after "get_list" finishes: it reloads the list from the database and dismisses the
	 * dialog opened in onTaskStarted.
	 */
	@Override
	public void onOperationResult(@NonNull String key, @Nullable Object data) {
		if ("get_list".equals(key)) {
			loadRegistrants();

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			super.onOperationResult(key, data);
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started after super.onViewCreated so the views and progress dialog are set up before
		// onTaskStarted and onOperationResult use them.
		BackgroundTaskUtil.execute(this, this, "get_list", null);
	}

	@Override
	public void onTaskStarted(@NonNull String key) {
		if ("get_list".equals(key)) {
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}

	@Override
	public void onTaskCancelled(@NonNull String key) {

	}

	@Override
	public void onFilterChanged(CharSequence text, int flags) {
		String search = text.toString();
		filterRegistrants(search);
	}
}
