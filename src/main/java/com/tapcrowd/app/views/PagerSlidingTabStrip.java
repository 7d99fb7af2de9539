package com.tapcrowd.app.views;

/** The tabs over a ViewPager. */
public class PagerSlidingTabStrip {
}
