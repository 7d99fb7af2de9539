/*
 * Creates a new group conversation from a preselected set of registrants. onCreate reads the
 * "participants" int array argument into registrantIds, and onViewCreated wires the name field and
 * lists those invitees from the local registrant table, with their count shown in a separator. The
 * save item is added hidden, and a text watcher shows it only while the name is non-empty. Saving
 * posts "conversation/add" with a freshly generated channel id. On success it caches the response,
 * subscribes to the channel the server reports, and returns the new conversation id as RESULT_OK
 * before closing.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.Separator;

import app.locale.AppResources;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupFragment extends BaseFragment2 {

	private EditText nameInput;
	/**
	 * Created in onCreateOptionsMenu and toggled by updateSaveVisibility as the name changes.
	 */
	private MenuItem saveItem;

	/**
	 * Filled once from the arguments in their given order and not changed afterwards; it drives
	 * both the invitee list and the save request.
	 */
	private List<Integer> registrantIds = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		// Missing arguments or a missing key leave the list empty, so the invitee list shows
		// nothing and a count of 0.
		if (args != null && args.containsKey("participants")) {
			int[] ids = args.getIntArray("participants");
			for (int id : ids) {
				registrantIds.add(id);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		saveItem = menu.add(0, 1, 0, AppResources.getRawString("inbox_action_save"));
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Starts hidden because the name field is empty at first.
		saveItem.setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the layout; later calls detach the retained view from its old
		// parent before returning it and set viewReused.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_create_group, container, false);
		} else {
			viewReused = true;
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		if (AppResources.getColor("navbarColor") == Color.WHITE) {
			ViewStyler.tintedDrawable(getContext(), R.drawable.icon_group_chat,
				AppResources.getColor("navigationColor"));
		} else {
			ViewStyler.tintedDrawable(getContext(), R.drawable.icon_group_chat,
				AppResources.getColor("navbarColor"));
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// No name check happens here, because the item is visible only while the name has at
			// least one character.
			String oid = AppConfig.getInstance().getEventId();
			Context c = getContext();

			if (c != null) {
				String registrantIdsString = "";
				for (Integer id : registrantIds) {
					if (registrantIdsString.equals("")) {
						registrantIdsString += id;
					} else {
						registrantIdsString += "," + id;
					}
				}
				// Same bracketed format as the edit screen, for example [5, 7] gives "[5,7]".
				registrantIdsString = "[" + registrantIdsString + "]";

				// A new random UUID is sent as the pubnubchannelid for the conversation being
				// created.
				String uuid = UUID.randomUUID().toString();

				ApiRequest request = new ApiRequest(c, "conversation/add");
				request.addParam("eventid", oid);
				request.addParam("name", nameInput.getText().toString());
				request.addParam("registrants", registrantIdsString);
				request.addParam("pubnubchannelid", uuid);
				request.setLoader(loader);
				request.setHandler(new ApiRequest.ResponseHandler() {

					@Override
					protected void onSuccess(JSONObject json) throws JSONException {
						super.onSuccess(json);
						// Stores the whole response through DataCache under the current user's key
						// before the fields are read.
						DataCache.store(json, UserSession.getUserKey(CreateGroupFragment.this.getContext()));

						String conversationId = null;
						String pubNubChannelId = null;

						if (json.has("id")) {
							// The numeric id is turned into a String, so 42 becomes "42". If the
							// key is absent, the value stays null.
							conversationId = json.getInt("id") + "";
						}

						if (json.has("pubnubchannelid")) {
							pubNubChannelId = json.getString("pubnubchannelid");
						}

						// Subscribes with the channel id taken from the response, not the locally
						// generated UUID; the call is made whether or not that key was present.
						PubNubManager.subscribeChannel(CreateGroupFragment.this.getActivity(), pubNubChannelId);

						// Without an id in the response, no result is set and the screen stays
						// open.
						if (conversationId != null) {
							Intent result = new Intent();
							// The "conversationid" extra is the name ParticipantPickerFragment
							// checks in its request-code-2 result.
							result.putExtra("conversationid", conversationId);
							CreateGroupFragment.this.setResult(Activity.RESULT_OK, result);
							Navigator.close(CreateGroupFragment.this);
						}
					}
				});

				request.execute();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void updateSaveVisibility() {
		// Visible exactly when the name has any characters, so a name of only spaces also counts.
		saveItem.setVisible(nameInput.getText().length() > 0);
	}

	/**
	 * Builds the invitee list with the same query and ordering as the edit screen, then labels the
	 * separator with the number of rows found.
	 */
	private void loadInvitees(Context context) {
		if (context != null) {
			String eventId = AppConfig.getInstance().getEventId();
			DatabaseQuery.ColumnMap mapping = new DatabaseQuery.ColumnMap("full_name", null, "imageurl");
			String currentUserId = UserSession.getPreferences(context).getString("id", "");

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
			List data = DatabaseQuery.queryList(qry, mapping, false);

			ListItem.PlaceAdapter placeAdapter = new ListItem.PlaceAdapter(context, data);
			placeAdapter.setCellLayout(R.layout.cell_tcobject_compact);
			setListAdapter(placeAdapter);

			Separator separator = (Separator) rootView.findViewById(R.id_2.participants_separator);
			if (separator != null) {
				// The count is the number of rows returned, not of ids passed in, so three ids
				// with one unnamed registrant show "(2)".
				separator.setText(AppResources.getRawString("inbox_label_invitees") + " (" + data.size() + ")");
			}
		}
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		nameInput = (EditText) root.findViewById(R.id_2.conversation_name);
		EmptyStateUtils.setHint(nameInput, "inbox_placeholder_groupchat_name");
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rechecked on every text change, so the save item appears and disappears as the
				// user types.
				updateSaveVisibility();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Context c = getContext();
		// The invitees are loaded once, when the view is created.
		if (c != null) {
			loadInvitees(c);
		}
	}

}
