/*
 * Lists every event of the app as a switch showing whether push messages are enabled, read from
 * the local push token rows. Flipping a switch shows a loading state and passes an EventToggleData
 * to a background task. That task registers a push token if the event has none, then asks the
 * server to enable or disable push for that event. The server's answer updates the local enabled
 * flag, and when the task finishes or is cancelled the switch is shown again in the same row view.
 */
package app.permissions;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Record;
import app.db.TapcrowdDatabase;
import app.switchview.SwitchViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingsFragment extends BaseFragment2 implements BackgroundTaskUtil.TaskCallback {

    private PushEventAdapter adapter;

    /**
     * Task tag shared by onSwitchChanged and the task callbacks; each callback acts only on tasks
     * carrying this tag.
     */
    private final String checkedChangedTag = "checked_changed";

    /**
     * Carries one toggle into the background task and back; the row view is kept so its switch can
     * be shown again once the task ends.
     */
    private class EventToggleData {
        private String eventId;
        private boolean checked;
        private View view;

        public EventToggleData(View view, String eventId, boolean checked) {
            this.eventId = eventId;
            this.checked = checked;
            this.view = view;
        }

        static View getView(EventToggleData data) {
            return data.view;
        }

        static String getEventIdStatic(EventToggleData data) {
            return data.eventId;
        }

        static boolean isChecked(EventToggleData data) {
            return data.checked;
        }
    }

    public PushSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Record> events = TapcrowdDatabase.queryList("events", "appid", AppConfig2.appId, "name COLLATE NOCASE");
        List<SwitchViewAdapter.SwitchItem> items = new ArrayList<>();

        // Events are sorted by name ignoring case; a missing enabled value counts as "1", so an
        // event without a stored flag starts switched on.
        for (Record r : events) {
            Record pushtoken = TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", r.getString("id"));
            items.add(new SwitchViewAdapter.SwitchItem(r.getString("id"), r.getString("name"), pushtoken.getString("enabled", "1").equals("1")));
        }

        adapter = new PushEventAdapter(getContext(), items);
        showAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public Object doInBackground(String tag, Object input) {
        // The input is returned unchanged at the end, so onPostExecute and onTaskCancelled receive
        // the same EventToggleData and its row view.
        if (checkedChangedTag.equals(tag) && input instanceof EventToggleData) {
            EventToggleData data = (EventToggleData) input;
            // A checked switch sends push/enable, an unchecked one push/disable.
            String apiLookup = EventToggleData.isChecked(data) ? "push/enable" : "push/disable";
            Record event = TapcrowdDatabase.queryFirstRowWithArg("events", "id", EventToggleData.getEventIdStatic(data));
            Record pushtoken = TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", EventToggleData.getEventIdStatic(data));
            String appId = event.getString("appid");

            // Without a token, one is registered first and the row is read again, so the request
            // below sends the id of the freshly stored token.
            if (!pushtoken.hasKey("token")) {
                PushUtil.registerToken(getContext(), appId, EventToggleData.getEventIdStatic(data));
                pushtoken = TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", EventToggleData.getEventIdStatic(data));
            }

            ApiRequest request = new ApiRequest(getContext(), apiLookup)
                .addParam("id", pushtoken.getString("id"))
                .addParam("appid", appId)
                .addParam("eventid", EventToggleData.getEventIdStatic(data))
                .addParam("deviceid", DeviceIds.getDeviceId(getContext()))
                .addParam("os", "android")
                .setCallback(new ApiRequest.ResponseHandler() {
                    @Override
                    protected void onResponse(JSONObject response) throws JSONException {
                        super.onResponse(response);

                        // The local flag changes only when the reply holds both id and isdisabled;
                        // isdisabled 1 stores enabled false, and any other number stores true.
                        if (response.has("id")) {
                            String id = response.getString("id");
                            if (response.has("isdisabled")) {
                                int isDisabled = response.getInt("isdisabled");
                                ContentValues values = new ContentValues();
                                values.put("enabled", !(isDisabled == 1));
                                // Quotes are doubled so the server value stays a plain SQL literal
                                TapcrowdDatabase.updateRowsWhere("pushtoken", values, "id = '" + id.replace("'", "''") + "'");
                            }
                        }
                    }
                });

            request.execute();
        }

        return input;
    }

    @Override
    public void onPostExecute(String tag, Object output) {
        if (checkedChangedTag.equals(tag) && output instanceof EventToggleData) {
            // Swaps the loading state back to the switch for the row that started the task.
            adapter.showSwitch(EventToggleData.getView((EventToggleData) output));
        }
    }

    @Override
    public void onTaskError(String tag) {

    }

    @Override
    public void onTaskCancelled(String tag, Object data) {
        // A cancelled task also restores the switch, so the row does not stay in its loading
        // state.
        if (checkedChangedTag.equals(tag) && data instanceof EventToggleData) {
            adapter.showSwitch(EventToggleData.getView((EventToggleData) data));
        }
    }


    private class PushEventAdapter extends SwitchViewAdapter {
        public PushEventAdapter(Context context, List<SwitchItem> items) {
            super(context, items);
        }

        @Override
        protected void onSwitchChanged(View parent, String id, boolean isChecked) {
            // Loading is shown before the task starts, and the tag routes the task to the checks
            // in doInBackground, onPostExecute and onTaskCancelled.
            showLoading(parent);
            BackgroundTaskUtil.execute(PushSettingsFragment.this, PushSettingsFragment.this, checkedChangedTag, new EventToggleData(parent, id, isChecked));
        }
    }

}
