package com.tapcrowd.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.views.StatusLabelView;

import java.util.ArrayList;
import java.util.List;

/** One row of a list screen. */
public class ListItem {

    private String id;
    private String title;
    private String time;
    private String description;
    private String imageUrl;
    private String groupName;
    /** The row's sort value: its order_value, or its distance once one is set. */
    private String orderValue;
    private String tag;
    /** Extra text of the row that the list's query asked for (e.g. "childcount:0"). */
    public String subInfo = "";
    public boolean checkable;
    /** A premium (sponsored) row, also listed at the top. */
    public boolean premium;
    private String color;
    private String type;
    private final List<View> labels = new ArrayList<>();

    public ListItem() {
    }

    /** A row of two lines under its title, the subtitle and the detail. */
    public ListItem(String id, String title, String subtitle, String detail, boolean checkable) {
        this(id, title, subtitle, detail, (String) null);
        this.checkable = checkable;
    }

    public ListItem(String id, String title, String time, String description, String imageUrl) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    /** A row with a subtitle and description under its title; the time is the row's own. */
    public ListItem(String id, String title, String subtitle, String description, String time, String imageUrl) {
        this(id, title, subtitle, description, imageUrl);
    }

    /** Status labels shown on the row. */
    public void addLabel(StatusLabelView label) {
        labels.add(label);
    }

    /** The row's colour mark, as "#RRGGBB". */
    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public ListItem withTags(String tags) {
        tag = tags;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public String getTag() {
        return tag;
    }

    public void setDistance(String distance) {
        orderValue = distance;
    }

    /** Puts the row in a group; the row itself is returned. */
    public ListItem withSection(String section) {
        groupName = section;
        return this;
    }

    ListItem fillFrom(Record row, String groupColumn) {
        groupName = groupColumn == null ? null : row.getString(groupColumn);
        orderValue = row.getString("order_value", null);
        tag = row.getString("tag", null);
        return this;
    }

    /** Takes the title, time and description lines, in that order, from the row's columns. */
    public ListItem fillFrom(Record row, String... columns) {
        String[] lines = {title, time, description};
        for (int i = 0; i < columns.length && i < lines.length; i++) {
            lines[i] = row.get(columns[i]);
        }
        title = lines[0];
        time = lines[1];
        description = lines[2];
        return this;
    }

    /**
     * Shows rows of ListItems, with plain Strings among them as section headers. A row shows the
     * title, the time and description lines where they have text, and the image (or the
     * placeholder drawable, where one is given).
     */
    public static class PlaceAdapter extends ArrayAdapter<Object> {

        private final int placeholder;
        private int layout = R.layout.cell_tcobject_two_lines;
        /** The least height of a row, in dp. */
        private int rowHeight;

        public PlaceAdapter(Context context, List<?> items) {
            this(context, items, 0);
        }

        @SuppressWarnings("unchecked")
        public PlaceAdapter(Context context, List<?> items, int placeholder) {
            super(context, 0, (List<Object>) items);
            this.placeholder = placeholder;
        }

        public PlaceAdapter(Context context, List<?> items, int placeholder, boolean b1) {
            this(context, items, placeholder);
        }

        public PlaceAdapter(Context context, List<?> items, int placeholder, boolean b1, boolean b2) {
            this(context, items, placeholder);
        }

        public void setLayout(int layout) {
            this.layout = layout;
        }

        public void setLayoutResource(int layout) {
            this.layout = layout;
        }

        public void setCellLayout(int layout) {
            this.layout = layout;
        }

        public void setRowHeight(int rowHeight) {
            this.rowHeight = rowHeight;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof String ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return !(getItem(position) instanceof String);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (item instanceof String) {
                View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.separator, parent, false);
                ((TextView) view.findViewById(R.id.text)).setText((String) item);
                return view;
            }
            ListItem listItem = (ListItem) item;
            View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setMinimumHeight((int) (rowHeight * getContext().getResources().getDisplayMetrics().density));
            ((TextView) view.findViewById(R.id.title)).setText(listItem.getTitle());
            setLine((TextView) view.findViewById(R.id.sub1), listItem.getTime());
            setLine((TextView) view.findViewById(R.id.sub2), StringUtils.isEmpty(listItem.getDescription()) ? listItem.getOrderValue() : listItem.getDescription());
            ImageView image = view.findViewById(R.id.image);
            // A resource id has its package in the top byte; smaller numbers name no placeholder.
            image.setVisibility((placeholder >>> 24) != 0 || !StringUtils.isEmpty(listItem.getImageUrl()) ? View.VISIBLE : View.GONE);
            if ((placeholder >>> 24) != 0) {
                image.setImageResource(placeholder);
            }
            if (!StringUtils.isEmpty(listItem.getImageUrl())) {
                ImageLoader.displayImage(image, listItem.getImageUrl());
            }
            ViewGroup labels = view.findViewById(R.id.labels);
            if (labels != null) {
                labels.removeAllViews();
                for (View label : listItem.labels) {
                    if (label.getParent() != null) {
                        ((ViewGroup) label.getParent()).removeView(label);
                    }
                    labels.addView(label);
                }
            }
            if (view.findViewById(R.id.color) != null) {
                view.findViewById(R.id.color).setBackgroundColor(listItem.color == null ? Color.TRANSPARENT : Color.parseColor(listItem.color));
            }
            return view;
        }

        private static void setLine(TextView view, String text) {
            if (view != null) {
                view.setText(text);
                view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }

}
