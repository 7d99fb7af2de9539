/*
 * Lists an event's polls in a RecyclerView with pull-to-refresh. Loading starts in onCreateView
 * and again on every onResume through a new PollFetcher, and onCreateLoader wraps a PollFetcher in
 * an OperationLoader. Results for loader 200001 reach onLoadFinished. It reports errors in a
 * Snackbar, drops polls that have no options or no votes, and either feeds the list to the
 * existing PollsAdapter or creates one. The adapter outlives the view: onDestroyView drops only
 * view references, and onDestroy stops the adapter's refresh callbacks and timer.
 */
package app.polls;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.modules.voting.VotingResponseObject;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Strings;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import app.loader.OperationLoader;
import app.locale.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PollsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>,
     Reloadable {

    private SwipeRefreshLayout refreshLayout;
    private PollsAdapter adapter;
    private String eventId;
    /**
     * Replaced by the list from each successful response and then filtered in place.
     */
    private List<PollObject> polls = new ArrayList<>();
    private RecyclerView pollsRecycler;
    private View contentView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private LinearLayout noContentView;
    private void initViews() {

        pollsRecycler = contentView.findViewById(R.id.recycle_view_polls);
        progressBar = contentView.findViewById(R.id.pb_loading);
        emptyText = contentView.findViewById(R.id.tv_polls_not_available);
        refreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);

        // The layout manager only changes how smooth scrolling is paced.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    private static final float SPEED = 300f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel is 300 divided by screen density; at 480 dpi that
                        // is 0.625 ms, so 1000 pixels take 625 ms.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Nullable
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return null;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        pollsRecycler.setLayoutManager(layoutManager);
        noContentView = contentView.findViewById(R.id.view_no_content);
        // Hidden until a load finds no polls to show.
        noContentView.setVisibility(View.GONE);
        emptyText.setText(AppConfig.getRawString("activityfeed_label_no_content_yet"));
        pollsRecycler.setNestedScrollingEnabled(false);

    }

    private void setupRefresh() {
        // The first load shows the progress bar; later calls rely on the swipe spinner or show
        // nothing.
        loadPolls(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once, since no load will finish to stop
                // it, and a no-network message is shown.
                if (NetworkUtils.isOnline(getActivity())) {
                    loadPolls(false);
                } else {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(contentView, AppConfig.getRawString(Strings.NO_NETWORK), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadPolls(boolean isFirstLoading) {
        if (isFirstLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // A new fetcher is created for every load; no reference to it is kept.
        PollFetcher fetcher = new PollFetcher(this);
        fetcher.fetch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(this, Analytics.buildScreenName("105", "list", null));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Unlike onResume, this assumes the arguments bundle is present and reads "eventid" from
        // it.
        eventId = getArguments().getString("eventid");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_polls, container, false);
        initViews();
        setupRefresh();
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is kept across view recreation, so its refresh callbacks and timer are
        // stopped only when the fragment itself is destroyed.
        if (adapter != null) {
            adapter.removeRefreshCallbacks();
            adapter.cancelRefreshTimer();
        }
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is not cleared here; onLoadFinished attaches the kept adapter to the next
        // recycler view.
        pollsRecycler = null;
        contentView = null;
        progressBar = null;
        emptyText = null;
        refreshLayout = null;
        eventId = null;
        cachedView = null;
        noContentView = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();

        // A "launcher" event is tracked on every resume while the argument is present.
        if (args != null && args.containsKey("launcherid"))
            Tracker.Events.trackEvent("launcher", getArguments().getString("launcherid", null));

        // Together with the load started in setupRefresh, the first display starts two fetches.
        loadPolls(false);
    }


    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public Loader<Object> onCreateLoader(final int id, final Bundle args) {
        // With no arguments the loader gets a null request object.
        AsyncInputOperations polltResponseRequestObject = null;
        if (args != null)
            polltResponseRequestObject = args.getParcelable("votingRequestObject");

        return new OperationLoader<>(getActivity(), new PollFetcher(this), polltResponseRequestObject);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Only loader id 200001 is handled; results from any other id are ignored.
        switch (loader.getId()) {
            case 200001:
                // Both spinners stop whatever the outcome.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (data == null) {
                    Snackbar.make(contentView, AppConfig.getRawString(Strings.LOAD_ERROR), Snackbar.LENGTH_LONG).show();

                } else if (data != null) {
                    VotingResponseObject votingResponseObject = (VotingResponseObject) data;
                    // A missing status or any error message counts as a load error. Success is
                    // status "200" or "dbsuccess", ignoring case. Any other status changes nothing
                    // but the spinners.
                    if (votingResponseObject.getStatusCode() == null || votingResponseObject.getErrorMessage() != null) {
                        Snackbar.make(contentView, AppConfig.getRawString(Strings.LOAD_ERROR), Snackbar.LENGTH_LONG).show();
                    } else if (votingResponseObject.getStatusCode().equalsIgnoreCase("200") ||
                            votingResponseObject.getStatusCode().equalsIgnoreCase("dbsuccess")) {
                        // The cast is unchecked; the response's list is taken as the fragment's
                        // list.
                        polls = (List<PollObject>) votingResponseObject.getPolls();
                        // Emptiness is tested before filtering and again after it, so if every
                        // poll is filtered out, the no-content view is shown.
                        if (polls.size() > 0) {
                            pollsRecycler.setVisibility(View.VISIBLE);
                            noContentView.setVisibility(View.GONE);
                            refreshLayout.setEnabled(true);

                            // drop polls without options or without votes
                            List<PollObject> polls1 = new ArrayList<>();
                            // Iterating over a copy lets polls be removed from the original
                            // without a ConcurrentModificationException.
                            polls1.addAll(polls);
                            for (PollObject pollObject : polls1) {
                                // Counts are compared as strings, so only an exact "0" drops a
                                // poll; for example options "3" with votes "0" is removed.
                                if (pollObject.getOptionCount().equalsIgnoreCase("0") ||
                                        pollObject.getVoteCount().equalsIgnoreCase("0")) {
                                    polls.remove(pollObject);
                                }
                            }
                            // In this branch pull-to-refresh stays enabled even though nothing is
                            // shown.
                            if (polls.isEmpty()) {
                                pollsRecycler.setVisibility(View.INVISIBLE);
                                noContentView.setVisibility(View.VISIBLE);
                            }


                            // An existing adapter receives the new list and is attached to the
                            // current recycler if needed; otherwise a new adapter is created and
                            // attached.
                            if (adapter != null) {
                                adapter.updatePolls(polls);
                                if (pollsRecycler.getAdapter() != adapter) {
                                    pollsRecycler.setAdapter(adapter);
                                }
                            } else {
                                // The adapter gets the same list object that polls holds and the
                                // same "105" code used for the screen name in onCreate.
                                adapter = new PollsAdapter(polls, this, getActivity(), "105", false);
                                pollsRecycler.setAdapter(adapter);
                            }
                        } else if (polls.size() == 0) {
                            pollsRecycler.setVisibility(View.INVISIBLE);
                            noContentView.setVisibility(View.VISIBLE);
                            // When the server returns no polls, pull-to-refresh is turned off; the
                            // next reload then comes only from onResume.
                            refreshLayout.setEnabled(false);
                        }
                    }
                }
                break;
        }
    }
}
