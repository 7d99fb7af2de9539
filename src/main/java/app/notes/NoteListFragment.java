/*
 * Shows the notes of one event as a list split into sections, or only the notes tied to one item
 * when the type and typeid arguments are given. onResume and the completion of the remote note
 * fetch both call loadNotes, which builds the rows on a background task and gives them to a new
 * adapter. In that list, plain Strings are section headers and ListItem objects are notes, so each
 * touch and click handler checks the row's class before acting. A long press starts a
 * multi-select, and the chosen notes are deleted from the local table and through NoteSync; the
 * add button and menu open the note editor.
 */
package app.notes;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.BannerUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.ListTouchHelper;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.SortMenuHelper;
import app.db.TapcrowdDatabase;
import dialog.ConfirmDialog;
import app.locale.AppConfig;
import session.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoteListFragment extends BaseFragment2 {

	/**
	 * Menu item ids compared in onOptionsItemSelected; they must stay distinct so the switch can
	 * tell the actions apart.
	 */
	private final int MENU_OPEN 		= 325;
	private final int MENU_MAIL 		= 347;
	private final int MENU_CHANGE_EMAIL 	= 234;

	private String type;
	private String typeId;
	private String eventId;
	private String displayTitle;

	/**
	 * Rows last loaded, header Strings mixed with ListItem notes; onPostExecute refills it and
	 * hands it to the adapter, and removeNote takes deleted notes out of it.
	 */
	private List<Object> notes = new ArrayList<Object>(0);
	private ListItem.PlaceAdapter adapter;
	private View rootView;
	private NotesLoadTask loadTask;
	/**
	 * Notes held in the current selection, matched by id; onDestroy deletes every note still in
	 * it.
	 */
	private List<Object> selectedNotes = new ArrayList<Object>();
	private ListTouchHelper touchListener;

	public NoteListFragment() {
		super();
	}

	/**
	 * getArguments() must return a Bundle here, or the reads below throw; any missing key leaves
	 * its field null, which selects the full event list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle bundle = getArguments();
		type = bundle.getString("type");
		typeId = bundle.getString("typeid");
		eventId = bundle.getString("eventid");
		displayTitle = bundle.getString("displayTitle");
	}

	/**
	 * The sort menu is added only for the full event list, that is when no "type" argument was
	 * passed.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		final MenuItem menuitem = menu
				.add(0, MENU_MAIL, 0, AppConfig.getRawString("note_action_mail"));
		menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuitem.setIcon(ViewStyler.getTintedIcon(getActivity(),
				R.drawable.icon_email,
				AppConfig.getIntValue("navigationColor")));

		if (getArguments().getString("type") == null) {
			new SortMenuHelper(this).addMenu(menu, inflater);
		}
		MenuItem changeEmailItem = menu.add(0, MENU_CHANGE_EMAIL, 0, AppConfig.getRawString("note_action_change_email"));
		changeEmailItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The inflated view is kept across view recreations; a view can have only one parent, so it is
	 * detached from the old container before being returned again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.listview_notes, container,
					false);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// When both type and typeId are set, the new note is tied to that item; otherwise it opens
		// as a plain note for the event.
		case MENU_OPEN:
			if (type != null && typeId != null) {
				Intent i = new Intent();
				i.putExtra("type", type);
				i.putExtra("typeid", typeId);
				i.putExtra("eventid", eventId);
				i.putExtra("displayTitle", displayTitle);
				Navigator.openForResult(getActivity(), i, Navigator.REQUEST_NOTE,
						displayTitle);
			} else {
				Intent i = new Intent();
				i.putExtra("type", "note");
				i.putExtra("eventid", eventId);
				i.putExtra("displayTitle", displayTitle);
				Navigator.openForResult(getActivity(), i, Navigator.REQUEST_NOTE,
						displayTitle);
			}

			break;
		case MENU_MAIL:
			sendEmail();
			break;
		case MENU_CHANGE_EMAIL:
			DeviceIds.showMessage(this, "general_alert_label_need_email_notes");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each note still selected is deleted from the database and the remote store; the iterator is
	 * passed in so removal happens through it while this loop runs.
	 */
	@Override
	public void onDestroy() {
		Iterator<Object> iterator = selectedNotes.iterator();
		while (iterator.hasNext()) {
			removeNoteFromSelection((ListItem) iterator.next(), iterator);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadNotes();
	}

	/**
	 * If the login mode is "loginenabled" or "private" and no user is logged in, the login screen
	 * is shown and no touch helper is installed.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Tracker.Analytics.trackScreen("launcher",
				getArguments().getString("launcherid", null));

		// check if user is logged
		Boolean loginEnabledOrPrivate = (UserSession.getLoginMode(getActivity())
				.equals("loginenabled") || UserSession.getLoginMode(getActivity())
				.equals("private"));
if( loginEnabledOrPrivate && !UserSession.isLoggedIn()){
			showLogin();
		} else {
			// touchlistener for deletion
			final ListView listView = this.getListView();
			// The helper turns touch and scroll events into a multi-select: onItemsSelected gets
			// the chosen positions, and onItemLongPress decides whether selection may start.
			touchListener = new ListTouchHelper(listView,
					new ListTouchHelper.Callback() {

						@Override
						public void onItemsSelected(ListView view,
								int[] positions) {
							for (int position : positions) {
								Object item = view.getItemAtPosition(position);
								// Header rows are Strings, so only exact ListItem rows are
								// deleted.
								if (item.getClass() == ListItem.class) {
									ListItem listItem = (ListItem) item;
									removeNote(listItem);
								}
							}
						}

						@Override
						public boolean onItemLongPress(int position) {
							// Returning false for a header row keeps a long press on a section
							// title from starting selection.
							if (getListView().getItemAtPosition(position)
									.getClass() == ListItem.class) {
								touchListener.startSelection();
								return true;
							}
							return false;
						}
					});
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.getScrollListener());
		}
	}

	/**
	 * A click on a note that is already selected takes it out of the selection and restarts
	 * selection mode; a click on any other note opens its detail screen by id.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object o = l.getItemAtPosition(position);
		if (o.getClass() == ListItem.class) {
			ListItem item = (ListItem) o;
			ListItem selectedItem = new ListItem();
			boolean itemIsSelected = false;
			// Linear search by id, not by reference, so a ListItem rebuilt by a later load still
			// matches its selected copy.
			for (ListItem selectedNote : (List<ListItem>) (List) selectedNotes) {
				if (selectedNote.getId().equals(item.getId())) {
					selectedItem = selectedNote;
					itemIsSelected = true;

				}
			}
			if (itemIsSelected) {
				selectedNotes.remove(selectedItem);
				touchListener.startSelection();
			} else {
				Intent i = new Intent();
				i.putExtra("id", item.getId());
				Navigator.openForResult(getActivity(), i,
						Navigator.REQUEST_NOTE_DETAIL, item.getTitle());
			}
		}
	}

	/**
	 * The row is read before it is deleted so NoteSync still gets the record; after deleteRows the
	 * query would find nothing.
	 */
	private void removeNote(ListItem listItem) {
		Record record = TapcrowdDatabase.queryFirstRowWithArg("note",
				"id", listItem.getId());
		NoteSync.removeNote(getActivity(), record);
		TapcrowdDatabase.deleteRows("note",
				"id", listItem.getId());
		// Every selected entry with the same id is dropped, so a duplicate entry cannot outlive
		// its note.
		Iterator<Object> iterator = selectedNotes.iterator();
		while (iterator.hasNext()) {
			if (((ListItem) iterator.next()).getId().equals(listItem.getId())) {
				iterator.remove();
			}
		}
		// The note leaves both the backing list and the adapter, then the list view is told to
		// redraw.
		notes.remove(listItem);
		adapter.remove(listItem);
		adapter.notifyDataSetChanged();
		// Analytics
		Tracker.Analytics.track("deletenotes",
				"note", getArguments().getString("launcherid", null));
	}

	/**
	 * Same deletion as removeNote, but the entry leaves selectedNotes through the caller's
	 * iterator, so the loop in onDestroy can keep going.
	 */
	private void removeNoteFromSelection(ListItem listItem,
			Iterator<Object> iterator) {
		Record record = TapcrowdDatabase.queryFirstRowWithArg("note",
				"id", listItem.getId());
		NoteSync.removeNote(getActivity(), record);
		TapcrowdDatabase.deleteRows("note",
				"id", listItem.getId());
		iterator.remove();
		for (Object item : selectedNotes) {
			if (((ListItem) item).getId().equals(listItem.getId())) {
				selectedNotes.remove(item);
			}
		}
		// Analytics
		Tracker.Analytics.track("deletenotes",
				"note", getArguments().getString("launcherid", null));
	}

	/**
	 * With no stored email the user is asked first, and confirming calls sendEmail again; with an
	 * email the notes are uploaded, the action is tracked with that email as its value, and a
	 * notice is shown.
	 */
	private void sendEmail() {
		final String email = UserSession.getUserEmail(getActivity()
				.getApplicationContext());
		if (email.equals("")) {
			ConfirmDialog dialog = new ConfirmDialog(getActivity(),
					new ConfirmDialog.ConfirmCallback() {
						@Override
						public void onConfirm() {
							String email = UserSession
									.getUserEmail(getActivity()
											.getApplicationContext());
							if (email != null)
								sendEmail();
						}
					}, "");
			dialog.show();
		} else {
			NoteSync.uploadNotes(getActivity());

			// Analytics
			Tracker.Analytics.trackWithValue(
					"sendnotes", "note",
					getArguments().getString("launcherid", ""), email);

			OptionDialog
					.show(getActivity(),
							false,
							"",
							AppConfig
									.getRawString("note_alert_message_notes_sent"));
		}
	}

	/**
	 * A running load is cancelled first; AsyncTask then skips onPostExecute for it, so an older
	 * result cannot replace a newer one.
	 */
	private void loadNotes() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new NotesLoadTask();
		loadTask.execute(new Void[0]);
	}

	// Escapes single quotes so the value can be placed inside a SQL string literal.
	private static String escapeSqlLiteral(String value) {
		// For example, O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private class NotesLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

		/**
		 * Runs off the UI thread and returns the full row list, with each header String placed
		 * before the first note that uses it.
		 */
		@Override
		protected ArrayList<Object> doInBackground(Void... params) {
			Record current;
			List<Record> noteList;
			ArrayList<Object> list = new ArrayList<Object>();
			// No type, or the type "eventid", selects the whole event: all notes except catalog
			// ones, ordered by type and then by numeric id with the newest first, since "id+0"
			// forces a numeric sort.
			if (type == null || type.equals("eventid")) {
				noteList = TapcrowdDatabase.queryList("note",
						"(type != 'catalog' OR type IS NULL) AND eventid", eventId, "type, id+0 DESC");
				AppConfig2.Logger.log("Note", "Note Count : "+noteList.size());
				for (Record note : noteList) {
					String typeString;
					String title = "";
					// A nonzero moduletypeid wins over type; "0" counts as no module.
					if (note.has("moduletypeid") && !"0".equals(note.getString("moduletypeid"))) {
						typeString = FeatureFlags.getModuleKey(note.getString("moduletypeid"), eventId);
						if (!list.contains(typeString)) {
							list.add(typeString);
						}
					} else if(note.has("type")) {
						// This local shadows the fragment's type field; from here to the end of
						// this branch it is the note's own type.
						String type = note.getString("type");
						if("note".equals(type)){
							typeString = FeatureFlags.getModuleKey("35", eventId);
						} else {
							typeString = FeatureFlags.getTypeKey(type, eventId);
						}
						if (!list.contains(typeString)) {
							list.add(typeString);
						}
						// The note stores "registrants" but the linked row sits in the
						// "registrant" table.
						if("registrants".equals(type))
							type="registrant";
						// The linked item gives the section title: first name joined with name for
						// speakers, otherwise name, then title, then "".
						current = TapcrowdDatabase.queryFirstRowWithArg(type,
								"id", note.getString("typeid"));
						if("speakers".equalsIgnoreCase(type))
							title = StringUtils.join(current.getString("firstname"), current.getString("name"));
						else
							title = current.getStringOrDefault("name", current.getStringOrDefault("title", ""));
					} else {
						// A note with neither moduletypeid nor type goes under the module key
						// "35", the key also used for type "note".
						typeString = FeatureFlags.getModuleKey("35", eventId);
						if (!list.contains(typeString)) {
							list.add(typeString);
						}
						if(getActivity() != null) {
							title = AppConfig.getRawString("note_label_note");
						}
					}
					// withSection(title) groups each note by the title of the item it belongs to.
					list.add(new ListItem(note.getString("id"), note
							.getString("title"), title, note.getString("displaytitle"), false).withSection(title));
				}
				// Each launcher whose moduletypeid is "15" names a group; its catalog notes,
				// including those in nested groups, follow one header with the group's title,
				// added only when the group has notes.
				List<Record> groups = TapcrowdDatabase.queryListByColumn("launchers", 
						"moduletypeid", 
						"15");
				for (Record group : groups) {
					List<Record> notesInGroup = collectGroupItems(group.getString("groupid"), new ArrayList<Record>());
					if(notesInGroup.size() > 0 && !list.contains(group.getString("title")))
						list.add(group.getString("title"));
					
					for (Record n : notesInGroup) {
						current = TapcrowdDatabase.queryFirstRowWithArg("catalog", "id", n.getString("typeid"));
						String title = current.getStringOrDefault("name", current.getStringOrDefault("title", ""));
						list.add(new ListItem(n.getString("id"), n.getString("title"), title, null, false)
									.withSection(title));
					}
				}
			} else {
				// typeId and type are escaped because they are written inside quoted SQL literals;
				// eventId is passed as the query argument. These rows get no headers.
				noteList = TapcrowdDatabase.queryList("note",
						"typeid"
								+ " ='"
								+ escapeSqlLiteral(typeId)
								+ "' "
								+ "AND "
								+ "type"
								+ " ='"
								+ escapeSqlLiteral(type)
								+ "' AND "
								+ "eventid", eventId, 
								"id+0 DESC");
				for (Record note : noteList) {
					list.add(new ListItem(note.getString("id"), 
							note.getString("title"),
							note.getString("displaytitle"), null, false));
				}
			}
		
			// Notes still selected are left out, matched by equals, so rows waiting to be deleted
			// do not show again.
			if (selectedNotes.size() != 0) {
				list.removeAll(selectedNotes);
			}
			return list;
		}
		
		/**
		 * Walks the group tree depth first: the notes of this group are added, then this method
		 * recurses into each child group and passes the same list along, so all levels fill one
		 * list.
		 */
		private List<Record> collectGroupItems(String groupid, List<Record> notes) {
			List<Record> selectedNotes = collectNotesInGroup(groupid, notes);
			List<Record> childGroups = TapcrowdDatabase.rawQueryAll(
					String.format("SELECT id FROM groups WHERE parentid == '%1$s'", escapeSqlLiteral(groupid)));
			for (Record group : childGroups) {
				selectedNotes = collectGroupItems(group.getString("id"), selectedNotes);
			}
			return selectedNotes;
		}
		
		private List<Record> collectNotesInGroup(String groupid, List<Record> notes) {
			List<Record> groupitems = TapcrowdDatabase.rawQueryAll(
					String.format("SELECT note.* FROM note " +
							"INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
							"INNER JOIN catalog ON note.typeid == catalog.id " +
							"WHERE groupitems.itemtable == 'catalog' AND note.type == 'catalog' AND groupitems.groupid == '%1$s'", escapeSqlLiteral(groupid)));
			for (Record item : groupitems) {
				// The contains check keeps a note reached through more than one group from being
				// listed twice.
				if(!notes.contains(item))
					notes.add(item);
			}
			return notes;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			// The task can finish after the fragment is detached, when its list view can no longer
			// be used.
			if (!NoteListFragment.this.isAdded()) {
				return;
			}

			// A non-empty result replaces the rows and builds a new adapter over notes; an empty
			// or null result hides the list and shows the empty state instead.
			if (result != null && !result.isEmpty()) {
				getListView().setVisibility(View.VISIBLE);
				notes.clear();
				notes.addAll(result);
				rootView.findViewById(R.id.no_notes).setVisibility(View.GONE);
				getListView().setChoiceMode(
						ListView.CHOICE_MODE_MULTIPLE);
				adapter = new ListItem.PlaceAdapter(getActivity(), notes, 0);
				NoteListFragment.this.setListAdapter(adapter);

			} else {
				getListView().setVisibility(View.GONE);
				EmptyStateUtils.showEmptyState(getView(), R.id.noitems, "note_label_no_items");
				rootView.findViewById(R.id.no_notes).setVisibility(
						View.VISIBLE);
			}
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fetch callback may not run on the UI thread, so loadNotes is posted to it; the null
		// check skips the reload when the fragment is no longer attached.
		NoteSync.fetchNotesThen(getActivity(), UserSession.getUserId(getActivity()), new NoteSync.NotesCallback() {
			@Override
			public void onComplete() {
				if (getActivity() == null) return;
				NoteListFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadNotes();
					}
				});
			}
		});

		// addButton
		ImageView addButton = (ImageView) getView().findViewById(R.id.add_button);
		addButton.setVisibility(View.VISIBLE);
		// The button gets an oval background in the navbar color, plus a tinted icon when that
		// color value is -1.
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(
				AppConfig.getIntValue("navbarColor"));
		if(AppConfig.getIntValue("navbarColor") == -1){
			addButton.setImageDrawable(ViewStyler.getTintedIcon(getActivity(), 
					R.drawable.no_notes, AppConfig.getIntValue("navigationColor")));
		}
		addButton.setBackground(drawable);
		addButton.setContentDescription(AppConfig.getRawString("note_action_add_note"));
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Like the MENU_OPEN action, except that the editor opens with an empty title.
				if (type != null && typeId != null) {
					Intent i = new Intent();
					i.putExtra("type", type);
					i.putExtra("typeid", typeId);
					i.putExtra("eventid", eventId);
					i.putExtra("displayTitle", displayTitle);
					Navigator.openForResult(getActivity(), i,
							Navigator.REQUEST_NOTE, "");
				} else {
					Intent i = new Intent();
					i.putExtra("type", "note");
					i.putExtra("eventid", eventId);
					i.putExtra("displayTitle", displayTitle);
					Navigator.openForResult(getActivity(), i, Navigator.REQUEST_NOTE, "");
				}
			}
		});
		// Adds the banner for module "35" in list mode.
		BannerUtils.attachBanner(this, BannerUtils.getBannerId("35", "list", null));
	}

}
