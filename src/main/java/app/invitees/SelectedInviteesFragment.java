/*
 * Shows the attendees chosen as invitees and opens InviteesFragment to change them. The ids travel
 * as one comma-separated string: in through M(), out to the picker as an extra, and back through
 * K0's result data and through onInvitees. It finally reaches the caller via t2 in r2. With no
 * invitees at start, the picker opens at once; an empty or cancelled pick closes this screen.
 */
package app.invitees;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectedInviteesFragment extends BaseFragment2 implements InviteesFragment.InviteesListener {
    /**
     * Menu id of the add action, which reopens the picker.
     */
    private final int addMenuId = 18987;
    /**
     * Code for the picker; K0 ignores results that carry any other code.
     */
    private final int requestCode = 786;

    private String eventId, invitees;
    /**
     * Set by onInvitees so that a later J0 reloads from the picked invitees instead of rereading
     * M().
     */
    private boolean inviteesReady;

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        if (n)
            return;

        if (inviteesReady) {
            loadSelectedAttendees();
        } else {
            eventId = M().getString("eventid");
            invitees = M().getString("invitees");

            if (invitees == null || invitees.isEmpty()) {
                launchInviteePicker();
            } else {
                loadSelectedAttendees();
            }
        }
    }

    @Override
    public void K0(int requestCode, int resultCode, Intent data) {
        // Cancelling the picker closes this screen, including when the picker was opened
        // automatically because the list was empty.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_CANCELED)
            Navigator.close(this);

        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            invitees = data.getStringExtra("invitees");

            // An empty pick reports the empty string through r2 and closes.
            if (invitees == null || invitees.isEmpty()) {
                r2();
                Navigator.close(this);
            } else {
                loadSelectedAttendees();
            }
        }

        super.K0(requestCode, resultCode, data);
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        Z1(true);
    }

    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        super.S0(menu, inflater);
        menu.add(Menu.NONE, addMenuId, Menu.NONE,
                AppConfig.getRawString("meetingrequest_action_add_new")).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT
        );
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses m after detaching it from its old parent; n then tells J0 that setup already ran.
        if (NetworkUtils.isNull(m)) {
            m = inflater.inflate(R.layout.listview, container, false);
        } else {
            if (m.getParent() != null)
                ((ViewGroup) m.getParent()).removeView(m);
            n = true;
        }

        return m;
    }

    @Override
    public boolean d1(MenuItem item) {
        if (item.getItemId() == addMenuId) {
            launchInviteePicker();
        }
        return super.d1(item);
    }

    private void launchInviteePicker() {
        Intent i = new Intent();
        i.putExtra("invitees", invitees);
        i.putExtra("eventid", eventId);
        // Passes itself as the Serializable listener, so the picker can call onInvitees.
        i.putExtra("interface", this);
        Navigator.startForResult(H(), i, Navigator.INVITEE_PICKER, AppConfig.getRawString("meetingrequest_label_invitees"), this.requestCode);
    }

    private void loadSelectedAttendees() {
        // "id + 0" and each "? + 0" coerce both sides to numbers in SQLite, so ids bound as text
        // still match numeric ids.
        String qstring1 = "SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid == ? AND id + 0 IN (%1$s) ORDER BY name COLLATE NOCASE";

        // For example, "12,34" gives ids ["12","34"], placeholders "? + 0,? + 0" and args
        // {eventId,"12","34"}; with no ids the query contains "IN ()", which SQLite treats as
        // matching nothing.
        String[] ids = (invitees == null || invitees.isEmpty()) ? new String[0] : invitees.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int k = 0; k < ids.length; k++) {
            if (k > 0) {
                placeholders.append(",");
            }
            placeholders.append("? + 0");
        }
        String[] args = new String[ids.length + 1];
        args[0] = eventId;
        System.arraycopy(ids, 0, args, 1, ids.length);

        // Execute SQL query
        String qString = String.format(qstring1, placeholders.toString());

        List<Record> list = TapcrowdDatabase.query(qString, args);
        List<ListItem> al = new ArrayList<ListItem>();

        for (Record r : list) {
            al.add(new ListItem(r.get("id"),
                    r.get("name"), null, null, null));
        }

        B2(new ListItem.PlaceAdapter(H(), al));
    }

    @Override
    public void o1(View view, Bundle savedInstanceState) {
        super.o1(view, savedInstanceState);

        ((TCActivity) H()).bhuiolkjnbvfdwq().eleflkjbvwelkfj(true);
    }

    @Override
    public void z2(ListView l, View v, int position, long id) {
        ListItem item = (ListItem) l.getItemAtPosition(position);

        Intent i = new Intent();
        i.putExtra("id", item.getId());
        Navigator.open(H(), i, Navigator.ATTENDEE_DETAIL, AppConfig.getRawString("attendee_title_detail"));
    }

    @Override
    public void onInvitees(String invitees) {
        // Marks the invitees as supplied so J0 skips reading M(); an empty list is reported
        // through r2 and the screen closes.
        inviteesReady = true;

        this.invitees = invitees;

        if (invitees == null || invitees.isEmpty()) {
            r2();
            Navigator.close(this);
        }
    }

    @Override
    public boolean r2() {
        // Always returns RESULT_OK with the current invitees, even when they are empty or null.
        Intent i = new Intent();
        i.putExtra("invitees", invitees);
        t2(Activity.RESULT_OK, i);

        return super.r2();
    }
}
