/*
 * Inflates a row layout and fills its text views by id in chained calls. withClickListener ends
 * the chain and returns the built view.
 */
package com.tapcrowd.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Builds a row from a layout: its texts, then its click listener. */
public class CellBuilder {

    private final View view;

    public CellBuilder(Context context, int layout) {
        // With no parent, the layout params declared on the XML root are dropped; the container
        // gets default params when it adds the view.
        view = LayoutInflater.from(context).inflate(layout, null);
    }

    public CellBuilder setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
        return this;
    }

    public View withClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return view;
    }
}
