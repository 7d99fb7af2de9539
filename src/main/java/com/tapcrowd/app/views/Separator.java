package com.tapcrowd.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The header line above a part of a list. */
public class Separator extends AppCompatTextView {

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
