package com.tapcrowd.app.views;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;

import app.locale.AppConfig;

/** The sort and search items of a list screen's menu. */
public class SortMenuHelper {

    /** Hears the menu's search field: a search asked for, and its text as it is typed. */
    public interface OnSearchListener {
        void onSearch(String query);

        void onTextChanged(CharSequence text, int count);
    }

    private Context context;
    private OnSearchListener listener;

    public SortMenuHelper(Fragment fragment) {
    }

    public SortMenuHelper(Context context, OnSearchListener listener) {
        this.context = context;
        this.listener = listener;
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

    /** With a search listener, a search field: closing it searches for nothing. */
    public void createMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
        if (listener == null) {
            return;
        }
        SearchView search = new SearchView(context);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                listener.onTextChanged(text, text.length());
                return true;
            }
        });
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listener.onSearch("");
                return false;
            }
        });
        menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, AppConfig.getRawString("general_action_search"))
                .setActionView(search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }
}
