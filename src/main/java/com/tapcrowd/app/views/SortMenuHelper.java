package com.tapcrowd.app.views;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

/** The sort and search items of a list screen's menu. */
public class SortMenuHelper {

    private final Fragment fragment;

    public SortMenuHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Adds a search item that filters the rows of the screen's list (android.R.id.list) as the user types. */
    public void addMenu(Menu menu, MenuInflater inflater) {
        SearchView searchView = new SearchView(fragment.getActivity());
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, android.R.string.search_go);
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                ListView list = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
                if (list != null && list.getAdapter() instanceof Filterable) {
                    ((Filterable) list.getAdapter()).getFilter().filter(text);
                }
                return true;
            }
        });
    }
}
