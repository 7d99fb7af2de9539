package com.tapcrowd.app.views;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

/** The sort and search items of a list screen's menu. */
public class SortMenuHelper {

    public SortMenuHelper(Fragment fragment) {
    }

    /** The screens here have no shared sort or search items beyond their own. */
    public void inflate(Menu menu, MenuInflater inflater) {
    }

    public void addMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    public void createMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }
}
