package app.session;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.modules.agenda.AgendaRequestObject;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.CalendarHelper;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionCallback;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.utils.network.AsyncInputOperations;
import com.tapcrowd.app.utils.network.ParcelableNameValuePair;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.StatusLabelView;
import auth.UserSession;
import app.db.TapcrowdDatabase;
import loader.AsyncLoader;
import app.polls.PollsAdapter;
import app.polls.Reloadable;
import app.agenda.sync.AgendaSyncService;
import theme.ThemeConfig;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SessionDetailFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object>, Reloadable {

	private volatile String sessionId;
	Record session;
	private ImageView agendaIcon;
	private Cell attendeeCell;
	Cell calendarCell;
	private TextView titleView, declineView;
	private boolean isInAgenda, compactMode;
	View rootView;
	LinearLayout contentLayout;
	private LinearLayout detailsLayout, pollLayout;
	private SessionCallback callback;
	private LoadSessionTask loadTask;
	private BroadcastReceiver calendarReceiver;
	private String eventId;
	private boolean agendaEnabled;
	private RecyclerView pollList;
	private PollsAdapter eventObserver;
	private ProgressDialog progressDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling the load task here keeps it from delivering results to a destroyed fragment.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// The poll adapter's refresh callbacks and timer are stopped before the reference is
		// dropped, so no refresh runs after destroy.
		if (eventObserver != null) {
			eventObserver.removeRefreshCallbacks();
			eventObserver.cancelRefreshTimer();
		}

		eventObserver = null;

		AppSettings.unregisterReceiver(getContext(), calendarReceiver);
	}

	/**
	 * Views are released here, while onDestroy later touches only the task, adapter and receiver,
	 * none of which are cleared here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pollList = null;
		rootView = null;
		contentLayout = null;
		callback = null;
		progressDialog = null;
		attendeeCell = null;
		emptyView = null;
	}

	public void saveAgendaLocally(Object object, boolean flag) {

		String androidId = Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		Record obj = (Record) object;
		String sesid = obj.getString("id");

		ContentValues values = new ContentValues();
		values.put("sessionid", obj.getString("id"));
		values.put("eventid", AppConfig.getInstance().getEventId());
		// The device ANDROID_ID is stored as the registrant for the local agenda row.
		values.put("registrantid", androidId);

		try {
			Record recordMyAgendaAlreadyStored = TapcrowdDatabase.queryFirstRowWithArg(
					"myagenda",
					"sessionid",
					sesid);

			// Upsert keyed on sessionid, so saving the same session twice updates its row instead
			// of adding a second one.
			if (recordMyAgendaAlreadyStored.containsKey("id")) {
				TapcrowdDatabase.updateRows("myagenda", values, "sessionid=?",
						new String[]{ sesid });
			} else {
				TapcrowdDatabase.insertRow("myagenda", values);
			}

			// Only refresh the star or compact label when the saved row is the session this
			// fragment shows and the agenda feature is on. Saves for other sessions change the
			// table but not the screen.
			if (agendaEnabled && sesid.equalsIgnoreCase(sessionId)) {
				if (compactMode) {
					showRegistered(titleView, declineView, pollLayout, false);
				} else {

					agendaIcon.setImageDrawable(ViewStyler.getTintedDrawable(
							hostActivity(),
							R.drawable.ic_star_filled,
							ThemeConfig.getIntValue("actionImageOverlayColor")));

					agendaIcon.setContentDescription(ThemeConfig.getRawString("general_label_remove_agenda"));
				}
				isInAgenda = true;
			}

		} catch (Exception e) {
			AppConfig2.Logger.error("ADD AGENDA LOCALLY", "Error while updating dttb MY AGENDA ADD LOCALLY " + e.getMessage());
		} finally {
			// Runs after both a successful save and a caught failure, so the progress indicator
			// never stays up.
			hideProgress();
		}

	}

	// Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case 5344:
				// Notes need a signed-in user. Otherwise a login prompt is shown and nothing
				// opens.
				if (UserSession.isLoggedIn()) {
					Intent intent1 = new Intent();
					intent1.putExtra("type", "sessions");
					intent1.putExtra("typeid", sessionId);
					intent1.putExtra("eventid", session.getString("eventid"));
					intent1.putExtra("displayTitle", session.getString("name"));
					Navigator.startActivityForResult(hostActivity(), intent1, Navigator.REQUEST_NOTES, session.getString(
							"name", ""));
					Tracker.Analytics.trackEvent("notes", "session", sessionId);
				} else {
					promptLogin();
				}
				break;

			case 498:
				shareSession();
				break;
		}

		// Both handled items still fall through to the superclass, so its return value is what the
		// caller sees.
		return super.onOptionsItemSelected(item);
	}

	public void requestAddToAgenda(Object obj) {

		Record sessionObj = (Record) obj;

		List<ParcelableNameValuePair> result = new ArrayList<>();
		result.add(new ParcelableNameValuePair("eventid", session.getString("eventid")));
		result.add(new ParcelableNameValuePair("sessionid", sessionObj.getString("id")));

		AgendaRequestObject requestObject = new AgendaRequestObject(result, false);

		AsyncInputOperations operations = new AsyncInputOperations(100020, requestObject);
		Bundle args = new Bundle();
		args.putParcelable("agendaRequestObject", operations);

		AsyncLoader asyncLoader = (AsyncLoader) hostActivity().getSupportLoaderManager().getLoader(
				100020);
		// restartLoader is used when loader 100020 already exists because initLoader would keep
		// that loader and its earlier arguments, sending the previous session id again.
		if (asyncLoader != null) {
			hostActivity().getSupportLoaderManager().restartLoader(100020, args, this).forceLoad();
		} else {
			hostActivity().getSupportLoaderManager().initLoader(100020, args, this).forceLoad();
		}

	}

	public View createSessionCell(final Record s) {
		View v = LayoutInflater.from(hostActivity()).inflate(R.layout.cell_session, null);

		final int colorInt = ThemeConfig.getIntValue("textcolor");

		v.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#22222222"));
		v.findViewById(R.id.sep).setVisibility(View.VISIBLE);

		final TextView title = (TextView) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
		final TextView starttime = (TextView) v.findViewById(R.id.sub1);
		final TextView speakers = (TextView) v.findViewById(R.id.sub2);

		title.setTextColor(colorInt);
		starttime.setTextColor(colorInt);
		speakers.setTextColor(colorInt);

		String speaker = "";

		// Single quotes in the id are doubled so it stays inside the SQL string literal.
		List<Record> oal = TapcrowdDatabase.rawQueryAll("SELECT * FROM speakers INNER JOIN speaker_session ON speakers" +
				".id == speaker_session.speakerid WHERE speaker_session.sessionid == '"
				+ String.valueOf(s.getString("id")).replace("'", "''") + "' ORDER" +
				" BY name;");

		if (oal.size() > 0) {

			int length = oal.size();
			for (int i = 0; i < length; i++) {
				speaker += StringUtils.join(oal.get(i).getString("firstname"), oal.get(i).getString("name"));
				// The separator goes between names only, e.g. three speakers give "A, B, C" with
				// no trailing comma.
				if (i != length - 1) {
					speaker += ", ";
				}
			}
		}

		if (speaker.equals("")) {
			speaker = "";
		}

		// Times like "09h30" become "09:30" before formatting as HH:mm.
		final String dateString = StringUtils.join(
				TimeFormatter.format(hostActivity(), s.getString(
						"starttime", "").replace("h", ":"), "HH:mm"), "-", TimeFormatter.format(hostActivity(), s.getString(
				"endtime", "").replace(
				"h", ":"), "HH:mm"), DateFormatter.forEvent(AppConfig.getInstance().getEventId()));

		title.setText(s.getString("name"));
		starttime.setText(dateString);
		speakers.setText(speaker);
		speakers.setVisibility(speaker.length() == 0 ? View.GONE : View.VISIBLE);

		// Registration tags, only when feature "43" is enabled for the event
		if (FeatureFlags.isEnabled(AppConfig.getInstance().getEventId(), "43")) {

			boolean requiresRegistration = s.getString("registrationrequired", "").equals("1");
			// The registration tags apply only if the session is flagged "1" and the user is
			// registered. Otherwise the child-session branch below is used.
			requiresRegistration = requiresRegistration && AgendaCache.getInstance().isRegistered();

			final LinearLayout tagContainer = (LinearLayout) v.findViewById(R.id.tag_container);

			final Context context = getContext();

			final String fullStatus = ThemeConfig.getRawString("session_label_full");
			int fullStatusColor = Color.rgb(231, 76, 60);
			final String closedStatus = ThemeConfig.getRawString("session_label_closed");
			final int closedStatusColor = Color.rgb(231, 76, 60);
			final String registrationStatus = ThemeConfig.getRawString("session_label_registrationrequired");
			final int registrationColor = Color.rgb(243, 156, 18);
			final String registeredStatus = ThemeConfig.getRawString("session_label_registered");
			final int registeredColor = Color.rgb(46, 204, 113);

			if (requiresRegistration) {

				tagContainer.setVisibility(View.VISIBLE);

				int hasRegistrations = TapcrowdDatabase.countRowsFiltered("persprog", "sessionid", s.getString("id", ""));

				boolean registered = hasRegistrations > 0;
				boolean isClosed = s.getString("isclosed").equals("1");
				boolean isFull = s.getString("isfull").equals("1");

				if (isFull) {
					tagContainer.addView(new StatusLabelView(context, fullStatus, Color.WHITE, fullStatusColor));
				}

				if (isClosed) {
					tagContainer.addView(new StatusLabelView(context, closedStatus, Color.WHITE, closedStatusColor));
				}

				// Full and closed tags can both appear. "Registered" shows regardless of them, and
				// "registration required" appears only for an open, non-full session the user has
				// not registered for.
				if (registered) {
					tagContainer.addView(new StatusLabelView(context, registeredStatus, Color.WHITE, registeredColor));
				} else if (!isFull && !isClosed) {
					tagContainer.addView(new StatusLabelView(context, registrationStatus, Color.WHITE, registrationColor));
				}

			} else {
				//If not requiring registration..
				//maybe some child sessions require registration

				String where = "registrationrequired = 1 AND parentid";
				// Counts child sessions of this one that need registration. The parent gets a
				// single "registration required" tag only while the user is registered and the
				// agenda is not yet synced.
				int registrationSessions = TapcrowdDatabase.countRowsFiltered("sessions", where, s.getString("id", ""));

				if (registrationSessions > 0) {

					boolean registered = AgendaCache.getInstance().isRegistered();

					if (registered && !AgendaCache.getInstance().isSynced()) {

						tagContainer.setVisibility(View.VISIBLE);
						tagContainer.addView(new StatusLabelView(context, registrationStatus, Color.WHITE, registrationColor));
					}
				}
			}
		}

		v.setBackgroundDrawable(ViewStyler.getCellBackground());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("id", s.getString("id"));

				Navigator.startActivityForResult(hostActivity(), intent, Navigator.REQUEST_DETAIL, ThemeConfig.getRawString("session_title_detail"));
			}
		});

		// Any non-null premium value counts. This color replaces the cell background drawable set
		// just above, so this step must stay after it.
		if (s.getString("premium") != null) {

			v.setBackgroundColor(ThemeConfig.getIntValue("premiumCellBgColor"));
		}

		return v;
	}

	// Calendar
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		String message = "";

		switch (requestCode) {

			case 80:

				// Pending messages queued under this request code are taken off the list as they
				// are read.
				for (Iterator<PendingMessage> iterator = pendingMessages.iterator(); iterator.hasNext(); ) {
					PendingMessage pendingMessage = iterator.next();
					if (pendingMessage.getRequestCode() == requestCode) {
						message = pendingMessage.getMessage();
						iterator.remove();
					}

					if (!StringUtils.isEmpty(message)) {
						CalendarHelper.showMessage(hostActivity(), message);
					}
				}

				break;
			case 82:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					String tempPersonsString = "";
					long calendarEventID = -1;

					List<Record> listPersons = null;

					// Attendee names go into the calendar description only for meetings, one
					// "first last" line each.
					if (session.getString("meeting", "0").equals("1")) {

						listPersons = loadAttendees(sessionId);

						if (!listPersons.isEmpty()) {
							int sizeList = listPersons.size();
							for (int i = 0; i < sizeList; i++) {
								tempPersonsString += listPersons.get(i).getString("firstname") + " " + listPersons.get(i)
										.getString("name") + "\n";
							}
						}
					}

					// Meetings take their place from "location", other sessions from
					// "locationname". The fallback to "location" applies only when the agenda
					// feature is off.
					String locString = session.getString(
							session.getString("meeting", "0").equals("1") ? "location" : "locationname");

					if (locString == null) {
						if (!agendaEnabled) {
							locString = session.getString("location");
						}
					}

					String CAL_EVENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(CAL_EVENT_TIME_FORMAT, Locale.ENGLISH);

					Tracker.Analytics.trackEvent("addtocalendar", "session", session.getString("id", ""));

					// The cell's current label picks the action: the add label creates an event,
					// the remove label deletes one.
					if (calendarCell.textView.getText().toString().equalsIgnoreCase(ThemeConfig.getRawString(
							"session_action_add_to_calendar"))) {

						calendarEventID = CalendarHelper.addEvent(hostActivity(), session.getString(
								"startdate"), session.getString("enddate"), session.getString("name", ""), tempPersonsString,
								locString, false);

						// The returned id is stored as the cell tag even when it is not positive.
						// The label switches to remove only for an id above zero.
						calendarCell.setTag(String.valueOf(calendarEventID));
						if (calendarEventID > 0) {
							calendarCell.textView.setText(ThemeConfig.getRawString("session_action_remove_from_calendar"));
						}
					} else {
						if (calendarCell.textView.getText().toString().equalsIgnoreCase(ThemeConfig.getRawString(
								"session_action_remove_from_calendar"))) {

							Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(
									getExportedCalendarId().toString()));
							hostActivity().getContentResolver().delete(deleteUri, null, null);
							calendarCell.textView.setText(ThemeConfig.getRawString("session_action_add_to_calendar"));
						}
					}

				}

				break;
		}
	}

	public void loadAgenda() {

		if (NetworkUtils.isOnline(hostActivity())) {

			if (!AgendaCache.getInstance().isSynced()) {

				boolean synced = AgendaSyncService.hasRegistrationSessions();

				// The agenda request is sent only when online, not yet synced, at least one
				// session needs registration, and the user is registered.
				if (synced && AgendaCache.getInstance().isRegistered()) {

					List<ParcelableNameValuePair> result = new ArrayList<>();
					result.add(new ParcelableNameValuePair("eventid", AppConfig.getInstance().getEventId()));
					result.add(new ParcelableNameValuePair("appid", com.tapcrowd.app.utils.AppConfig2.appId));

					AgendaRequestObject requestObject = new AgendaRequestObject(result, false);

					AsyncInputOperations operations = new AsyncInputOperations(100032, requestObject);
					Bundle args = new Bundle();
					args.putParcelable("agendaRequestObject", operations);

					AsyncLoader asyncLoader = (AsyncLoader) hostActivity().getSupportLoaderManager().getLoader(
							100032);
					// Same reuse rule as the add-to-agenda request, here for loader 100032.
					if (asyncLoader != null) {
						hostActivity().getSupportLoaderManager().restartLoader(100032, args, this).forceLoad();
					} else {
						hostActivity().getSupportLoaderManager().initLoader(100032, args, this).forceLoad();
					}
				}

			}
		}
	}


}
