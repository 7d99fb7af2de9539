package com.tapcrowd.app.utils;

import java.util.ArrayList;
import java.util.List;

import app.db.TapcrowdDatabase;

/** Runs list queries on the local database and maps their rows to list items. */
public class DatabaseQuery {

    /** Which of a row's columns fill a list item; the item's id is the row's "id". A null name leaves that line empty. */
    public static class Columns {
        final String title, sub1, sub2, group, image, subInfo;

        public Columns(String title, String sub1, String image) {
            this(title, sub1, null, null, image, false, null, null);
        }

        public Columns(String title, String sub1, String sub2, String group, String image, boolean flag, String extra, String subInfo) {
            this.title = title;
            this.sub1 = sub1;
            this.sub2 = sub2;
            this.group = group;
            this.image = image;
            this.subInfo = subInfo;
        }
    }

    public static class ColumnMapping extends Columns {
        public ColumnMapping(String title, String sub1, String sub2, String group, String image, boolean flag, String extra) {
            super(title, sub1, sub2, group, image, flag, extra, null);
        }
    }

    public static class Fields extends Columns {
        public Fields(String title, String sub1, String image, boolean flag) {
            this(title, sub1, null, null, image, flag);
        }

        public Fields(String title, String sub1, String sub2, String group, String image, boolean flag) {
            super(title, sub1, sub2, group, image, flag, null, null);
        }
    }

    public static ArrayList<Object> query(String sql, Columns columns) {
        ArrayList<Object> items = new ArrayList<>();
        for (Record row : TapcrowdDatabase.rawQueryAll(sql)) {
            ListItem item = new ListItem(row.getString("id"), value(row, columns.title), value(row, columns.sub1),
                    value(row, columns.sub2), value(row, columns.image));
            item.subInfo = columns.subInfo == null ? "" : row.getString(columns.subInfo);
            items.add(item.fillFrom(row, columns.group));
        }
        return items;
    }

    public static List<Object> query(String sql, Fields fields, boolean flag) {
        return query(sql, fields);
    }

    public static ArrayList<Object> queryItems(String sql, Columns columns, boolean flag) {
        return query(sql, columns);
    }

    public static ArrayList<Object> queryRecords(String sql, ColumnMapping columns, boolean flag) {
        return query(sql, columns);
    }

    private static String value(Record row, String column) {
        return column == null ? null : row.getString(column);
    }
}
