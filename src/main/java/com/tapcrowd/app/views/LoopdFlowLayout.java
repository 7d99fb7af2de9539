package com.tapcrowd.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

/** Its views side by side, wrapping onto new lines as they fill one. */
public class LoopdFlowLayout extends FlexboxLayout {

    public LoopdFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }
}
