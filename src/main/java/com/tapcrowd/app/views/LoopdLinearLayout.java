package com.tapcrowd.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row or column in the app's style. */
public class LoopdLinearLayout extends LinearLayout {

    public LoopdLinearLayout(Context context) {
        super(context);
    }

    public LoopdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
