/*
 * Shows a leaderboard: the top three entries on a podium header and the rest in a paged,
 * scrollable list. Loads run in a LoadTask that holds the fragment only weakly, and its callbacks
 * pass each fetched list to showLeaders. showLeaders replaces records, binds the podium and feeds
 * LeaderboardAdapter, which reads records from index 3 onward. Further pages come from
 * requestPage, which derives an offset from a stored record's Position value; it is reached
 * through loadData when the list is scrolled to its end or pulled to refresh. The initial load in
 * onActivityCreated uses offset -1, and only that load scrolls the list toward the current user's
 * row.
 */
package app.leaderboard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crowdcompass.eventapp.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.RoundedImageView;
import app.locale.AppConfig;
import session.UserSession;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The fragment is itself the click listener for podium views and list rows, and the
 * pull-to-refresh listener.
 */
public class LeaderboardFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Item id for the info action added in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private final int infoMenuId = 77;

    private TextView nameFirst;
    private TextView nameSecond;
    private TextView nameThird;

    private TextView pointsFirst;
    private TextView pointsSecond;
    private TextView pointsThird;

    private RoundedImageView photoFirst;
    private RoundedImageView photoSecond;
    private RoundedImageView photoThird;

    private TextView initialFirst;
    private TextView initialSecond;
    private TextView initialThird;

    private View ringFirst;
    private View ringSecond;
    private View ringThird;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last non-empty list received. Each successful load replaces it wholesale rather than
     * appending to it, and both the adapter and requestPage read it.
     */
    private List<Record> records;
    private LeaderboardAdapter adapter;
    /**
     * Offset of the most recent request. It starts at -1, so the first load asks with a negative
     * offset, and requestPage compares against it to spot a repeated request.
     */
    private int currentOffset = -1;

    private ProgressBar progressBar;
    /**
     * Filled by the scroll listener on each downward scroll to test whether the end of the list is
     * in view.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Set when the user starts dragging and cleared when a load-more fires, so one drag yields at
     * most one load-more from the scroll listener.
     */
    private boolean pendingLoadMore;

    /**
     * Derived from the current user's place in the first loaded list; see showLeaders.
     */
    private int scrollPosition;
    private LoadTask loadTask;
    /**
     * Keeps the no-connection toast to once per fragment instance instead of once per load.
     */
    private boolean offlineToastShown = false;
    /**
     * Configured text color captured in onCreateView and handed to the adapter for every row.
     */
    private int textColor;
    /**
     * Signed-in user's id from the session, compared with each record's RegistrantId to find and
     * highlight that user.
     */
    private String currentUserId;

    private RecyclerView recyclerView;

    /**
     * Cancels any earlier task before starting a new one, so only the newest request delivers
     * results through onPostExecute; a cancelled task reports through onCancelled instead.
     * isRefresh becomes the task's refresh flag, which chooses between the progress bar and the
     * swipe spinner.
     */
    private void startLoad(int offset, boolean isRefresh) {
        AppConfig2.Logger.log("TC : Leaderboard", "Loading data from offset : " + offset);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask(this, isRefresh, offset);
        loadTask.execute();
    }

    /**
     * Entry point for pulls and load-more: firstTime is true from the scroll listener and false
     * from onRefresh. While a task is running, the request is dropped and only the matching
     * indicator is hidden, so it does not keep spinning.
     */
    private void loadData(boolean firstTime) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            //already loading data
            AppConfig2.Logger.log("Leaderboard", "Skip Loading already loading : " + firstTime);
            hideLoading(firstTime);
            return;
        }

        requestPage(firstTime);

        // The offline check runs after the request has been queued, so the fetch is still
        // attempted; the toast only informs the user.
        if (!offlineToastShown) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_please_check_your_connection"), Toast.LENGTH_LONG).show();
                offlineToastShown = true;
            }
        }
    }

    /**
     * firstTime true means the progress bar was the active indicator; false means the swipe
     * refresh spinner was.
     */
    private void hideLoading(boolean firstTime) {
        if (firstTime) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null)
                swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Runs one fetch off the main thread. The fragment is held through a WeakReference so a
     * pending task does not keep a destroyed fragment alive, and each main-thread callback returns
     * early once the reference is cleared.
     */
    private static class LoadTask extends AsyncTask<Integer, Void, List<Record>> {

        /**
         * True shows the progress bar during the load; false hides it and leaves the swipe spinner
         * to be stopped when the load ends.
         */
        private boolean refresh;
        private int offset;
        private WeakReference<LeaderboardFragment> fragmentRef;

        private LoadTask(LeaderboardFragment fragment, boolean refresh, int offset) {
            fragmentRef = new WeakReference<>(fragment);
            this.refresh = refresh;
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() != null) {
                if (fragmentRef.get().getProgressBar() != null) {
                    if (refresh) {
                        fragmentRef.get().getProgressBar().setVisibility(View.VISIBLE);
                    } else {
                        fragmentRef.get().getProgressBar().setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected List<Record> doInBackground(Integer... voids) {
            LeaderboardLoader leaderboardLoader = new LeaderboardLoader();
            // Uses the application context for the fetch. offset is the value requestPage chose,
            // or -1 on the first load.
            return leaderboardLoader.fetchLeaderboard(fragmentRef.get().getContext().getApplicationContext(), offset);
        }

        @Override
        protected void onPostExecute(List<Record> list) {
            super.onPostExecute(list);
            if (fragmentRef.get() == null) {
                return;
            }
            // Binds the new data before hiding the indicator. A null or empty list leaves the
            // earlier data on screen.
            fragmentRef.get().showLeaders(list, refresh, offset);
            if (refresh) {
                if (fragmentRef.get().getProgressBar() != null) {
                    fragmentRef.get().getProgressBar().setVisibility(View.GONE);
                }
            } else {
                if (fragmentRef.get().getProgressBar() != null) {
                    fragmentRef.get().getSwipeRefresh().setRefreshing(false);
                }
            }
        }

        @Override
        protected void onCancelled(List<Record> records) {
            super.onCancelled(records);
            if (fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().showLeaders(records, refresh, offset);
            if (fragmentRef.get().getProgressBar() != null) {
                if (refresh) {
                    fragmentRef.get().getProgressBar().setVisibility(View.GONE);
                } else {
                    fragmentRef.get().getSwipeRefresh().setRefreshing(false);
                }
            }
        }
    }

    /**
     * Bind top Ranker Info
     */
    private void bindTopProfile(String imagetag,
                                String fristname, String lastname,
                                String points, RoundedImageView photoView, TextView name,
                                TextView pointView, TextView initialView) {
        // Builds the first name and last name separated by a space, skipping any part that is
        // empty: "Ana" and "Ruiz" give "Ana Ruiz", and a lone first name keeps its trailing space.
        StringBuilder fullName = new StringBuilder();
        if (!StringUtils.isEmpty(fristname))
            fullName.append(fristname).append(" ");
        if (!StringUtils.isEmpty(lastname))
            fullName.append(lastname);
        name.setText(fullName);
        // Appends the short label directly to the raw Points value; the label defaults to "pt"
        // when it is not configured.
        pointView.setText(points + AppConfig.getStringOrDefault("general_label_points_short", "pt"));
        // Without an image the round photo is hidden and the initials view takes its place, so
        // each slot shows one or the other.
        if (StringUtils.isEmpty(imagetag)) {
            photoView.setVisibility(View.GONE);
            initialView.setVisibility(View.VISIBLE);
            initialView.setText(StringUtils.getInitials(fristname, lastname));
        } else {
            photoView.setVisibility(View.VISIBLE);
            initialView.setVisibility(View.GONE);
            ImageLoader.load(photoView, imagetag);
        }
    }

    /**
     * Show records for the Specified Offset/first time fetching/ or lazy loading
     */
    private void showLeaders(List<Record> list, boolean firstTime, int offset) {
        // A failed or empty fetch keeps what is already on screen; the empty state appears only
        // when nothing has been loaded yet.
        if (list == null || list.isEmpty()) {
            //show already exist data in case of loading exception in offline case
            if (records == null || records.isEmpty()) {
                showEmptyState();
            }
            return;
        }
        // Stored before binding so the adapter, which reads getRecords, sees the new list on its
        // next notify or layout pass.
        records = list;

        final int count = list.size();
        AppConfig2.Logger.log("TC : Leaderboard", "Got size of record : " + count);
        // Up to three entries fit entirely on the podium and leave nothing for the list. Podium
        // slots beyond count keep whatever they showed before.
        if (count <= 3) {
            //show all available entries
            switch (count) {
                case 1:
                    // Each podium photo and initials view is tagged with its Record so onClick can
                    // open the detail screen for the tapped slot.
                    photoFirst.setTag(list.get(0));
                    initialFirst.setTag(list.get(0));
                    bindTopProfile(list.get(0).values.get("ImageUrl"), list.get(0).values.get("FirstName"), list.get(0).values.get("Name"), list.get(0).values.get("Points"), photoFirst, nameFirst, pointsFirst, initialFirst);
                    // Builds accessibility text from a configured format with the name, a fixed
                    // rank of 1 and the points. The same text goes on the ring, name and points
                    // views so a screen reader announces them alike.
                    String format1 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(0).values.get("FirstName"), list.get(0).values.get("Name")), 1, list.get(0).values.get("Points"));
                    ringFirst.setContentDescription(format1);
                    nameFirst.setContentDescription(format1);
                    pointsFirst.setContentDescription(format1);
                    break;
                case 2:
                    photoFirst.setTag(list.get(0));
                    initialFirst.setTag(list.get(0));
                    bindTopProfile(list.get(0).values.get("ImageUrl"), list.get(0).values.get("FirstName"), list.get(0).values.get("Name"), list.get(0).values.get("Points"), photoFirst, nameFirst, pointsFirst, initialFirst);
                    String format2 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(0).values.get("FirstName"), list.get(0).values.get("Name")), 1, list.get(0).values.get("Points"));
                    ringFirst.setContentDescription(format2);
                    nameFirst.setContentDescription(format2);
                    pointsFirst.setContentDescription(format2);
                    photoSecond.setTag(list.get(1));
                    initialSecond.setTag(list.get(1));
                    bindTopProfile(list.get(1).values.get("ImageUrl"), list.get(1).values.get("FirstName"), list.get(1).values.get("Name"), list.get(1).values.get("Points"), photoSecond, nameSecond, pointsSecond, initialSecond);
                    String format3 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(1).values.get("FirstName"), list.get(1).values.get("Name")), 2, list.get(1).values.get("Points"));
                    ringSecond.setContentDescription(format3);
                    nameSecond.setContentDescription(format3);
                    pointsSecond.setContentDescription(format3);
                    break;
                case 3:
                    photoFirst.setTag(list.get(0));
                    initialFirst.setTag(list.get(0));
                    bindTopProfile(list.get(0).values.get("ImageUrl"), list.get(0).values.get("FirstName"), list.get(0).values.get("Name"), list.get(0).values.get("Points"), photoFirst, nameFirst, pointsFirst, initialFirst);
                    String format4 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(0).values.get("FirstName"), list.get(0).values.get("Name")), 1, list.get(0).values.get("Points"));
                    ringFirst.setContentDescription(format4);
                    nameFirst.setContentDescription(format4);
                    pointsFirst.setContentDescription(format4);
                    photoSecond.setTag(list.get(1));

                    initialSecond.setTag(list.get(1));
                    bindTopProfile(list.get(1).values.get("ImageUrl"), list.get(1).values.get("FirstName"), list.get(1).values.get("Name"), list.get(1).values.get("Points"), photoSecond, nameSecond, pointsSecond, initialSecond);
                    String format5 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(1).values.get("FirstName"), list.get(1).values.get("Name")), 2, list.get(1).values.get("Points"));
                    ringSecond.setContentDescription(format5);
                    nameSecond.setContentDescription(format5);
                    pointsSecond.setContentDescription(format5);

                    photoThird.setTag(list.get(2));
                    initialThird.setTag(list.get(2));
                    bindTopProfile(list.get(2).values.get("ImageUrl"), list.get(2).values.get("FirstName"), list.get(2).values.get("Name"), list.get(2).values.get("Points"), photoThird, nameThird, pointsThird, initialThird);
                    String format6 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(2).values.get("FirstName"), list.get(2).values.get("Name")), 3, list.get(2).values.get("Points"));
                    ringThird.setContentDescription(format6);
                    nameThird.setContentDescription(format6);
                    pointsThird.setContentDescription(format6);
                    break;
                default:
                    break;
            }
            // showEmptyState hides the board view and shows the instruction message, so with three
            // or fewer entries the scrolling list is not displayed.
            showEmptyState();
        } else {
            //update the top bar profile info
            photoFirst.setTag(list.get(0));

            initialFirst.setTag(list.get(0));
            bindTopProfile(list.get(0).values.get("ImageUrl"), list.get(0).values.get("FirstName"), list.get(0).values.get("Name"), list.get(0).values.get("Points"), photoFirst, nameFirst, pointsFirst, initialFirst);
            String format7 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(0).values.get("FirstName"), list.get(0).values.get("Name")), 1, list.get(0).values.get("Points"));
            ringFirst.setContentDescription(format7);
            nameFirst.setContentDescription(format7);
            pointsFirst.setContentDescription(format7);
            photoSecond.setTag(list.get(1));

            initialSecond.setTag(list.get(1));
            bindTopProfile(list.get(1).values.get("ImageUrl"), list.get(1).values.get("FirstName"), list.get(1).values.get("Name"), list.get(1).values.get("Points"), photoSecond, nameSecond, pointsSecond, initialSecond);
            String format8 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(1).values.get("FirstName"), list.get(1).values.get("Name")), 2, list.get(1).values.get("Points"));
            ringSecond.setContentDescription(format8);
            nameSecond.setContentDescription(format8);
            pointsSecond.setContentDescription(format8);
            photoThird.setTag(list.get(2));

            initialThird.setTag(list.get(2));
            bindTopProfile(list.get(2).values.get("ImageUrl"), list.get(2).values.get("FirstName"), list.get(2).values.get("Name"), list.get(2).values.get("Points"), photoThird, nameThird, pointsThird, initialThird);
            String format9 = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), StringUtils.fullName(list.get(2).values.get("FirstName"), list.get(2).values.get("Name")), 3, list.get(2).values.get("Points"));
            ringThird.setContentDescription(format9);
            nameThird.setContentDescription(format9);
            pointsThird.setContentDescription(format9);

            //hide the empty state and loading views, show the leaderboard

            if (getView() != null) {
                // Swaps the empty and loading views for the board; this is skipped once the view
                // has been destroyed.
                getView().findViewById(R.id.view_empty).setVisibility(View.GONE);
                getView().findViewById(R.id.view_loading).setVisibility(View.GONE);
                getView().findViewById(R.id.view_leader_board).setVisibility(View.VISIBLE);
            }

            // Reuses an existing LinearLayoutManager so its scroll position survives reloads; a
            // new one is made only when none is set.
            LinearLayoutManager layoutManager = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) recyclerView.getLayoutManager() : new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Clearing first leaves exactly one scroll listener, even though showLeaders runs on
            // every successful load.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A user drag arms load-more; onScrolled below fetches only while it is armed.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        pendingLoadMore = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();

                        totalItemCount = layoutManager.getItemCount();

                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (pendingLoadMore) {
                            // Fires once the last visible row reaches the end. With 8 rows visible
                            // from position 22 and 30 items, 22 + 8 = 30 >= 30, so the next page
                            // loads through loadData(true), which uses the progress bar.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                pendingLoadMore = false;
                                //load more pages
                                loadData(true);
                            }
                        }
                    }
                }
            });
            // The adapter and divider are created once. Later loads only notify, because the
            // adapter reads records from the fragment directly.
            if (adapter == null) {
                adapter = new LeaderboardAdapter(this, textColor);
                DividerItemDecoration didivider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
                recyclerView.addItemDecoration(didivider);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            //get position of the current user in the fetched list
            if (offset < 0) {
                for (int i = 3; i < count; i++) {
                    Record item = list.get(i);
                    if (!StringUtils.isEmpty(currentUserId) && item.values.get("RegistrantId").equals(currentUserId)) {
                        // Example: the user at index 10 gives 8, which is over 4, so the list
                        // scrolls to adapter position 6 (record 9, just above the user's row at
                        // position 7). Values of 4 or less leave the list where it is.
                        scrollPosition = i - 2;
                        break;
                    }
                }
                if (scrollPosition > 0) {
                    if (scrollPosition > 4) {
                        layoutManager.scrollToPosition(scrollPosition - 2);
                    }
                }
            }
            // Applies only when firstTime is false and offset is greater than 3.
            if (!firstTime) {
                if (3 < offset) {
                    layoutManager.F1(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the screen view once per fragment creation.
        Analytics.trackScreen(this, Analytics.createEvent("104", "list", null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // Starts the initial load with currentOffset, which is still -1. currentUserId is read
        // after the task starts but before any result is bound, because onPostExecute runs on the
        // main thread only after this method returns.
        startLoad(currentOffset, false);
        currentUserId = UserSession.getInstance(getContext().getApplicationContext()).getStringValue("id");

        // Sends the launcher event only when arguments exist, passing null if no launcherid is
        // present.
        if (getArguments() != null) {
            Tracker.analytics.trackEvent("launcher", getArguments().getString("launcherid", null), "leaderboardv2");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem infoItem = menu.add(0, infoMenuId, 0, AppConfig.getRawString("aroundme_label_info"));
        infoItem.setShowAsAction(2);
        // Tints the info icon with the configured navigation color.
        infoItem.setIcon(ViewStyler.tintDrawable(getActivity(), R.drawable.ic_info, AppConfig.getIntValue("navigationColor")));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Show the empty state
     */
    private void showEmptyState() {
        // Does nothing once the view is gone, so late task callbacks after onDestroyView have no
        // effect here.
        if (getView() != null) {
            getView().findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_leader_board).setVisibility(View.GONE);
            getView().findViewById(R.id.view_loading).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.tv_message)).setText(AppConfig.getRawString("leaderboard_label_instruction_text"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_leader_board, container, false);

        //recycler view
        recyclerView = rootView.findViewById(R.id.rv_leader);

        //text color for the list cells
        textColor = AppConfig.getIntValue("textcolor");


        //ranker user section
        rootView.findViewById(R.id.rl_top_leader).setBackgroundColor(AppConfig.getIntValue("navbarColor"));

        //apply the border for profile border
        int widthPf1 = DisplayUtils.dpToPx(4.0F, getContext());
        // The first-place ring gets a 4dp white stroke and the other two get 2dp. The stroke is
        // set only when the ring's background is a GradientDrawable; any other background is left
        // as is.
        int widthPf2 = DisplayUtils.dpToPx(2.0F, getContext());

        //ranker1
        ringFirst = rootView.findViewById(R.id.view_profile_pic1);
        Drawable drawPf1 = ringFirst.getBackground();
        if (drawPf1 instanceof GradientDrawable) {
            ((GradientDrawable) drawPf1).setStroke(widthPf1, Color.WHITE);
        }

        //ranker2
        ringSecond = rootView.findViewById(R.id.view_profile_pic2);
        Drawable drawPf2 = ringSecond.getBackground();
        if (drawPf2 instanceof GradientDrawable) {
            ((GradientDrawable) drawPf2).setStroke(widthPf2, Color.WHITE);
        }

        //ranker3
        ringThird = rootView.findViewById(R.id.view_profile_pic3);
        Drawable drawPf3 = ringThird.getBackground();
        if (drawPf3 instanceof GradientDrawable) {
            ((GradientDrawable) drawPf3).setStroke(widthPf2, Color.WHITE);
        }

        //image view
        photoFirst = (RoundedImageView) rootView.findViewById(R.id.iv_profile_picture1);
        photoSecond = (RoundedImageView) rootView.findViewById(R.id.iv_profile_picture2);
        photoThird = (RoundedImageView) rootView.findViewById(R.id.iv_profile_picture3);
        // Photos and initials share the fragment as click listener. onClick acts only after
        // showLeaders has tagged them with a Record, so taps before data arrives do nothing.
        photoFirst.setOnClickListener(this);
        photoSecond.setOnClickListener(this);
        photoThird.setOnClickListener(this);


        //name point for rankers
        nameFirst = (TextView) rootView.findViewById(R.id.tv_name1);
        nameSecond = (TextView) rootView.findViewById(R.id.tv_name2);
        nameThird = (TextView) rootView.findViewById(R.id.tv_name3);
        //point ranker
        pointsFirst = (TextView) rootView.findViewById(R.id.tv_point1);
        pointsSecond = (TextView) rootView.findViewById(R.id.tv_point2);
        pointsThird = (TextView) rootView.findViewById(R.id.tv_point3);

        //update with  0 initially
        pointsFirst.setText("0 " + AppConfig.getStringOrDefault("general_label_points_short", "pt"));
        pointsSecond.setText("0 " + AppConfig.getStringOrDefault("general_label_points_short", "pt"));
        pointsThird.setText("0 " + AppConfig.getStringOrDefault("general_label_points_short", "pt"));

        //initial view
        initialFirst = (TextView) rootView.findViewById(R.id.tv_profile_initial1);
        initialSecond = (TextView) rootView.findViewById(R.id.tv_profile_initial2);
        initialThird = (TextView) rootView.findViewById(R.id.tv_profile_initial3);
        initialFirst.setOnClickListener(this);
        initialSecond.setOnClickListener(this);
        initialThird.setOnClickListener(this);


        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        //listview refresh listener
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.view_swipe_refresh);
        // Pulls go to onRefresh, which loads with firstTime false.
        swipeRefresh.setOnRefreshListener(this);
        ViewStyler.applyStyle((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //cancel the task
        if (loadTask != null) {
            // Only a running task is cancelled and released; otherwise the field keeps its
            // reference.
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    private void openAttendeeDetails(Record record) {
        // Details are refused only when the user is logged out and the login mode is
        // "loginenabled"; any other mode allows viewing without login. The entry's RegistrantId
        // becomes the "id" extra for the detail screen.
        if (!UserSession.isLoggedIn(getContext()) && UserSession.getLoginMode(getContext()).equals("loginenabled")) {
            AppConfig2.Logger.log("TC: Leaderboard", "No permission for details");
        } else {
            Intent details = new Intent();
            details.putExtra("id", record.values.get("RegistrantId"));
            Navigator.navigate(getActivity(), details, Navigator.DETAIL, AppConfig.getRawString("attendee_title_detail"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is still called for every item, including the info item.
        if (item.getItemId() == infoMenuId) {
            showInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showInfo() {
        Intent intent = new Intent();
        Navigator.open(getActivity(), intent, Navigator.INFO, AppConfig.getRawString("aroundme_label_info"), Navigator.Target.Activity, true);
    }

    @Override
    public void onRefresh() {
        // firstTime false makes requestPage step back 25 positions from the first list row and use
        // the swipe spinner as indicator.
        loadData(false);
    }

    /**
     * Reads rows straight from the fragment's records, skipping the three podium entries, so
     * adapter position p shows record p + 3.
     */
    private static class LeaderboardAdapter extends RecyclerView.Adapter<RowViewHolder> {

        private WeakReference<LeaderboardFragment> fragmentRef;
        private int textColor;

        private LeaderboardAdapter(LeaderboardFragment fragment, int textColor) {
            fragmentRef = new WeakReference<>(fragment);
            this.textColor = textColor;
        }

        @Override
        public int getItemCount() {
            // Count is the record count minus the podium: 28 records give 25 rows. It is 0 when
            // the fragment is gone or nothing has loaded yet.
            return fragmentRef.get() != null && fragmentRef.get().getRecords() != null ? fragmentRef.get().getRecords().size() - 3 : 0;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_leader_board_list_item, parent, false);
            return new RowViewHolder(view, textColor);
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            if (fragmentRef.get() == null) {
                return;
            }
            // Offset by 3 to skip the podium entries, matching getItemCount.
            Record item = fragmentRef.get().getRecords().get(position + 3);
            RowViewHolder.getRankView(holder).setText(item.values.get("Position"));
            RowViewHolder.getPointsView(holder).setText(item.values.get("Points"));
            String firstName = item.values.get("FirstName");
            String lastname = item.values.get("Name");
            StringBuilder fullName = new StringBuilder();
            if (!StringUtils.isEmpty(firstName))
                fullName.append(firstName).append(" ");
            if (!StringUtils.isEmpty(lastname))
                fullName.append(lastname);
            RowViewHolder.getNameView(holder).setText(fullName.toString());

            String imageTags = item.values.get("ImageUrl");
            // A literal "null" string in the data is treated like a missing image and falls back
            // to initials.
            if (imageTags == null || imageTags.isEmpty() || "null".equals(imageTags)) {
                RowViewHolder.getPhotoView(holder).setVisibility(View.GONE);
                RowViewHolder.getInitialView(holder).setVisibility(View.VISIBLE);
                RowViewHolder.getInitialView(holder).setText(StringUtils.getInitials(firstName, lastname));
            } else {
                RowViewHolder.getPhotoView(holder).setVisibility(View.VISIBLE);
                RowViewHolder.getInitialView(holder).setVisibility(View.GONE);
                ImageLoader.load(RowViewHolder.getPhotoView(holder), item.values.get("ImageUrl"));
            }
            //check for current logged In user
            if (!StringUtils.isEmpty(fragmentRef.get().getCurrentUserId()) && item.values.get("RegistrantId").equals(fragmentRef.get().getCurrentUserId())) {
                holder.itemView.setBackgroundColor(AppConfig.getIntValue("premiumCellBgColor"));
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
            // The click listener and a fresh tag are set on every bind, so a recycled row opens
            // the entry it now shows.
            holder.itemView.setOnClickListener(fragmentRef.get());
            holder.itemView.setTag(item);

            // The spoken description uses the row's own Position value as the rank, whereas the
            // podium passes fixed ranks 1 to 3.
            String description = String.format(AppConfig.getRawString("leaderboard_label_user_info_android"), fullName.toString(), item.values.get("Position"), item.values.get("Points"));
            holder.itemView.setContentDescription(description);
        }
    }

    /**
     * Caches the row's views; the static accessors let the outer adapter read the private fields.
     */
    private static class RowViewHolder extends RecyclerView.ViewHolder {
        private TextView rankView;
        private TextView pointsView;
        private TextView nameView;

        private RoundedImageView photoView;
        private TextView initialView;

        private RowViewHolder(View itemView, int textColor) {
            super(itemView);
            rankView = itemView.findViewById(R.id.tv_rank);
            pointsView = itemView.findViewById(R.id.tv_points);
            nameView = itemView.findViewById(R.id.tv_name);
            initialView = itemView.findViewById(R.id.tv_profile_initial);
            photoView = itemView.findViewById(R.id.iv_profile_picture);
            photoView.setIconType(1);
            ViewStyler.applyStyle((ViewGroup) itemView);
            // Text colors are applied after the shared style, so the configured color is the one
            // that remains.
            rankView.setTextColor(textColor);
            pointsView.setTextColor(textColor);
            nameView.setTextColor(textColor);
            initialView.setTextColor(textColor);
        }

        public static TextView getInitialView(RowViewHolder holder) {
            return holder.initialView;
        }

        public static RoundedImageView getPhotoView(RowViewHolder holder) {
            return holder.photoView;
        }

        public static TextView getPointsView(RowViewHolder holder) {
            return holder.pointsView;
        }

        public static TextView getRankView(RowViewHolder holder) {
            return holder.rankView;
        }

        public static TextView getNameView(RowViewHolder holder) {
            return holder.nameView;
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a Record react: podium photos and initials once bound, and list
        // rows.
        if (v.getTag() instanceof Record) {
            openAttendeeDetails((Record) v.getTag());
        }
    }

    /**
     * Picks the offset for the next fetch from a stored record's Position. For load-more
     * (firstTime true) it is the last record's Position, so 30 records ending at Position 30 give
     * 30. For a pull it starts from records.get(3), the first list row, and steps back 25, clamped
     * at 0: Position 4 gives 0 and Position 54 gives 29. With three or fewer records the last
     * record is used either way, and with none the offset stays 0.
     */
    private synchronized void requestPage(boolean firstTime) {
        int offset = 0;
        if (records != null && !records.isEmpty()) {
            int size = records.size();
            // the record whose position decides the next offset
            Record lastItem =
                    (size == 1) ?
                            records.get(0) : (size <= 3 ?
                            records.get(size - 1) : (firstTime ?
                            records.get(size - 1) : records.get(3)));
            // A missing or non-numeric Position aborts the request; for a pull the spinner is
            // stopped so it does not hang.
            try {
                offset = Integer.valueOf(lastItem.values.get("Position"));
            } catch (NumberFormatException e) {
                if (!firstTime) {
                    swipeRefresh.setRefreshing(false);
                }
                return;
            }
            if (!firstTime) {
                offset -= 25;
                if (offset < 0) {
                    offset = 0;
                }
            }
        }
        AppConfig2.Logger.log("TC : Leaderboard", "Offsets : " + currentOffset + " : " + offset);
        //check if offset is the as previous loading offset then skip it
        if (currentOffset == offset) {
            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    AppConfig2.Logger.log("TC : Leaderboard", "Already loading data so skip");
                    return;
                }
            }
        }
        // Recorded before starting so the next call can spot a repeat.
        currentOffset = offset;
        startLoad(offset, firstTime);
    }

    /**
     * These accessors serve LoadTask and LeaderboardAdapter, which hold the fragment only weakly
     * and reach its state through them.
     */
    public List<Record> getRecords() {
        return records;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }
}
