package com.tapcrowd.app.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;

import java.util.List;

/** One row of a list screen: an item's id, its texts and its image. */
public class ListItem {

    private final String id;
    private String title;
    private String subtitle;
    private String detail;
    private final String image;

    public ListItem(String id, String title, String subtitle, String detail, String image) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.image = image;
    }

    /** Takes the title, subtitle and detail, in that order, from the record's columns. */
    public ListItem fillFrom(Record record, String... columns) {
        String[] texts = {title, subtitle, detail};
        for (int i = 0; i < columns.length && i < texts.length; i++) {
            texts[i] = record.get(columns[i]);
        }
        title = texts[0];
        subtitle = texts[1];
        detail = texts[2];
        return this;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getImage() {
        return image;
    }

    /**
     * Shows ListItems (in the cell layout given, with the views title, subtitle, detail and image)
     * under section headers (the Strings among them). With imageMode 1 the rows show images.
     */
    public static class PlaceAdapter extends BaseAdapter {

        private final Context context;
        private final List<Object> items;
        private final boolean showImages;
        private int layoutId = R.layout.cell_tcobject_person_lastname_bold;
        private int rowHeight;

        public PlaceAdapter(Context context, List<Object> items, int imageMode) {
            this.context = context;
            this.items = items;
            this.showImages = imageMode == 1;
        }

        public void setLayoutResource(int layoutId) {
            this.layoutId = layoutId;
        }

        /** The least height of a row, in dp. */
        public void setRowHeight(int rowHeight) {
            this.rowHeight = rowHeight;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof ListItem ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position) instanceof ListItem;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Object item = items.get(position);
            if (!(item instanceof ListItem)) {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.separator, parent, false);
                }
                ((TextView) view.findViewById(R.id.text)).setText(String.valueOf(item));
                return view;
            }
            if (view == null) {
                view = LayoutInflater.from(context).inflate(layoutId, parent, false);
                view.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight, context.getResources().getDisplayMetrics()));
            }
            ListItem listItem = (ListItem) item;
            setText(view, R.id.title, listItem.getTitle());
            setText(view, R.id.subtitle, listItem.getSubtitle());
            setText(view, R.id.detail, listItem.getDetail());
            ImageView imageView = view.findViewById(R.id.image);
            if (imageView != null) {
                imageView.setVisibility(showImages ? View.VISIBLE : View.GONE);
                if (showImages && !StringUtils.isEmpty(listItem.getImage())) {
                    ImageLoader.displayImage(imageView, listItem.getImage());
                }
            }
            return view;
        }

        private static void setText(View row, int id, String text) {
            TextView view = row.findViewById(id);
            if (view != null) {
                view.setText(text);
                view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
