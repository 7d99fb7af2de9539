/*
 * Shows a list of inbox entries read from the database with a query supplied by the caller, and
 * opens a detail screen for a tapped entry after marking it read. newInstance stores the query, k1
 * calls loadMessages, and loadMessages runs the query, turns each row into a ListItem and installs
 * a new MessageAdapter. The adapter draws each row and looks up the row's read flag to bold unread
 * titles. In the checkbox layout it keeps checkedItems in step with each item's checked state.
 * loadMessages replaces checkedItems on every reload, and setSelectedPosition needs the adapter
 * that loadMessages creates.
 */
package app.messages;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.db.TapcrowdDatabase;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.utils.ViewStyler;
import config.ConfigValues;
import session.UserSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MessageListFragment extends ListFragment {
    /**
     * Cached across onCreateView calls, so the same inflated list view is returned each time
     * rather than inflated again.
     */
    private View rootView;
    /**
     * Ids in the form "table:rowId" of checked rows. It is null until the first loadMessages and
     * is a new empty list after each one.
     */
    private ArrayList<String> checkedItems;
    /**
     * -1 means no layout override; any other value is the last one passed to setSelectedPosition,
     * which the adapter uses as its layout resource id.
     */
    private int selectedPosition = -1;
    /**
     * Its placeholders are bound, in order, to the user id, AppConfig's app id and
     * AppConfig2.appId.
     */
    private String query;
    private MessageAdapter adapter;

    public static MessageListFragment newInstance(String query) {
        MessageListFragment fragment = new MessageListFragment();
        fragment.query = query;

        return fragment;
    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        // "65" is the same module type id sent in the launcher broadcast after a click.
        Analytics.trackScreen(this, Analytics.buildScreenParams("65", "list", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void k1() {
        super.k1();

        // Rebuilds the list each time k1 runs.
        loadMessages();
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        ListItem item = (ListItem) l.getItemAtPosition(position);

        // Item ids are "table:rowId", so "messages:42" gives table "messages" and row "42". An id
        // with no colon makes the second split index throw.
        String tableName = item.getId().split(":")[0];
        String rowId = item.getId().split(":")[1];

        // Mark as read
        ContentValues cv = new ContentValues();
        cv.put("read","1");

        // sqlEscapeString quotes the row id, so 42 becomes '42' in the where clause. The table
        // name is not quoted and comes straight from the id prefix.
        TapcrowdDatabase.updateRowsWhere(tableName, cv, "id == " + DatabaseUtils.sqlEscapeString(rowId));

        // Push entries pass their title as the detail text under the configured inbox title.
        // Message entries pass the row id and use the item title as the screen title.
        if (tableName.equals("push")) {
            Intent i = new Intent();
            i.putExtra("text", item.getTitle());

            Navigator.openDetail(H(), i, Navigator.DETAIL_ACTIVITY_TARGET, ConfigValues.getRawString("inbox_title_detail"));
        } else if (tableName.equals("messages")) {
            Intent i = new Intent();
            i.putExtra("id", rowId);

            Navigator.openDetail(H(), i, Navigator.DETAIL_ACTIVITY_TARGET, item.getTitle());
        }

        Bundle b = new Bundle();
        b.putString("MODULE_TYPE_ID", "65");

        // The action is the package name with "ACTION_UPDATE_LAUNCHER" appended and no separator,
        // so package p gives "pACTION_UPDATE_LAUNCHER".
        AppSettings.sendBroadcast(getContext(), getContext().getPackageName() + "ACTION_UPDATE_LAUNCHER", b);
    }

    /**
     * Returns the field itself rather than a copy, so it is null before the first load and later
     * checkbox changes show up in it.
     */
    public ArrayList<String> getCheckedItems() {
        return checkedItems;
    }

    public void loadMessages() {
        // Returning here leaves checkedItems and the current adapter unchanged.
        if (H() == null) return;

        checkedItems = new ArrayList<>();

        // Timestamps are read as "yyyy-MM-dd HH:mm:ss" in GMT; the quoted space matches a literal
        // space.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String devId = DeviceIds.getDeviceId(H(), AppConfig.getInstance().getAppId());
        String userId = UserSession.getUserId(H());
        if(userId == null) {
            // Binding a null string argument throws, so a missing user id is bound as "-1".
            userId = "-1";
        }

        List<ListItem> items = new ArrayList<>();

        Cursor c = null;
        try {
            c = TapcrowdDatabase.getDatabase().rawQuery(query, new String[] { userId, AppConfig.getInstance().getAppId(), AppConfig2.appId });

            // An empty result skips the loop and installs an adapter with no items.
            if (c.moveToFirst()) {
                int timeIdx = c.getColumnIndex("timestampcreated");

                int textidx = c.getColumnIndex("title");
                int meetingStatusIdx = c.getColumnIndex("meetingconfirmed");
                int descriptionIdx = c.getColumnIndex("description");
                int idIdx = c.getColumnIndex("id");

                int nameIdx = c.getColumnIndex("name");
                int senderIdx = c.getColumnIndex("senderusername");

                int eventIdIdx = c.getColumnIndex("eventid");

                do {
                    String time = "";
                    try {
                        // A timestamp that is null or does not match the pattern leaves time as
                        // "". The row is still added.
                        Date inboxDate = sdf.parse(c.getString(timeIdx));

                        if (DateUtils.isToday(inboxDate.getTime())) {
                            time = TimeFormatter.formatToday(H(), inboxDate, devId);
                        } else {
                            time = TimeFormatter.formatDate(H(), inboxDate, devId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String sub2 = null;
                    // Sender text comes from name first, then a non-empty senderusername, then
                    // title. For example, with name null and senderusername "", the title is used.
                    if(c.getString(nameIdx) != null) {
                        sub2 = c.getString(nameIdx);
                    } else if(c.getString(senderIdx) != null && !c.getString(senderIdx).isEmpty()) {
                        sub2 = c.getString(senderIdx);
                    } else if(c.getString(textidx) != null) {
                        sub2 = c.getString(textidx);
                    }

                    // Without a sender, fall back to the event's name, or the app's name if there is no event
                    if(sub2 == null || sub2.equals("Push")) {
                        String eventId = c.getString(eventIdIdx);

                        if(eventId == null) {
                            // getOrDefault returns the app_name string when the looked-up row has
                            // no "name" entry.
                            sub2 = TapcrowdDatabase.queryFirstRowWithArg("app", "id", AppConfig2.appId).getOrDefault("name", p0(R.string.app_name));
                        } else {
                            sub2 = TapcrowdDatabase.queryFirstRowWithArg("events", "id", eventId).getOrDefault("name", p0(R.string.app_name));
                        }
                    }

                    String text = c.getString(textidx);

                    Meetings.MeetingStatus ms = new Meetings.MeetingStatus(H(), c.getString(meetingStatusIdx));
                    // A confirmed meeting appends its label, so title "Lunch" with label L becomes
                    // "Lunch (L)". A null title gets no label.
                    if(ms.isConfirmed() && text != null) {
                        text += String.format(" (%1$s)", ms.getLabel());
                    }

                    // An empty title, or one that is literally "Push", is replaced by the
                    // description, which also replaces any label appended above.
                    if(text == null || text.equals("") || text.equals("Push")) {
                        text = c.getString(descriptionIdx);
                    }

                    // The id prefix is always "messages", so clicks on these items update the
                    // messages table.
                    items.add(new ListItem("messages:" + c.getString(idIdx), ms.getSenderId(), sub2, text, time, null));

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Any failure ends the loop. The rows gathered before it are still shown.
            AppConfig2.Logger.e("MessageList", "Error while parsing the DB data : " + e.getMessage());
        } finally {
            // The cursor is closed on both the success and the failure path.
            if (c != null) {
                c.close();
            }
        }

        adapter = new MessageAdapter(items);
        if(selectedPosition != -1) {
            // Reapplies the layout chosen before the reload, because each reload builds a fresh
            // adapter.
            adapter.setLayout(selectedPosition);
        }

        setListAdapter(adapter);
    }

    public void setSelectedPosition(int pos) {
        // adapter is null until loadMessages has run, so this must come after the first load.
        adapter.setLayout(pos);
        // Setting the adapter again makes the list rebuild its rows with the new layout.
        setListAdapter(adapter);

        selectedPosition = pos;
    }

    private class MessageAdapter extends ArrayAdapter<ListItem> {
        /**
         * Row layout resource. Checkbox handling runs only when it equals cell_tcobject_checkbox.
         */
        private int layoutId;
        private int textColor;
        private LayoutInflater inflater;

        public MessageAdapter(List<ListItem> items) {
            super(H(), 0, items);

            this.layoutId = R.layout.cell_tcobject_time_old;
            // Read once per adapter, so the colour is fixed until the next loadMessages.
            this.textColor = ConfigValues.getIntValue("textcolor");
            this.inflater = LayoutInflater.from(H());
        }

        public void setLayout(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = getItem(position);

            // The check is for the exact class, so an object of a ListItem subclass falls through
            // to the empty view.
            if (object.getClass() == ListItem.class) {
                final ListItem item = (ListItem) object;

                View v = convertView;

                if (v == null) {
                    // Recycled row views are reused. New ones are inflated without a parent.
                    v = inflater.inflate(layoutId, null);
                }

                ViewStyler.applyStyle((TextView) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text));
                ViewStyler.applyStyle((TextView) v.findViewById(R.id.sub1));
                ViewStyler.applyStyle((TextView) v.findViewById(R.id.sub2));

                TextView title = (TextView) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
                TextView info = (TextView) v.findViewById(R.id.sub1);
                TextView time = (TextView) v.findViewById(R.id.sub2);
                View icon = v.findViewById(uk.co.chrisjenx.calligraphy.R.id.icon);

                icon.setVisibility(View.GONE);

                title.setTextColor(textColor);
                info.setTextColor(textColor);
                time.setTextColor(textColor);

                try {
                    if (item.getTitle() == null) {
                        title.setVisibility(View.GONE);
                    } else {
                        // The title is parsed as HTML and reduced to plain text before cleanText.
                        title.setText(DisplayUtils.cleanText(Html.fromHtml(item.getTitle()).toString()));
                        title.setVisibility(View.VISIBLE);
                    }

                    String type = item.getId().split(":")[0];
                    String rowId = item.getId().split(":")[1];

                    // The database is queried each time a row is bound. A missing row or "read"
                    // column defaults to "1", so only a stored "0" makes the title bold.
                    String isRead = TapcrowdDatabase.queryFirstRowWithArg(type, "id", rowId).getOrDefault("read", "1");
                    if(isRead.equals("0")) {
                        title.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        title.setTypeface(Typeface.DEFAULT);
                    }

                    if (item.getSubtitle() != null) {
                        info.setText(DisplayUtils.cleanText(Html.fromHtml(item.getSubtitle()).toString()));
                        info.setVisibility(View.VISIBLE);
                    } else {
                        info.setVisibility(View.GONE);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                        // These pixel margins space out the title when it is the only text line.
                        lp.setMargins(10, 15, 10, 15);
                        title.setLayoutParams(lp);
                    }

                    if (item.getDetail() == null) {
                        time.setVisibility(View.GONE);
                    } else {
                        time.setText(item.getDetail());
                    }

                    if (layoutId == R.layout.cell_tcobject_checkbox) {
                        CheckBox cb = (CheckBox) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.checkbox);

                        if(item.checkable) {
                            cb.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the checkbox's space, so non-checkable rows stay
                            // aligned with checkable ones.
                            cb.setVisibility(View.INVISIBLE);
                        }

                        // The listener is replaced before setChecked below, so a recycled checkbox
                        // updates this row's item and not the row it showed before.
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // The contains check keeps each id at most once in
                                    // checkedItems.
                                    if (!checkedItems.contains(item.getId())) {
                                        checkedItems.add(item.getId());
                                    }
                                    item.setChecked(true);
                                } else {
                                    checkedItems.remove(item.getId());
                                    item.setChecked(false);
                                }
                            }
                        });

                        // If this changes the box's state, it fires the new listener, which brings
                        // checkedItems in line with the item's stored state.
                        cb.setChecked(item.isChecked());
                    }

                    return v;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while binding shows an empty view instead of the row.
                    return new View(getContext()); // Fall back to an empty view
                }
            }

            return new View(getContext()); // Fall back to an empty view
        }
    }
}
