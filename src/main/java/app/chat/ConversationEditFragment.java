/*
 * Edits an existing conversation's name and participant set. onCreate loads the conversation row
 * named by the "id" argument and seeds registrantIds from its conversationparticipant rows.
 * loadRegistrants turns that list into a query on the local registrant table and shows the rows
 * through a list adapter. The add-participant control opens a picker with the current ids under
 * request code 64, and onActivityResult swaps in the returned ids and reloads. Saving sends
 * "conversation/edit", and only a successful response rewrites the local conversation name and
 * participant rows and closes the screen.
 */
package app.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;

import app.db.AppDatabase;
import app.locale.AppResources;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits details of a conversation. <br>
 * <br>
 * Expects to find 'id' argument that contains the id of the conversation
 */
public class ConversationEditFragment extends BaseFragment2 {

	/**
	 * Bound in onViewCreated, then read both when saving and again inside the success handler.
	 */
	private EditText nameInput;
	/**
	 * Loaded once in onCreate; its "id" and "pubnubchannelid" feed the picker intent, the edit
	 * request and every local write.
	 */
	private Record conversation;
	/**
	 * Shared state behind the displayed list, the picker's starting selection and the saved
	 * participant set; onCreate adds ids only when absent, so they stay unique there.
	 */
	private List<Integer> registrantIds = new ArrayList<>();

	@Override
	public void onActivityResult(int i, int resultCode, Intent intent) {
		super.onActivityResult(i, resultCode, intent);
		// Handles only a successful result carrying request code 64, the same code passed to
		// openForResult when the picker is opened.
		if (resultCode == Activity.RESULT_OK
				&& i == 64) {
			int[] ids = intent.getIntArrayExtra("registrant_ids");
			// The returned array replaces the whole list rather than being merged into it.
			registrantIds = new ArrayList<Integer>();
			for (int id : ids) {
				registrantIds.add(id);
			}
			loadRegistrants(getContext());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		String id = getArguments().getString("id");

		conversation = AppDatabase.queryFirstRowWithArg("conversation", "id", id);

		// Participant rows are matched on the loaded row's own id value, not on the raw argument
		// string.
		List<Record> participants = AppDatabase.queryListByColumn("conversationparticipant", "conversationid", conversation.get("id"));
		for (Record participant : participants) {
			try {
				// A non-numeric registrantid throws, so that row is skipped after its stack trace
				// is printed; the contains check drops repeats, so rows 5, 7, 5 give [5, 7].
				int registrantId = Integer.parseInt(participant.get("registrantid"));
				if (!registrantIds.contains(registrantId))
					registrantIds.add(registrantId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 1 is the case handled by onOptionsItemSelected.
		menu.add(0, 1, 0, AppResources.getRawString("inbox_action_save")).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the layout; later calls reuse the same view, detaching it from
		// its previous parent so it can be attached again, and set viewReused.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);
		} else {
			viewReused = true;
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	/**
	 * Does nothing without a context; otherwise rebuilds the adapter from registrantIds on each
	 * call.
	 */
	private void loadRegistrants(Context context) {
		if (context != null) {

			String eventId = AppConfig.getInstance().getEventId();
			DatabaseQuery.ColumnMap mapping = new DatabaseQuery.ColumnMap("full_name", null, "imageurl");
			String currentUserId = UserSession.getPreferences(context).getString("id", "");

			// Builds a quoted, comma-separated list, so [5, 7] becomes "'5','7'"; an empty list
			// leaves "IN ()", which matches no rows in SQLite.
			String registrantsIds = "";
			for (int id : registrantIds) {
				if (registrantsIds.equals("")) {
					registrantsIds += "'" + id + "'";
				} else {
					registrantsIds += ",'" + id + "'";
				}
			}

			// the current user comes first, the others are sorted by name
			String qry = "SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant WHERE registrant.id IN ("
					+ registrantsIds + ") AND (registrant.firstname != '' OR registrant.name != '') AND registrant.eventid = '" + eventId
				+ "' ORDER BY registrant.id = '" + currentUserId + "' DESC, full_name";
			// Rows whose first name and name are both empty, or that belong to another event, are
			// dropped. full_name joins both parts with a space and treats a null part as empty, so
			// first name "Ann" with a null name gives "Ann ". The comparison in ORDER BY yields 1
			// for the current user and 0 for everyone else.
			List data = DatabaseQuery.queryList(qry, mapping, false);

			ListItem.PlaceAdapter placeAdapter = new ListItem.PlaceAdapter(context, data);
			placeAdapter.setCellLayout(R.layout.cell_tcobject_compact);
			setListAdapter(placeAdapter);
		}
	}

	/**
	 * On each call, runs the base behavior and then rebuilds the participant list if a context is
	 * still attached.
	 */
	@Override
	public void k1() {
		super.k1();
		Context c = getContext();
		if (c != null) {
			loadRegistrants(c);
		}
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		nameInput = (EditText) root.findViewById(R.id_2.conversation_name);
		// Prefills the field with the conversation's display name, so saving without edits resends
		// that value.
		nameInput.setText(StringUtils.getDisplayName(conversation));

		EmptyStateUtils.setText(root, R.id_2.add_participant_control_text,
			"inbox_action_add_participant");

		ImageView imageView = (ImageView) root.findViewById(R.id_2.add_participant_control_img);
		// The icon and the label text are both tinted with navbarColor.
		Drawable myDrawable = ViewStyler.tintedDrawable(getContext(), R.drawable.icon_add_attendee_to_conversation,
			AppResources.getColor("navbarColor"));

		imageView.setImageDrawable(myDrawable);
		((TextView) root.findViewById(R.id_2.add_participant_control_text))
				.setTextColor(AppResources.getColor("navbarColor"));

		View addParticipant = root.findViewById(R.id_2.add_participant_control);
		addParticipant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					Intent intent = new Intent();
					// Sends the conversation id and the current ids so the picker starts from the
					// present participants.
					intent.putExtra("conversationId", conversation.get("id"));

					// Unboxes the list into an int[] for the "participants" extra, preserving list
					// order.
					int[] ids = new int[registrantIds.size()];
					for (int i = 0; i < registrantIds.size(); ++i) {
						ids[i] = registrantIds.get(i);
					}
					intent.putExtra("participants", ids);

					// Request code 64 routes the picker's answer back to onActivityResult.
					Navigator.openForResult(activity, intent, Navigator.ADD_PARTICIPANTS,
							AppResources.getRawString("inbox_title_add_participants"),
							64);
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// An empty name shows a toast instead, and no request is sent.
			if (!StringUtils.isEmpty(nameInput.getText().toString())) {
				String oid = AppConfig.getInstance().getEventId();
				Context c = getContext();

				if (c != null) {
					// Serializes the ids as an unquoted bracketed list, so [5, 7] gives "[5,7]"
					// and an empty list gives "[]".
					String registrantIdsString = "";
					for (Integer id : registrantIds) {
						if (registrantIdsString.equals("")) {
							registrantIdsString += id;
						} else {
							registrantIdsString += "," + id;
						}
					}
					registrantIdsString = "[" + registrantIdsString + "]";

					ApiRequest request = new ApiRequest(c, "conversation/edit");
					request.addParam("id", conversation.get("id"));
					request.addParam("eventid", oid);
					request.addParam("name", nameInput.getText().toString());
					request.addParam("registrants", registrantIdsString);
					request.addParam("pubnubchannelid", conversation.get("pubnubchannelid"));
					request.setLoader(loader);

					request.setHandler(new ApiRequest.ResponseHandler() {
						@Override
						protected void onSuccess(JSONObject json) throws JSONException {
							super.onSuccess(json);

							// Local rows change only after the server accepts the edit, so a
							// failed request leaves the stored name and participants as they were.
							ContentValues values = new ContentValues();
							values.put("name", nameInput.getText().toString());
							AppDatabase.updateRowsWhere("conversation", values, "id = '" + conversation.get("id") + "'");

							// Participants are replaced wholesale: every existing row for the
							// conversation is deleted, then one row per current id is inserted
							// with status "joined".
							AppDatabase.deleteRows("conversationparticipant", "conversationid", conversation.get("id"));

							for (int registrantId : registrantIds) {
								ContentValues participantValues = new ContentValues();
								participantValues.put("eventid", AppConfig.getInstance().getEventId());
								participantValues.put("conversationid", conversation.get("id"));
								participantValues.put("registrantid", "" + registrantId);
								participantValues.put("status", "joined");
								AppDatabase.insertRow("conversationparticipant", participantValues);
							}

							Navigator.close(ConversationEditFragment.this);
						}
					});

					request.execute();
				}
				
			
			} else {
				Toast.makeText(getContext(), AppResources.getRawString("inbox_alert_fill_in_name"), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		// The base class still receives every item, including the save action.
		return super.onOptionsItemSelected(item);
	}
}
