package app.session;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.crowdcompass.app.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaRequestObject;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ShareUtils;
import com.tapcrowd.app.utils.network.AsyncInputOperations;
import com.tapcrowd.app.utils.network.ParcelableNameValuePair;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.RefreshCallback;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.CurrentEvent;
import com.tapcrowd.app.utils.LogUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.StatusLabelView;
import app.db.TapcrowdDatabase;
import locale.AppConfig;
import app.polls.Reloadable;
import app.polls.PollFetcher;
import async.OperationLoader;
import app.agenda.sync.AgendaSyncService;
import badge.BadgeDataSource;
import user.UserSession;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details of a session.
 */
public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

	private ImageView iv_agenda;
	private LinearLayout ll_Poll;
	private ProgressBar progressBar;
    private TextView mTitle, mDeclineReason;


	private boolean isInAgenda;
	private volatile String _sessionId;
	Record session;
	View rootView;
	private RefreshCallback callback;
	private boolean dataLoaded;
	private String eventId;
	private int fullLabelColor;
	private boolean agendaEnabled;
	private boolean compactMode;
	private boolean allowAnonymous;

	private String eventId2;

	private volatile String launcherId;

	LinearLayout contentLayout;

	BadgeDataSource dataSource;

	@Override
	public void onResume() {
		super.onResume();
		showAttendees();


		// Accept and decline appear only while a persprog row for this session and the current
		// attendee is still awaiting a response.
		Record awaiting= TapcrowdDatabase.queryFirstRowWithArg("persprog","meetingstatus == 'awaiting response' AND sessionid == "+sqlLiteral(this._sessionId)+" AND attendeeid",UserSession.getAttendeeId(getHostActivity()));

		if(awaiting.hasValue("sessionid")){
			rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);

			TextView accept= (TextView) rootView.findViewById(R.id.accept);
			EmptyStateUtils.setLocalizedText(accept,"inbox_action_accept");
			accept.setOnClickListener(this);
			TextView decline= (TextView) rootView.findViewById(R.id.decline);
			EmptyStateUtils.setLocalizedText(decline,"inbox_action_decline");
			decline.setOnClickListener(this);
		}else{
			rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
		}


		List<Record> records=new ArrayList<>();

		String query = AgendaSyncService.getSessionsQuery();

		// The ORDER BY is appended before the replace. The swap only touches the parentid clause,
		// so the sort order survives it.
		query += "  ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";

		// Swaps the shared top-level filter for a match on this session's id, so the list shows
		// only its child sessions. If the shared query lacks this exact text, it runs unchanged.
		if(query.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")){
			String replace = " sessions.parentid="+ sqlLiteral(_sessionId);
			query = query.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", replace);
		}
		if(agendaEnabled){
			records = TapcrowdDatabase.rawQueryAll(query);
		}else {
			records = TapcrowdDatabase.rawQueryAll("Select sessions.*,premium.tableId AS premium from sessions LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session'"+

					"  where meeting == '0' "+" AND sessions.parentid="+ sqlLiteral(_sessionId) +

					" ORDER BY  starttime, name COLLATE NOCASE");

		}

		if(contentLayout != null){
			// onResume runs on every return to the screen, so old cells are cleared first to avoid
			// duplicates.
			contentLayout.removeAllViews();

			for(Record record : records){

                if( !agendaEnabled ){
                    contentLayout.addView(createSessionCell(record));
                }else{

                    // Inflated with no parent, so layout params are set by hand. The side line is
                    // hidden because these cells sit inside the detail view.
                    View v = getLayoutInflater().inflate(R.layout.agenda_recycle_view, null);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    v.setLayoutParams(layoutParams1);
                    v.findViewById(R.id.side_line).setVisibility(View.GONE);

                    contentLayout.addView(v);
                    bindSession(new SessionViewHolder(v), record);

                }

			}

		}


		if(callback != null){
			callback.onRefresh();
		}

		// Polls are fetched only when anonymous access is allowed and a network is available.
		if(allowAnonymous && NetworkUtils.isConnected(getHostActivity())){
			PollFetcher fetcher = new PollFetcher(this);
			fetcher.fetch();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under "id" so the shown session can be restored.
		outState.putString("id", _sessionId);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A session without an id cannot be shown, so the screen closes.
		if(!session.hasValue("id")){
			Navigator.goBack(this);
		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

			case R.id.view_rating:
			case R.id.view_review:
			case R.id.view_review_agenda:
				showRatingDialog((Record) v.getTag());
				break;

			case R.id.iv_agenda:

				toggleAgendaSession();
				break;

			case R.id.accept:
				showMeetingConfirmation(v.getId());

				break;
			case R.id.decline:

				// Declining opens a separate screen for a result, passing the session id and name.
				Intent intent= new Intent();
				intent.putExtra("id",session.getString("id"));
				Navigator.startForResult(getHostActivity(),intent, Navigator
						.DECLINE_REQUEST_CODE,session.getString
						("name"));
				break;

			default:
				break;
		}
	}


	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		AsyncInputOperations asyncInputOperations = null;
		// With no bundle, the loader receives null operations.
		if(bundle!=null)
			asyncInputOperations = (AsyncInputOperations) bundle.getParcelable("agendaRequestObject");
		return new OperationLoader<>(getHostActivity(), new AgendaSyncService(getHostActivity()), asyncInputOperations);
	}



	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {

		switch (loader.getId()) {

			// Both loader ids share this handling. Only 100021, the id addToAgenda uses, goes on
			// to chain a second add through sessionIdToAdd.
			case 100020:
			case 100021:

				if(data==null){
					// No result: something went wrong
					hideProgress();
					Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"),Toast.LENGTH_SHORT).show();
					return;
				}

				Record rec = (Record) data;

				hideProgress();

				// A reply carrying both message and errormessage counts as a failure. A capacity
				// message also marks the session full locally and reloads it, so later reads of
				// isfull see 1.
				if(rec.getString("message")!=null &&rec.getString("errormessage")!=null)
				{
					if(rec.getString("message").contains("maximum capacity")){
						ContentValues cv= new ContentValues();
						cv.put("isfull","1");
						TapcrowdDatabase.updateRowsWhere("sessions",cv,"id = "
								+sqlLiteral(_sessionId)+" AND eventid = "+ sqlLiteral(CurrentEvent.instance().getEventId()));
						session= TapcrowdDatabase.queryFirstRowWithArg("sessions","id",_sessionId);
						ll_Poll.removeAllViews();
						ll_Poll.addView(new StatusLabelView(getHostActivity(),AppConfig.getRawString("session_label_full"),fullLabelColor,fullLabelColor,true));
						mTitle.setVisibility(View.GONE);
						mDeclineReason.setVisibility(View.GONE);
					}
					Toast.makeText(getHostActivity(),rec.getString("message"),Toast.LENGTH_SHORT).show();

				}else{
					// Server respond with myagenda 1 or 0
					if(rec.getString("id") != null){
						String ismyagenda = rec.getString("ismyagenda");
						if (ismyagenda.equalsIgnoreCase("1")) {
							if(agendaEnabled) {
								if (compactMode) {
									// The labels and star change only when the reply's id is the
									// shown session. Replies for other sessions only trigger
									// loadAgenda.
									if(rec.getString("id").equalsIgnoreCase(_sessionId)){
										showRegistered(mTitle, mDeclineReason, ll_Poll, false);
									}
								}
							}

							if(rec.getString("id").equalsIgnoreCase(_sessionId)){
								iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
								isInAgenda = true;
								iv_agenda.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
							}

						}else if (ismyagenda.equalsIgnoreCase("0")) {
							if(agendaEnabled) {
								if (compactMode) {
									if(rec.getString("id").equalsIgnoreCase(_sessionId)){
										showRegistrationRequired(mTitle, mDeclineReason, ll_Poll);

										// Once the server says the session is not in the agenda, a
										// stale local full flag is reset to 0 and the record is
										// reloaded.
										boolean isfull = session.getString("isfull").equalsIgnoreCase("1");

										if(isfull) {
											ContentValues cv = new ContentValues();
											cv.put("isfull", "0");
											TapcrowdDatabase.updateRowsWhere("sessions", cv, "id = "
													+ sqlLiteral(_sessionId) + " AND eventid = " + sqlLiteral(CurrentEvent.instance().getEventId()));
											session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", _sessionId);
										}

									}
								}
							}

							if(rec.getString("id").equalsIgnoreCase(_sessionId)){
								iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
								isInAgenda = false;
								iv_agenda.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
							}

							// Runs after a removal that was paired with an add. The add is sent as
							// a new request only on loader 100021.
							if(rec.getString("sessionIdToAdd") != null && loader.getId() == 100021){
								Record toAdd = new Record();
								toAdd.fields.put("id", rec.getString("sessionIdToAdd"));
								this.requestAddToAgenda(toAdd);
							}
						}

						loadAgenda();
					}else{
						hideProgress();
						if(rec.hasValue("errormessage"))
							Snackbar.make(rootView, rec.getString("errormessage"), Snackbar.LENGTH_LONG).show();
					}

				}
				break;
			case 100032:
				// Reloads the session. A full session still shows as registered if the first poll
				// label already reads the registered text.
				Record poll= TapcrowdDatabase.queryFirstRowWithArg("sessions","id",_sessionId);
				session= poll;
				if(session.getString("isfull").equalsIgnoreCase("1")){
					//check if user was already booked
					if(((TextView)ll_Poll.getChildAt(0))!=null &&((TextView)ll_Poll.getChildAt(0)).getText()!=null&&((TextView)ll_Poll.getChildAt(0)).getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_label_registered"))) {
						showRegistered(mTitle, mDeclineReason, ll_Poll, true);
					}
				}
				break;

			case 100034:

				if(progressBar!=null)
					hideProgress();

				// eventId2 holds SQL text run as a raw query. If it is empty or returns no rows,
				// session and isInAgenda keep their current values.
				if(!StringUtils.isEmpty(this.eventId2)){
					List<Record> rows = TapcrowdDatabase.rawQueryAll(this.eventId2);
					if(rows.size()>0)
					{
						session = rows.get(0);
						if(session.getString("ismyagenda")!=null){
							// Any ismyagenda value other than 0 or 1 leaves isInAgenda unchanged.
							if (session.getString("ismyagenda").equalsIgnoreCase("0")) {
								isInAgenda = false;
							} else if (session.getString("ismyagenda").equalsIgnoreCase("1")){
								isInAgenda = true;
							}
						}
					}
				}
				if(agendaEnabled) {

					launcherId = FeatureFlags.buildLauncherId("107", CurrentEvent.instance().getEventId());

					if (isInAgenda) {

						iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
						iv_agenda.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
					} else {

						iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
						iv_agenda.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
					}


				}
				// Binds with an empty list, so no extra child records are passed.
				bindSessionDetails(new ArrayList<>());
				break;

		}
	}

	public void observeBadgeCount(Cell cell) {
		dataSource.getCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer badgeCount) {
				Record sessionR = getSessionRecord(SessionDetailFragment.this);
				if( sessionR != null){
					// Zero or less hides the badge, 1 to 9 shows the number, and anything above
					// shows "9+", so 12 becomes "9+". Nothing changes while the session record is
					// null.
					if (badgeCount > 0) {
						cell.badgeView.setVisibility(View.VISIBLE);

						if (badgeCount <= 9) {
							cell.badgeView.setText(badgeCount.toString());
						} else {
							cell.badgeView.setText("9+");
						}

					} else {
						cell.badgeView.setVisibility(View.GONE);
					}
				}

			}
		});
	}




	@Override
	public boolean onBackPressed() {
		// Leaving before data has loaded reports a false result to the caller.
		if(!dataLoaded){
			finishWithResult(false);
		}
		return super.onBackPressed();
	}



	public void shareSession(){
		String sessionName = session.getString("name");

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, CurrentEvent.instance().getEventName(getHostActivity()));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, sessionName);
		ShareUtils.share(getHostActivity(), sessionName, null,AppConfig.getRawString("session_action_share"));

		// A session without an id is tracked with an empty id.
		Tracker.Analytics.trackEvent("share", "session", session.getStringOrDefault("id", ""));


	}





	/**
	 * Removes from myagenda table and updates the agenda icon (star) from content area
	 */
	public void removeFromAgenda(Object toUnbook, Object toAdd){
		Record toUnbook2 = (Record)toUnbook;
		Record toAdd2 = (Record)toAdd;
		String sessionId = toUnbook2.getString("id");

		ContentValues cv = new ContentValues();
		cv.put("sessionid", toUnbook2.getString("id"));
		cv.put("eventid", CurrentEvent.instance().getEventId());

		// A failed local delete is only logged. The star and labels are still reset and the
		// progress bar hidden.
		try{
			TapcrowdDatabase.deleteRows("myagenda", "sessionid", sessionId);
		}catch(Exception e){
			LogUtils.Logger.error("REMOVE AGENDA LOCALLY","Error while updating db MY AGENDA REMOVE LOCALLY "+e.getMessage());
		}

		if(agendaEnabled) {
			if (sessionId.equalsIgnoreCase(_sessionId)) {
				if (compactMode) {
					showRegistrationRequired(mTitle, mDeclineReason, ll_Poll);
				} else {
					iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
					iv_agenda.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
				}
				isInAgenda = false;
			}

		}

		// The other half of a swap is stored locally as already in the agenda.
		if (toAdd != null) {
			toAdd2.fields.put("ismyagenda", "1");
			this.saveAgendaLocally(toAdd2, true);
		}

		hideProgress();

	}

	/**
	 * Requests adding the session to the agenda through the agenda loader
	 */
	public void addToAgenda(Object toAdd, Object toRemove){
		Record toAdd2 = (Record)toAdd;
		Record toRemove2 = (Record)toRemove;
		List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
		params.add(new ParcelableNameValuePair("eventid", session.getString("eventid")));
		params.add(new ParcelableNameValuePair("sessionid", toAdd2.getString("id")));

		AgendaRequestObject agendaRequestObjects = new AgendaRequestObject(params,false);
		// The session to remove travels with the add request, so the server handles both in one
		// call.
		if (toRemove != null) {
			agendaRequestObjects.setTargetSessionId(toRemove2.getString("id"));
		}

		AsyncInputOperations operations = new AsyncInputOperations(100021, agendaRequestObjects);
		Bundle args = new Bundle();
		args.putParcelable("agendaRequestObject", operations);

		// restartLoader is used when the loader exists so the new arguments take effect. forceLoad
		// starts the load at once.
		if(getHostActivity().getSupportLoaderManager().getLoader(100021) != null){
			getHostActivity().getSupportLoaderManager().restartLoader(100021, args, this).forceLoad();
		}else{
			getHostActivity().getSupportLoaderManager().initLoader(100021, args, this).forceLoad();
		}

	}


	public void	onSelectionChanged(Integer position){
		// Null or negative positions are ignored, while 0 is passed on as a count.
		if(position != null && position >-1 ){
			dataSource.getCount().setValue(position);
		}
	}

	/**
	 * Wraps any value in single quotes with inner quotes doubled before it is spliced into SQL
	 * text, so O'Brien becomes 'O''Brien'. A null value becomes the text 'null', not SQL NULL.
	 */
	private static String sqlLiteral(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
