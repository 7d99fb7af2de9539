package com.tapcrowd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import session.UserSession;

/**
 * A list screen: its layout holds a ListView with the id android.R.id.list. The root view is kept
 * and reused when the screen comes back.
 */
public class BaseFragment2 extends BaseFragment {

    protected boolean rootViewReused;
    protected ListView listView;
    /** The screen's root view, for the screens that keep it themselves. */
    protected View view;
    /** An adapter shown before the list's view exists; it goes into the list once the view is made. */
    private ListAdapter pendingAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingAdapter != null) {
            setListAdapter(pendingAdapter);
            pendingAdapter = null;
        }
    }

    public void applyArguments(Bundle args) {
        setArguments(args);
    }

    /** Drops the kept root view, so the next view creation starts afresh. */
    public void resetState() {
        rootView = null;
        viewReused = false;
    }

    public void setHasMenu(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public ListView getListView() {
        View root = rootView != null ? rootView : getView();
        listView = root == null ? null : (ListView) root.findViewById(android.R.id.list);
        return listView;
    }

    /** The view was kept from an earlier showing. */
    protected boolean n;

    public void B2(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    public ListView x2() {
        return getListView();
    }

    /** Shows the adapter in the list; a tap on a row goes to onListItemClick. */
    public void setListAdapter(ListAdapter adapter) {
        final ListView list = getListView();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(list, view, position, id);
            }
        });
    }

    public void showAdapter(ListAdapter adapter) {
        if (getListView() == null) {
            pendingAdapter = adapter;
        } else {
            setListAdapter(adapter);
        }
    }

    public void showList(ListAdapter adapter) {
        showAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        ListView list = getListView();
        return list == null ? null : list.getAdapter();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        z2(l, v, position, id);
    }

    /** A row was tapped (the same as onListItemClick, for screens that override this one). */
    public void z2(ListView l, View v, int position, long id) {
    }

    /** Sets the result that the screen's activity hands back. */
    public void t2(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    public void setResult(int resultCode, Intent data) {
        t2(resultCode, data);
    }

    public void setDisplayHomeUp(boolean show) {
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    /** The screen's title, as its activity shows it. */
    public String getTitleText() {
        return getActivity() == null || getActivity().getTitle() == null ? null : getActivity().getTitle().toString();
    }

    /** Opens the login screen for this screen's module; the screen hears the result. */
    public void showLogin() {
        UserSession.showLogin(getActivity(), this, getArgs().getString("launcherid"), getArgs().getString("title"));
    }

    public void showLoginPrompt() {
        showLogin();
    }

    public Bundle getArgs() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    public FragmentActivity getHostContext() {
        return getActivity();
    }
}
