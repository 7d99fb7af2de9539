package com.tapcrowd.app.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** One row of a list screen. */
public class ListItem {

    private String id;
    private String title;
    private String subtitle;
    private String detail;
    private String section;
    private boolean checked;
    public boolean checkable;

    public ListItem() {
    }

    public ListItem(String id, String title, String subtitle, String detail, boolean checkable) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.checkable = checkable;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }

    public String getSection() {
        return section;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The title, which list filters match. */
    @Override
    public String toString() {
        return title;
    }

    /** The section the row sorts under; the row itself is returned. */
    public ListItem withSection(String section) {
        this.section = section;
        return this;
    }

    /** Shows a list of ListItems, with any String in it as a section header; the rows of the notes list (mode 0) have no icon. */
    public static class PlaceAdapter extends ArrayAdapter<Object> {

        public PlaceAdapter(Activity activity, List<Object> items, int mode) {
            super(activity, 0, items);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof ListItem ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) instanceof ListItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            boolean row = item instanceof ListItem;
            View view = convertView != null ? convertView : View.inflate(getContext(),
                    row ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1, null);
            TextView title = view.findViewById(android.R.id.text1);
            if (!row) {
                title.setText(String.valueOf(item));
                title.setTypeface(Typeface.DEFAULT_BOLD);
                return view;
            }
            ListItem listItem = (ListItem) item;
            title.setText(listItem.getTitle());
            String sub = !StringUtils.isEmpty(listItem.getSubtitle()) ? listItem.getSubtitle() : listItem.getDetail();
            TextView text2 = view.findViewById(android.R.id.text2);
            text2.setText(sub);
            text2.setVisibility(StringUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
