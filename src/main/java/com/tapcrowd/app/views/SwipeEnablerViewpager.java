package com.tapcrowd.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** A pager of screens that the user swipes between. */
public class SwipeEnablerViewpager extends ViewPager {

    public SwipeEnablerViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
