package com.tapcrowd.app.views;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;

/** The sort and search items of a list screen's menu. */
public class SortMenuHelper {

    /** For the fragment whose menu it fills. */
    public SortMenuHelper(Fragment fragment) {
    }

    /** Adds the search item (R.id.search) to the screen's menu. */
    public void inflate(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }
}
