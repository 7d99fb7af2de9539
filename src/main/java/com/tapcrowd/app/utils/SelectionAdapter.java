package com.tapcrowd.app.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows each have a check box beside the title. Checking or unchecking one tells the
 * callback the ids of all rows checked now; a tap on the rest of the row goes to the list as usual.
 */
public class SelectionAdapter extends ListItem.PlaceAdapter {

    public interface ResponseCallback {
        void onSelectionChanged(List<String> selection);
    }

    private final List<String> selected = new ArrayList<>();
    private final ResponseCallback callback;

    public SelectionAdapter(Activity activity, ArrayList<Object> items, ResponseCallback callback, boolean multiple) {
        super(activity, items, 0);
        this.callback = callback;
    }

    public void setSelectedItems(List<String> ids) {
        selected.clear();
        selected.addAll(ids);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(getItem(position) instanceof ListItem)) {
            return super.getView(position, null, parent);
        }
        final ListItem item = (ListItem) getItem(position);
        LinearLayout row = new LinearLayout(getContext());
        row.setPadding(24, 24, 24, 24);
        CheckBox box = new CheckBox(getContext());
        // Not focusable, so a tap beside the box still reaches the list's item click.
        box.setFocusable(false);
        box.setChecked(selected.contains(item.getId()));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    selected.add(item.getId());
                } else {
                    selected.remove(item.getId());
                }
                callback.onSelectionChanged(new ArrayList<>(selected));
            }
        });
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        row.addView(box);
        row.addView(title);
        return row;
    }
}
