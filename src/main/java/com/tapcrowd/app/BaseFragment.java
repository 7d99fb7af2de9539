package com.tapcrowd.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The app's screens. Subclasses override the hooks below (named as the screens' code names them);
 * each is called from the Fragment callback noted beside it.
 */
public class BaseFragment extends Fragment {

    /** The screen's root view, as T0 inflates it. */
    protected View m;

    /** The root view of the screens that keep theirs across view recreation, and whether it was reused. */
    protected View rootView;
    protected boolean viewReused;

    /** Shown by a screen while it waits for the server. */
    protected Dialog progressDialog;

    // Calls into the Fragment.

    public FragmentActivity H() {
        return getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Bundle M() {
        return getArguments();
    }

    public FragmentManager N() {
        return getChildFragmentManager();
    }

    public View s0() {
        return getView();
    }

    public Resources j0() {
        return getResources();
    }

    public LayoutInflater Y() {
        return getLayoutInflater();
    }

    public LayoutInflater Z(Bundle savedInstanceState) {
        return onGetLayoutInflater(savedInstanceState);
    }

    public void Z1(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void k2(Intent intent) {
        startActivity(intent);
    }

    public void m2(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void u2() {
        startPostponedEnterTransition();
    }

    /** Back was pressed on this screen: true when the screen handled it. */
    public boolean r2() {
        return false;
    }

    // Hooks.

    /** onCreate */
    public void P0(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return m;
    }

    /** onViewCreated */
    public void o1(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void J0(Bundle savedInstanceState) {
    }

    /** onStart */
    public void m1() {
    }

    /** onResume */
    public void k1() {
    }

    /** onPause */
    public void f1() {
    }

    /** onDestroyView */
    public void W0() {
    }

    /** onDestroy */
    public void U0() {
    }

    /** onActivityResult */
    public void K0(int requestCode, int resultCode, Intent data) {
    }

    /** What the Fragment itself makes of an options item: not handled. */
    public boolean O0(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** onCreateOptionsMenu */
    public void S0(Menu menu, MenuInflater inflater) {
    }

    /** onOptionsItemSelected */
    public boolean d1(MenuItem item) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        P0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return T0(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        o1(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        J0(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        m1();
    }

    @Override
    public void onResume() {
        super.onResume();
        k1();
    }

    @Override
    public void onPause() {
        super.onPause();
        f1();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        W0();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        U0();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        K0(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        S0(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return d1(item) || super.onOptionsItemSelected(item);
    }
}
