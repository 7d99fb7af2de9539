package com.tapcrowd.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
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

import java.util.ArrayList;
import java.util.List;

import com.tapcrowd.app.utils.NetworkUtils;

/**
 * The app's screens. Subclasses override the hooks below (named as the screens' code names them);
 * each is called from the Fragment callback noted beside it.
 */
public class BaseFragment extends Fragment {

    /** The screen's root view, as T0 inflates it. */
    protected View m;
    protected boolean viewRecreated;
    /** Told when the connection is lost, and when it is back, while the screen is shown. */
    protected BroadcastReceiver showNoInternetReceiver;
    protected BroadcastReceiver hideNoInternetReceiver;

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastReceiver receiver = NetworkUtils.isConnected() ? hideNoInternetReceiver : showNoInternetReceiver;
            if (receiver != null) {
                receiver.onReceive(context, intent);
            }
        }
    };

    /** Permission requests waiting for their answer. */
    protected final List<PendingPermission> pendingRequests = new ArrayList<>();

    /** A permission request: its code, and what it was asked for (such as a document's url). */
    public static class PendingPermission {
        private final int requestCode;
        private final String data;

        public PendingPermission(int requestCode, String data) {
            this.requestCode = requestCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    /** The root view as screens that keep it across showings name it, and whether it was kept. */
    protected View rootView;
    protected View cachedView;
    protected boolean viewReused;
    /** The screen's base view, as screens that keep one name it; they drop it with their views. */
    protected View baseView;

    /** Shown while the screen waits for the server (progressDialog, as other screens name it). */
    protected ProgressDialog loadingDialog;
    protected ProgressDialog progressDialog;

    /** The fragment manager the screen is shown by. */
    protected FragmentManager fragmentManager;

    // Calls into the Fragment.

    public FragmentActivity H() {
        return getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public View getRootView() {
        return getView();
    }

    /** The header text of the screen (its title, which may hold HTML). */
    public String getHtmlContent() {
        CharSequence title = getActivity() == null ? null : getActivity().getTitle();
        return title == null ? "" : title.toString();
    }

    /** Shows the screen again with fresh data. */
    public void refresh() {
        if (getActivity() instanceof TCActivity) {
            ((TCActivity) getActivity()).refresh();
        }
    }

    /** Sets the result that the screen's activity hands back. */
    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    public Bundle M() {
        return getArguments();
    }

    /** The screen's arguments; empty when it was opened without any. */
    public Bundle getArgs() {
        return getArguments() != null ? getArguments() : new Bundle();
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

    public void startActivityForIntent(Intent intent) {
        startActivity(intent);
    }

    public void m2(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Hands a result to the screen that this one was opened for, when it is in the same activity. */
    public void deliverResult(int resultCode, Intent data) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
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
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setCancelable(false);
        progressDialog = loadingDialog;
        fragmentManager = getParentFragmentManager();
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
        getActivity().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        k1();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(connectionReceiver);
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
