/*
 * Lets the user pick chat participants from a list of registrants and hands the chosen ids back as
 * an activity result. The selection lives in selectedIds. It is seeded from the "participants"
 * argument in onCreate, toggled by list taps, and read by the adapter to tick each row's checkbox.
 * When the view is created, and when the search text is cleared, the list shows up to 15
 * registrants who joined a conversation of the current event. A non-empty search sends a server
 * request, and its flush callback fills the list from the local tmp_registrant table. The save
 * action packs selectedIds into an int array under "registrant_ids" and navigates back.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import app.callback.TextSink;
import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.Separator;
import com.tapcrowd.app.views.SortMenuHelper;
import app.locale.AppConfig;
import network.ServerRequest;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AddParticipantsFragment extends BaseFragment2 
        implements SortMenuHelper.OnSearchListener {
    /**
     * Id given to the save action in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private final int saveItemId = Menu.FIRST;

    /**
     * Built with this fragment as its OnSearchListener, so onSearch and onTextChanged are called
     * through it.
     */
    private SortMenuHelper searchMenu;
    /**
     * Reuses the base place cell and only adds the checkbox state, read from the outer
     * selectedIds, so a notifyDataSetChanged after a tap redraws the ticks.
     */
    private class SelectableContactAdapter extends ListItem.PlaceAdapter {
        public SelectableContactAdapter(Context context, List<ListItem> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Object currItem = getItem(position);
            if (currItem instanceof ListItem) {
                // Row ids must be numeric strings, because the id is parsed to an int to compare
                // against selectedIds and this parse is not wrapped in a catch.
                int id = Integer.parseInt(((ListItem) currItem).getId());
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                if (checkBox != null) {
                    checkBox.setVisibility(View.VISIBLE);
                    // Checked state is set on every bind, not only for selected rows, because a
                    // recycled convertView keeps the previous row's tick.
                    checkBox.setChecked(selectedIds.contains(id));
                }
            }
            return v;
        }
    }

    /**
     * Keeps insertion order, which becomes the order of the array written on save; contains and
     * remove scan the list linearly.
     */
    protected List<Integer> selectedIds = new ArrayList<>();

    /**
     * Each loader calls this first so that a placeholder shown earlier does not stay over the new
     * results.
     */
    private void showResults() {
        view.findViewById(R.id.no_content).setVisibility(View.GONE);
        view.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps in the placeholder; the current list adapter is left as it is.
     */
    private void showEmptyState() {
        view.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.GONE);

        EmptyStateUtils.setLabelById(view, R.id.no_content_text, "inbox_label_start_typing");
        ((ImageView) view.findViewById(R.id.no_content_img)).setImageResource(R.drawable.placeholder_search_contacts);
        view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
    }

    /**
     * Lists every named registrant of the current event in tmp_registrant who is visible in chat
     * and not deleted, excluding the signed-in user, sorted by full name; a null context skips all
     * work.
     */
    private void searchRegistrants(Context context) {
        if (context != null) {
            showResults();
            Separator suggestedContactsSeparator = (Separator) view.findViewById(R.id.suggestedContactsSeparator);
            suggestedContactsSeparator = (Separator) view.findViewById(R.id.suggestedContactsSeparator);
            suggestedContactsSeparator.setText(AppConfig.getRawString("inbox_label_suggested_contacts"));

            String eventId = SessionManager.getInstance().getEventId();
            DatabaseQuery.ColumnMapping columnMapping = new DatabaseQuery.ColumnMapping("full_name", null, "imageurl");
            // full_name joins first name and name with a space, with IFNULL turning a missing part
            // into an empty string, so a first name "Ann" with a null name gives "Ann ". Rows
            // whose first name and name are both empty strings are filtered out.
            List<ListItem> contacts = DatabaseQuery.getListItems("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM tmp_registrant as registrant WHERE (registrant.firstname != '' OR registrant.name != '') AND id != '" + UserSession.getRecord(context).getString("id", "") + "' AND eventid = '" + eventId + "' AND visibleinchat = 1 AND isdeleted = 0 ORDER BY full_name", columnMapping, false);

            // With no rows a message dialog is shown and the previous adapter stays in place,
            // unlike the suggested list, which shows the inline placeholder.
            if (contacts.size() == 0) {
                // no results
                OptionDialog.showMessage(getActivity(),false,"", AppConfig.getRawString("inbox_error_no_results"));
                return;
            }

            ListItem.PlaceAdapter adapter = new SelectableContactAdapter(context, contacts);
            adapter.setCellLayout(R.layout.cell_tcobject_compact);
            setListAdapter(adapter);

        }

    }

    /**
     * Shows at most 15 registrants, other than the current user, with status 'joined' in any
     * conversation of this event. GROUP BY registrant.id collapses someone in several
     * conversations into one row, and rows are ordered by name, then first name.
     */
    private void loadSuggestedContacts(Context context) {
        if (context != null) {
            showResults();
            Separator suggestedContactsSeparator = (Separator) view.findViewById(R.id.suggestedContactsSeparator);
            suggestedContactsSeparator = (Separator) view.findViewById(R.id.suggestedContactsSeparator);
            suggestedContactsSeparator.setText(AppConfig.getRawString("inbox_label_suggested_contacts"));

            String eventId = SessionManager.getInstance().getEventId();
            DatabaseQuery.ColumnMapping columnMapping = new DatabaseQuery.ColumnMapping("full_name", null, "imageurl");
            List<ListItem> contacts = DatabaseQuery.getListItems("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant JOIN conversationparticipant ON conversationparticipant.registrantid = registrant.id JOIN conversation ON conversationparticipant.conversationid = conversation.id WHERE conversationparticipant.status = 'joined' AND conversation.eventid = '" + eventId + "' AND registrant.id != '" + UserSession.getRecord(context).getString("id", "") + "' GROUP BY registrant.id ORDER BY registrant.name, registrant.firstname LIMIT 15", columnMapping, false);

            // The adapter is set before the emptiness check, so an empty result still replaces any
            // earlier list before the placeholder appears.
            ListItem.PlaceAdapter adapter = new SelectableContactAdapter(context, contacts);
            adapter.setCellLayout(R.layout.cell_tcobject_compact);
            setListAdapter(adapter);

            if (contacts == null || contacts.size() <= 0) {
                showEmptyState();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        String conversationId = getArguments() != null ? getArguments().getString("conversationId") : null;

        Bundle args = getArguments();
        // Preselected participants start ticked and are returned on save unless the user taps them
        // off.
        if (args != null && args.containsKey("participants")) {
            int[] participants = args.getIntArray("participants");
            for (int i : participants) {
                selectedIds.add(i);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        searchMenu = new SortMenuHelper(getContext(), this);
        searchMenu.createMenu(menu, inflater);
        // The save item is only added while a context is available.
        if (getContext() != null) {
            MenuItem saveItem = menu.add(Menu.NONE, saveItemId, Menu.NONE, AppConfig.getRawString("inbox_action_save"));
            saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the fragment and returned again on later calls. It is first
        // detached from its old parent because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_message_add_participants, container, false);

        } else {
            viewReused = true;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == saveItemId) {
            // Copied into a primitive int[] because the result extra is an int array, not a
            // List<Integer>. Setting the result and calling onBackPressed returns to the caller,
            // and the call still falls through to super.
            int[] selectedIdsArray = new int[selectedIds.size()];
            for (int i = 0; i < selectedIdsArray.length; i++) {
                selectedIdsArray[i] = selectedIds.get(i);
            }
            Intent intent = new Intent();
            intent.putExtra("registrant_ids", selectedIdsArray);
            setResult(Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // The suggested list is reloaded each time the view is created, while selectedIds survives
        // on the fragment.
        if (context != null) {
            loadSuggestedContacts(context);
        }
    }

    @Override
    public void onSearch(String query) {
        // An empty query goes back to the suggested list; any other text is sent to the
        // "registrant/searchChat" endpoint.
        if (query.equals("")) {
            loadSuggestedContacts(getContext());

            return;

        } else {
            ServerRequest request = new ServerRequest(new TextSink() {
                @Override
                public void onReset() {
                    // onReset shows the progress dialog if it is not already showing. onFlush
                    // dismisses it and rebuilds the list. onReplace only dismisses it and leaves
                    // the list unchanged.
                    Dialog dialog = progressDialog;
                    if (dialog != null && !dialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onFlush() {
                    Dialog dialog = progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // getContext is null if the fragment was detached before this callback ran,
                    // and searchRegistrants then does nothing.
                    searchRegistrants(getContext());
                }

                @Override
                public void onReplace(String text) {
                    Dialog dialog = progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }



            }, getActivity(), "registrant/searchChat", null);

            request.execute(query);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int count) {
        String currentQuery = s.toString();
        // Only empty text is handled here, by showing the start-typing placeholder; non-empty text
        // waits for onSearch.
        if (currentQuery.equals("")) {
            showEmptyState();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object currItem = l.getItemAtPosition(position);
        if (currItem instanceof ListItem) {
            try {
                ListItem listItem = (ListItem) currItem;
                // A tap toggles membership. If the id does not parse as a number, the catch prints
                // the error, the selection stays unchanged, and the adapter is still refreshed.
                int userId = Integer.parseInt(listItem.getId());
                if (selectedIds.contains(userId)) {
                    // The (Integer) cast selects remove(Object). Without it, remove(int) would
                    // treat the id as an index, so id 3 would drop the fourth element or throw.
                    selectedIds.remove((Integer) userId);
                } else {
                    selectedIds.add(userId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }
}
