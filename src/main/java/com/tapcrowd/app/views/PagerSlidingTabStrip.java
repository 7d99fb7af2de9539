/*
 * Builds one clickable text tab per page of a ViewPager's adapter and highlights the tab of the
 * current page. setViewPager rebuilds the tabs, makes each tap switch pages, and registers a
 * page-change listener that calls select. setShouldExpand takes effect only if called before
 * setViewPager, which reads it while adding tabs. setupWithContainer counts the tabs, so it
 * belongs after setViewPager.
 */
package com.tapcrowd.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.locale.AppConfig;

/** The tabs over a ViewPager: one per page, titled as the pager's adapter gives it; a tap shows that page. */
public class PagerSlidingTabStrip extends LinearLayout {

    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the tabs share the strip's width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setViewPager(final ViewPager pager) {
        // Clears the tabs of any earlier call before adding fresh ones.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy gives each tap listener its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, not dp.
            tab.setPadding(24, 24, 24, 24);
            tab.setTextColor(AppConfig.getIntValue("textcolor"));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Expanded tabs get zero width and weight 1, so they split the strip equally; three
            // tabs each take a third.
            addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the starting page, since no page-change event fires for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // The selected tab is opaque and the others are at 60%; with position 1 of 3 tabs,
            // tabs 0 and 2 dim.
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }

    /** The tabs' container shows only when there are tabs to choose between. */
    public void setupWithContainer(Activity activity, View container) {
        // With one tab or none the container is hidden.
        container.setVisibility(getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
