package com.tapcrowd.app.views;

import android.content.Context;
import android.widget.TextView;

/** A small coloured status label. */
public class StatusLabelView extends TextView {

    public StatusLabelView(Context context, String text, int textColor, int backgroundColor) {
        super(context);
        setText(text);
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }
}
