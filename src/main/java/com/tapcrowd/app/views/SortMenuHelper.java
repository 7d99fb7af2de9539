package com.tapcrowd.app.views;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

/** The sort and search items of a list screen's menu. */
public class SortMenuHelper {

    private final Fragment fragment;

    public SortMenuHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void addMenu(Menu menu, MenuInflater inflater) {
    }
}
