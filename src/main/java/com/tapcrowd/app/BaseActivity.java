package com.tapcrowd.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Hosts one screen: the fragment class named by the "clazz" extra, with the other extras as its
 * arguments and the "title" extra as the title.
 */
public class BaseActivity extends TCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("clazz")).newInstance();
                Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
                fragment.setArguments(args);
                showFragment(fragment);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No screen " + getIntent().getStringExtra("clazz"), e);
            }
        }
    }
}
