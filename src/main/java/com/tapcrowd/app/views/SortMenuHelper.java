package com.tapcrowd.app.views;

/** The sort and search items of a list screen's menu. */
public class SortMenuHelper {
}
