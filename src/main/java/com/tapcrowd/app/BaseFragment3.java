package com.tapcrowd.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A list screen whose root view is kept and reused when the screen comes back. */
public class BaseFragment3 extends BaseFragment {

    protected boolean reused;

    /** Shows the adapter in the screen's list (android.R.id.list); a tap goes to onListItemClick. */
    public void setListAdapter(ListAdapter adapter) {
        final ListView list = rootView.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(list, view, position, id);
            }
        });
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /** Called once the root view is set up; starts a postponed enter transition. */
    public void setupLayout() {
        startPostponedEnterTransition();
    }

    public void C2() {
        setupLayout();
    }
}
