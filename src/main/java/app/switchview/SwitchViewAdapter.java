/*
 * Base list adapter that renders each SwitchItem as a row with a label and a SwitchCompat, and
 * passes every toggle to the subclass through onSwitchChanged, together with the row view and the
 * item key. A subclass can then call showLoading on that row to hide the switch behind a loading
 * indicator and disable the row while work is pending, and showSwitch to restore it.
 */
package app.switchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.crowdcompass.appOgVXiMBaV6.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitchViewAdapter extends ArrayAdapter<SwitchViewAdapter.SwitchItem> {

    private List<SwitchItem> items = new ArrayList<>();

    public SwitchViewAdapter(Context context, List<SwitchItem> objects) {
        super(context, R.layout.cell_switchview, objects);
        this.items = objects;
    }

    /**
     * Undoes showLoading; both expect a row inflated from cell_switchview, which contains the
     * loadingIndicator and switchView ids.
     */
    public void showSwitch(View rootView) {
        rootView.findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
        rootView.findViewById(R.id.switchView).setVisibility(View.VISIBLE);
        rootView.setEnabled(true);
        rootView.setClickable(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each call inflates a new row, so the text, checked state and listener set below belong
        // only to this row view.
        View view = inflater.inflate(R.layout.cell_switchview, null);
        Object object = getItem(position);

        if (object instanceof SwitchItem) {
            SwitchItem item = (SwitchItem) object;
            TextView labelView = view.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
            labelView.setText(item.getLabel());

            SwitchCompat switchView = view.findViewById(R.id.switchView);
            // The checked state is set before the listener is attached, so showing the initial
            // value does not fire onSwitchChanged.
            switchView.setChecked(SwitchItem.isChecked(item));
            // The listener keeps the whole row rather than just the switch, so the subclass
            // receives a view it can pass to showLoading or showSwitch.
            switchView.setOnCheckedChangeListener(new CheckedChangeListener(view, item.getKey()));

            return view;
        }

        // Reached when getItem yields something that is not a SwitchItem, such as null, and then
        // an empty view is returned.
        return new View(getContext());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void showLoading(View rootView) {
        rootView.setEnabled(false);
        rootView.setClickable(false);
        rootView.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.switchView).setVisibility(View.GONE);
    }

    public static class SwitchItem {
        private String key;
        private String label;
        private boolean checked;

        public SwitchItem(String key, String label, boolean checked) {
            this.key = key;
            this.label = label;
            this.checked = checked;
        }

        /**
         * There is no setter, so a row rebuilt by getView shows the value given at construction.
         */
        static boolean isChecked(SwitchItem item) {
            return item.checked;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }

    protected class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private View itemView;
        private String key;

        public CheckedChangeListener(View itemView, String key) {
            this.itemView = itemView;
            this.key = key;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSwitchChanged(itemView, key, isChecked);
        }
    }

    /**
     * Called for user toggles and also for any setChecked call made after the listener is
     * attached, since CompoundButton reports both.
     */
    protected abstract void onSwitchChanged(View view, String key, boolean isChecked);
}
