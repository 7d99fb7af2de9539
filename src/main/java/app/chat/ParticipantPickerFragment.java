/*
 * Lets the user pick participants for a new group chat, building on ParticipantListFragment and
 * reading its selectedIds. The Next item appears only while at least one participant is selected.
 * It opens the new-group screen with the selection as "participants" under request code 2. When
 * that screen returns RESULT_OK with a "conversationid", the id is passed on as this fragment's
 * own result and the picker closes.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.views.SortMenuHelper;

import app.locale.AppConfig;

public class ParticipantPickerFragment extends ParticipantListFragment {

	/**
	 * The item id of Next, compared in onOptionsItemSelected.
	 */
	private final int nextMenuId = 1;
	private MenuItem nextItem;
	private SortMenuHelper participantAdapter;

	@Override
	public void onActivityResult(int i, int resultCode, Intent intent) {
		super.onActivityResult(i, resultCode, intent);
		// Only the request-code-2 result carrying a "conversationid" is forwarded.
		if (i == 2
				&& resultCode == Activity.RESULT_OK
				&& intent.hasExtra("conversationid")) {
			Intent result = new Intent();
			result.putExtra("conversationid", intent.getStringExtra("conversationid"));
			setResult(Activity.RESULT_OK, result);

			Navigator.close(this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The sort menu entries are added before Next, which is created hidden.
		participantAdapter = new SortMenuHelper(getContext(), this);
		participantAdapter.createMenu(menu, inflater);

		Context c = getContext();
		if (c != null) {
			nextItem = menu.add(0, nextMenuId, 0, AppConfig.getRawString("inbox_action_next"));
			nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			nextItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == nextMenuId) {
			// Copies the selection in list order into the int[] extra.
			int items = selectedIds.size();
			int[] participants = new int[items];
			for (int i = 0; i < items; ++i) {
				participants[i] = selectedIds.get(i);
			}

			Intent i_compose = new Intent();
			i_compose.putExtra("participants", participants);

			FragmentActivity activity = getActivity();
			if (activity != null) {
				Navigator.openForResult(activity, i_compose, Navigator.NEW_GROUP_CHAT,
					AppConfig.getRawString("inbox_title_new_groupchat"), 2);
			}
		}
		// Returns true for every item without passing it to the base class.
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		updateNextButton();
	}

	private void updateNextButton() {
		// Re-evaluated after each list click, once the base class has updated selectedIds.
		nextItem.setVisible(selectedIds.size() > 0);
	}
}
