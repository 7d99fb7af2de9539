/*
 * Shows a searchable list of the current event's registrants, lets each one be checked in or out
 * from the list, and keeps three counters for checked-in, currently-in and checked-out totals.
 * bindViews styles the counters and hides the checkout parts when the event's checkinsettings row
 * disables checkout. The search action either filters rows read from the local registrant table or
 * runs a ServerRequest and then reloads from tmp_registrant. Each list row carries a
 * CheckInOperation tag; a button tap hands it to startCheckInOutTask or
 * startCheckInOutTaskWithMessage. handleOperation fills in a missing scancode and calls checkIn or
 * checkOut, and onOperationResult reads the row's result key to flash a status, show an error or
 * open the detail screen. Counts come from CheckinManager when the view is created, when a
 * package-scoped count broadcast arrives and after a successful operation.
 */
package app.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TextSink;
import app.checkin2.CheckinCountTask;
import app.checkin2.CheckinManager;
import app.db.EventDatabase;
import app.locale.AppConfig;
import app.network.ServerRequest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.AgendaItem;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.EventContext;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CheckInSearchFragment extends CheckInHandler{

    /**
     * Only the value "scanwithdetailpages" changes behaviour (a detail screen opens after each
     * result); onCreate may overwrite this default with null, which every comparison below
     * tolerates because the literal is on the left of equals.
     */
    private String checkInType = "fastscan";
    private TextView totalCountView;
    private TextView inCountView;
    private TextView outCountView;
    private View emptyView;
    private TextView emptyTitle;
    private TextView emptyDescription;
    private View errorView;

    protected SearchView searchView;
    protected String parentType;
    protected String parentId;

    /**
     * Read from the arguments in onCreate; when true the counter strip is shown and the search
     * action view is expanded as soon as the menu is built.
     */
    private boolean openSearchOnStart;
    /**
     * Set in bindViews from the event's checkinsettings row and read by RegistrantAdapter while
     * binding, so bindViews must run before any row is bound.
     */
    private boolean checkoutDisabled = false;

    private AgendaItem pendingRow;
    protected RecyclerView recyclerView;
    protected RegistrantAdapter adapter;

    protected View rootView;
    protected MenuItem searchMenuItem;

    /**
     * When true, onCreateOptionsMenu adds the sync action with id 777.
     */
    protected boolean showSyncAction = true;
    /**
     * Consulted only by filterRegistrants when the query is empty, to choose which list becomes
     * visible.
     */
    protected boolean showAllRegistrants = true;

    private int pendingPosition = -1;

    /**
     * Counterpart of showEmptyState; exactly one of the empty message and the list is visible
     * after either call.
     */
    private void showList(){
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onCreateView, so every view field used by the other methods is assigned here and
     * is null before the view exists.
     */
    private void bindViews(View view){

        recyclerView = view.findViewById(R.id.recycle_view_search_registrant);
        LinearLayoutManager manager = new LinearLayoutManager(H());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration recyclerViewDecoration = new DividerItemDecoration(recyclerView.getContext(), manager.p1());
        // Each divider is a 2 by 2 filled rectangle in the configured cellSeparator colour.
        GradientDrawable dashDrawable = new GradientDrawable();
        dashDrawable.setSize(2, 2);
        dashDrawable.setShape(GradientDrawable.RECTANGLE);
        dashDrawable.setColor(AppConfig.getIntValue("cellSeparator"));
        recyclerViewDecoration.setDrawable(dashDrawable);
        recyclerView.skjfnskeroirteq(recyclerViewDecoration);

        emptyView = view.findViewById(R.id.ll_msg_view);
        ImageView emptyImage = emptyView.findViewById(R.id.iv_message);

        // The message views start out as a search prompt; showEmptyState later swaps the text and
        // image for the no-result message.
        String empty = AppConfig.getRawString("general_label_image");
        emptyImage.setContentDescription(empty);

        emptyTitle = emptyView.findViewById(R.id.tv_msg_title);
        emptyDescription = emptyView.findViewById(R.id.tv_msg_desc);
        String title = AppConfig.getRawString("checkin_action_search");
        emptyTitle.setText(title);
        String description = AppConfig.getRawString("checkin_label_search_for_attendees");
        emptyDescription.setText(description);

        totalCountView = view.findViewById(R.id.checkins_total);
        inCountView = view.findViewById(R.id.checkins_in);
        outCountView = view.findViewById(R.id.checkins_out);

        errorView = view.findViewById(R.id.view_error);

        // The counter strip is visible only when the fragment was opened with the open-search
        // flag.
        if (openSearchOnStart) {
            view.findViewById(R.id.checkins_counter_wrapper).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.checkins_counter_wrapper).setVisibility(View.GONE);
        }

        view.findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(AppConfig.getIntValue("actionbarBackgroundColor"));
        view.findViewById(R.id.checkins_counter_border_1).setBackgroundColor(AppConfig.getIntValue("actionbarContentColor"));
        view.findViewById(R.id.checkins_counter_border_2).setBackgroundColor(AppConfig.getIntValue("actionbarContentColor"));

        ((TextView)view.findViewById(R.id.checkins_in_lbl)).setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        ((TextView)view.findViewById(R.id.checkins_total_lbl)).setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        ((TextView)view.findViewById(R.id.checkins_out_lbl)).setTextColor(AppConfig.getIntValue("actionbarContentColor"));


        inCountView.setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        totalCountView.setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        outCountView.setTextColor(AppConfig.getIntValue("actionbarContentColor"));

        ((TextView)view.findViewById(R.id.checkins_total_lbl)).setText(AppConfig.getRawString("checkin_label_checked_in"));
        ((TextView)view.findViewById(R.id.checkins_in_lbl)).setText(AppConfig.getRawString("checkin_label_currently_in"));
        ((TextView)view.findViewById(R.id.checkins_out_lbl)).setText(AppConfig.getRawString("checkin_label_checked_out"));

        // Each counter opens CheckInListFragment with a list mode: 0 for checked in, 1 for
        // currently in, 2 for checked out, always scoped by parentType and parentId.
        view.findViewById(R.id.checkins_total_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = AppConfig.getRawString("checkin_label_checked_in");
                Intent registrantIntent = CheckInListFragment.createIntent(0, parentType, parentId);
                Navigator.openFragment(H(), registrantIntent, CheckInListFragment.class, title);
            }
        });
        // The settings row is read for the current event id; the lookup must return a row, since
        // getOrDefault is called on it without a null check.
        AgendaItem checkInSettings = EventDatabase.queryFirstRowWithArg("checkinsettings", "eventid", EventContext.getInstance().getEventId() );
        View lastLine = view.findViewById(R.id.checkins_out_ll);
        View lastVerticalLine1 = view.findViewById(R.id.checkins_counter_border_2);
        View cicoSession = view.findViewById(R.id.checkins_in_ll);
        View verticalLine = view.findViewById(R.id.checkins_counter_border_1);
        // Only the exact string "1" disables checkout; a missing key falls back to "0", so
        // checkout stays enabled.
        checkoutDisabled = checkInSettings.getOrDefault("disablecheckout", "0").equals("1");
        // With checkout disabled both the checked-out and the currently-in counters and their two
        // border lines are hidden, leaving the total counter alone, and neither hidden counter
        // gets a click listener.
        if (checkoutDisabled) {
            lastLine.setVisibility(View.GONE);
            lastVerticalLine1.setVisibility(View.GONE);
            cicoSession.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        } else {
            lastLine.setVisibility(View.VISIBLE);
            lastVerticalLine1.setVisibility(View.VISIBLE);
            lastLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = AppConfig.getRawString("checkin_label_checked_out");
                    Intent registrantIntent = CheckInListFragment.createIntent(2, parentType, parentId);
                    Navigator.openFragment(H(), registrantIntent, CheckInListFragment.class, title);
                }
            });
            cicoSession.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.VISIBLE);
            cicoSession.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = AppConfig.getRawString("checkin_label_currently_in");
                    Intent registrantIntent = CheckInListFragment.createIntent(1, parentType, parentId);
                    Navigator.openFragment(H(), registrantIntent, CheckInListFragment.class, title);
                }
            });
        }

    }

  /**
   * Flashes an amber status label and the filled icon, then resets icon and label after 1500 ms;
   * the button stays disabled until the row is bound again, when onBindViewHolder enables it.
   */
  private void markAlreadyCheckedIn(final RegistrantHolder holder) {
        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setTextColor(Color.parseColor("#F5A623"));
        holder.statusView.setText(AppConfig.getRawString("checkin_label_already_checked_in").toUpperCase());
        holder.getCheckInButton().setImageResource(R.drawable.ic_fill_already_checkin);
        holder.getCheckInButton().setEnabled(false);

        // The delayed reset captures this holder, so if the holder has been recycled for another
        // registrant by then, the reset applies to that row.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.getCheckInButton().setImageResource(R.drawable.ic_checkin);
                holder.statusView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Unlike the other three markers, this one changes neither button and posts no reset, so the
     * label stays until the row is rebound.
     */
    private void markAlreadyCheckedOut(RegistrantHolder holder) {
        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setTextColor(Color.parseColor("#F5A623"));
        holder.statusView.setText(AppConfig.getRawString("ALREADY_CHECKED_OUT"));
    }

    /**
     * Called after each result that counts as done; in any other check-in type it only logs, so
     * the user stays on the list.
     */
    private void openDetailIfDetailMode(AgendaItem row, int position) {
        if ("scanwithdetailpages".equals(checkInType)) {
            openDetailScreen(row, position, false);

        } else {
            AppConfig2.Logger.log("CheckIn Search", "Skipping checkIn Type as its not with detail");
        }
    }

    /**
     * Same flash as markAlreadyCheckedIn but in green with the checked-in label; the button
     * remains disabled until the next bind.
     */
    private void markCheckedIn(RegistrantHolder holder) {
        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setTextColor(Color.parseColor("#7ED321"));
        holder.statusView.setText(AppConfig.getRawString("checkin_label_checked_in").toUpperCase());
        holder.getCheckInButton().setImageResource(R.drawable.ic_fill_checkin);
        holder.getCheckInButton().setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.getCheckInButton().setImageResource( R.drawable.ic_checkin);
                holder.statusView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Works on the checkout button rather than the check-in button, in red, and resets the icon
     * and label after 1500 ms.
     */
    private void markCheckedOut(RegistrantHolder holder) {
        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setTextColor(Color.parseColor("#EC1C19"));
        holder.statusView.setText(AppConfig.getRawString("checkin_label_checked_out").toUpperCase());
        holder.getCheckOutButton().setImageResource(R.drawable.ic_fill_checkout);
        holder.getCheckOutButton().setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.getCheckOutButton().setImageResource(R.drawable.ic_checkout);
                holder.statusView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Maps a RESULT_FAILED error text to one of three labels, accepting either the server's
     * English text or the already localised label. The error must be non-null, because the second
     * comparison calls equals on it. For example "Invalid registrant" shows the invalid-code
     * label, "permission denied! session is restricted for this registrant." matches
     * case-insensitively and shows access denied, and "" falls through to the general message.
     */
    private void showCheckInError(String error) {
        String generalMessage = AppConfig.getRawString("general_alert_message_something_wrong");
        String message = AppConfig.getRawString("checkin_label_access_denied");
        String invalidRegistrant = AppConfig.getRawString("checkin_label_invalid_code");
        if ("Invalid registrant".equals(error) || error.equals(invalidRegistrant)) {
            showErrorMessage(invalidRegistrant);
        } else if(error.equalsIgnoreCase("Permission denied! Session is restricted for this registrant.") || error.equals(message)) {
            showErrorMessage(message);
        } else {
            showErrorMessage(generalMessage);
        }
    }

    /**
     * Starts a CheckinCountTask for this context; used by the sync action and after each completed
     * operation.
     */
    private void refreshData() {
        new CheckinCountTask(getContext()).execute();
    }

    /**
     * Holds two lists: allRows, everything loaded, and visibleRows, the rows currently shown.
     * filterRegistrants replaces visibleRows directly and then notifies, so the row count and the
     * rows bound always come from visibleRows.
     */
    public static class RegistrantAdapter extends RecyclerView.Adapter<RegistrantAdapter.RegistrantHolder>
            implements View.OnClickListener {

        /**
         * Weak so the adapter does not hold the fragment alive; binding and clicks become no-ops
         * once the fragment has been collected.
         */
        private WeakReference<CheckInSearchFragment> fragmentRef;
        private List<AgendaItem> allRows;
        private List<AgendaItem> visibleRows;

        /**
         * Read once per adapter instance and prefixed to the registrant name in the buttons'
         * content descriptions, for example "Check in Jane Doe" if the configured label is "Check
         * in".
         */
        private String checkInLabel = AppConfig.getRawString("checkin_action_check_in");
        private String checkOutLabel = AppConfig.getRawString("checkin_action_check_out");
        private String photoDescription = AppConfig.getRawString("general_label_image");

        /**
         * Both lists start as the same list object, so every registrant is shown until a filter
         * runs.
         */
        public RegistrantAdapter(List<AgendaItem> registrants, CheckInSearchFragment fragment) {
            allRows = registrants;
            visibleRows = registrants;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public RegistrantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_checkin_registrant_search_item, parent, false);
            RegistrantHolder viewHolder = new RegistrantHolder(layoutView);
            return viewHolder;
        }

        /**
         * Rebuilds the whole row each time, because holders are recycled and may still show
         * another registrant's photo, company, status or disabled buttons.
         */
        @Override
        public void onBindViewHolder(RegistrantHolder holder, final int position) {

            if (fragmentRef.get() == null) return;

            AgendaItem row = visibleRows.get(position);
            // A single operation object becomes the tag of the check-in button, the checkout
            // button and the detail area, so a tap on either button records its operation type on
            // that shared object.
            CheckInOperation operation = new CheckInOperation(row, holder, position);

            // The name column already combines first name and name, so splitting on spaces
            // recovers the parts for the initials. " Smith" (no first name) splits into "" and
            // "Smith", giving firstName "" and lastName "Smith"; a single token such as "Smith"
            // leaves firstName "" and lastName the whole string; only the first two tokens are
            // ever used.
            String nameData = row.get("name");
            String[] split = nameData.split(" ");
            String firstName ="";
            String lastName = nameData;
            if (split != null && 2 <=split.length) {
                firstName = split[0];
                lastName = split[1];
            }
            // With no image URL the initials badge replaces the photo; otherwise the photo loads
            // with icon_bravano as the placeholder.
            String imageURL = row.get("imageurl");
            if (StringUtils.isEmpty(imageURL)) {
                holder.photoView.setVisibility(View.GONE);
                holder.initialsView.setVisibility(View.VISIBLE);
                String initials = StringUtils.getInitials(firstName, lastName);
                holder.initialsView.setText(initials);
            }else {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.initialsView.setVisibility(View.GONE);
                ImageLoader.load(holder.photoView, imageURL, R.drawable.icon_bravano);
                holder.photoView.setContentDescription(photoDescription);
            }
            holder.nameView.setText(nameData);
            // The company line is hidden when the row has no company key, so recycled holders do
            // not keep an older registrant's company.
            if (visibleRows.get(position).has("company")) {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(visibleRows.get(position).get("company"));
            }else {
                holder.companyView.setVisibility(View.GONE);
            }

            /* Set checkin button*/
            holder.checkInButton.setImageResource(R.drawable.ic_checkin);
            // The icon is reset and the button re-enabled on every bind, which undoes the disabled
            // state left by an earlier status flash.
            holder.checkInButton.setTag(operation);
            holder.checkInButton.setOnClickListener(this);
            holder.checkInButton.setEnabled(true);
            holder.checkInButton.setContentDescription(checkInLabel + " " + nameData);

            // Follows the fragment flag set in bindViews; with checkout disabled the checkout
            // button is hidden and gets neither tag nor listener.
            if (fragmentRef.get().checkoutDisabled) {
                holder.checkOutButton.setVisibility(View.GONE);
            } else {
                /* Set checkout button	*/
                holder.checkOutButton.setVisibility(View.VISIBLE);
                holder.checkOutButton.setEnabled(true);
                holder.checkOutButton.setImageResource(R.drawable.ic_checkout);
                holder.checkOutButton.setTag(operation);
                holder.checkOutButton.setOnClickListener(this);
                holder.checkOutButton.setContentDescription(checkOutLabel + " " + nameData);
            }
            // Tapping the name area opens the detail screen as a profile click, which never
            // forwards the row's result.
            holder.itemView.findViewById(R.id.ll_detail).setTag(operation);
            holder.itemView.findViewById(R.id.ll_detail).setOnClickListener(this);
            holder.forwardIcon.setVisibility(View.VISIBLE);

            // The bound row is the same object that the operation carries, so once an operation
            // has put a result key on it, every later bind of that row replays the matching status
            // flash; a missing key means no status.
            switch (row.getOrDefault( "result", "RESULT_FAILED")){
                case "RESULT_ALREADY_CHECK_IN":
                    fragmentRef.get().markAlreadyCheckedIn(holder);
                    break;
                case "RESULT_ALREADY_CHECK_OUT":
                    fragmentRef.get().markAlreadyCheckedOut(holder);
                    break;
                case "RESULT_CHECK_IN_SUCCESS":
                    fragmentRef.get().markCheckedIn(holder);
                    break;
                case "RESULT_CHECK_OUT_SUCCESS":
                    fragmentRef.get().markCheckedOut(holder);
                    break;
                default:
                    holder.statusView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return visibleRows.size();
        }

        @Override
        public void onClick(View v) {

            // The operation tag is set on all three clickable views in onBindViewHolder, so the
            // cast below holds for every view that uses this listener.
            if (fragmentRef.get() == null) return;

            // Check-in and checkout set the operation type on the shared tag before starting their
            // task, so the type seen later is always that of the last tap.
            CheckInOperation operation = (CheckInOperation) v.getTag();
            int viewId = v.getId();
            switch (viewId) {

                case R.id.iv_check_in:
                    operation.setOperation("OPERATION_CHECK_IN");
                    fragmentRef.get().startCheckInOutTask(operation);
                    break;
                case R.id.iv_check_out:
                    operation.setOperation("OPERATION_CHECK_OUT");
                    fragmentRef.get().startCheckInOutTaskWithMessage(operation);
                    break;
                // No operation type is set here; the detail screen is opened directly.
                case R.id.ll_detail:
                    fragmentRef.get().openDetailScreen(operation.getRow(), operation.getPosition(), true);

            }
        }

        /**
         * Looks up the row views once per holder and applies the shared text style to the name and
         * company lines.
         */
        class RegistrantHolder extends RecyclerView.ViewHolder{

            private TextView initialsView;
            private ImageView photoView;
            private TextView nameView;
            private TextView companyView;
            private TextView statusView;
            private ImageView checkInButton;
            private ImageView checkOutButton;
            private ImageView forwardIcon;

            public RegistrantHolder(View view) {
                super(view);
                initialsView = view.findViewById(R.id.tv_profile_initial);
                photoView = (ImageView) view.findViewById(R.id.rounded_image_registrant_item);
                nameView = (TextView) view.findViewById(R.id.tv_registrant_name);
                companyView = (TextView) view.findViewById(R.id.tv_registrant_company_name);
                statusView = (TextView) view.findViewById(R.id.tv_registrant_checkin_status);
                checkInButton = (ImageView) view.findViewById(R.id.iv_check_in);
                checkOutButton = (ImageView) view.findViewById(R.id.iv_check_out);
                forwardIcon= (ImageView) view.findViewById(R.id.iv_forward);

                DrawableUtils.applyTextStyle(nameView);
                DrawableUtils.applyTextStyle(companyView);
            }

            public ImageView getCheckOutButton() {
                return checkOutButton;
            }

            public ImageView getCheckInButton() {
                return checkInButton;
            }

            public TextView getStatusView() {
                return statusView;
            }
        }
    }

    /**
     * Carries one list row through a check-in or checkout: the row data, its adapter position and
     * the operation type chosen by the tap. getRow returns the list's own row object, so values
     * put on it change the listed row as well.
     */
    private static class CheckInOperation {

        private String operation;
        private AgendaItem row;
        private int position;
        /**
         * Assigned in the constructor; no method of this class reads it.
         */
        private RegistrantAdapter.RegistrantHolder holder;

        public CheckInOperation(AgendaItem row, RegistrantAdapter.RegistrantHolder holder, int position) {
            this.row = row;
            this.holder = holder;
            this.position = position;
        }

        public String getOperation() {
            return operation;
        }

        public int getPosition() {
            return position;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public AgendaItem getRow() {
            return row;
        }
    }

    /**
     * Builds a CheckinManager for the current parent type and id and writes its three counts into
     * the counter views. For counts 12, 9 and 3 the views read "12" total, "9" currently in and
     * "3" checked out; each int is turned into text by concatenation with "".
     */
    private void refreshCounts() {
        CheckinManager checkinManager = new CheckinManager(H(), parentType, parentId);
        int checkinCount = checkinManager.getCheckinCount();
        int checkoutCount = checkinManager.getCheckoutCount();
        int checkedInCount = checkinManager.getCheckedInCount();

        totalCountView.setText(checkinCount + "");
        inCountView.setText(checkedInCount + "");
        outCountView.setText(checkoutCount + "");
    }

    /**
     * The error view is focused and made clickable each time; its text is replaced, so only the
     * latest error is shown.
     */
    private void showErrorMessage(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        TextView errorMessageView = (TextView) errorView.findViewById(R.id.error_msg);
        errorMessageView.setText(errorMessage);
        errorView.requestFocus();
        errorView.setClickable(true);
    }

    /**
     * Swaps the initial search prompt for the no-result title, description and image, and hides
     * the list.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyTitle.setText(AppConfig.getRawString("empty_label_oops"));
        emptyDescription.setText(AppConfig.getRawString("empty_label_nothing_found"));
        ImageView emptyImage = emptyView.findViewById(R.id.iv_message);
        emptyImage.setImageResource(R.drawable.ic_search_no_result);
    }

    /**
     * Builds the SQL that loadRegistrants runs. The name column is firstname, a space, then name,
     * with each null turned into an empty string, and rows marked deleted are left out; for
     * firstname "Jane" and name "Doe" the column reads "Jane Doe". Rows are ordered by first name,
     * then name.
     */
    protected String buildRegistrantQuery() {

        String registrantTableName ;
        // Reads the registrant table when the event has one; otherwise tmp_registrant, the table
        // read after a server search.
        registrantTableName = DbHelper.TableChecker.hasRegistrantTable(getContext(), EventContext.getInstance().getEventId()) ? "registrant": "tmp_registrant";
        return String.format("SELECT id, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS name," +
                        "company, imageurl, scancode FROM %1$s" +
                        " WHERE eventid == '%2$s' AND (isdeleted = 0 OR isdeleted IS NULL) ORDER BY firstname, name;",
                registrantTableName, EventContext.getInstance().getEventId());
    }


    /**
     * Stores the row and position, then opens the check-in detail screen with the registrant id,
     * the parent scope and the row's error. The row's result is added only in detail mode and only
     * when the screen was not opened by a profile tap.
     */
    private void openDetailScreen(AgendaItem row, int position, boolean isProfileClick) {
        pendingRow = row;
        pendingPosition = position;
        Intent intent = new Intent();
        if (!("scanwithdetailpages".equals(checkInType)) || isProfileClick) {

        }else {
            intent.putExtra("result", row.get("result") );
        }

        intent.putExtra("id", row.get( "id") );
        intent.putExtra("parenttype", parentType);
        intent.putExtra("parentid", parentId);
        intent.putExtra("error", row.get("error") );

        Navigator.openScreen(H(), intent, Navigator.CHECKIN_DETAIL, AppConfig.getRawString("checkin_title_detail"));

    }

    /**
     * Refreshes the counters on each broadcast it gets; onViewCreated registers it and onDestroy
     * unregisters it.
     */
    private BroadcastReceiver countUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCounts();
        }
    };

    /**
     * Replaces the adapter with a new one holding every row of the query, so any earlier filter is
     * dropped. Callers that want a filtered view must call filterRegistrants afterwards, as the
     * local search path does.
     */
    private void loadRegistrants() {
        String allRegistrantsQuery = buildRegistrantQuery();
        List<AgendaItem> allRegistrants = EventDatabase.rawQueryAll(allRegistrantsQuery);
        recyclerView.setAdapter(null);
        adapter = new RegistrantAdapter(allRegistrants,this);
        recyclerView.setAdapter(adapter);
        // A null or empty result shows the no-result state instead of the list.
        if (allRegistrants == null || allRegistrants.isEmpty()) {
            showEmptyState();
        } else {
            showList();
        }
    }

    /**
     * Matches the query against each loaded row with case and spaces ignored, and accepts a row
     * when its company, first name plus name, or name plus first name contains it. For query
     * "Smith Jo" the text "smithjo" matches a row with firstname "John" and name "Smith", because
     * "smithjohn" contains it.
     */
    protected synchronized void filterRegistrants(String query) {
        query = query.toLowerCase().replace(" ", "");
        List<AgendaItem> rows = new ArrayList<>();
        // Without an adapter, that is before the first load, the call does nothing and no empty or
        // list state changes.
        if (adapter == null || adapter.allRows == null) return;
        boolean isQueryEmpty = query.equals("");
        if (isQueryEmpty) {
            if (showAllRegistrants){
                adapter.visibleRows = rows;
            }else {
                adapter.visibleRows = adapter.allRows;
            }
            if (adapter.visibleRows.size() == 0) showEmptyState();
            else showList();
        } else {
            // Rows that are not AgendaItem instances are skipped and never shown.
            for (Object item : adapter.allRows) {
                if (item instanceof AgendaItem) {
                    AgendaItem row = (AgendaItem) item;
                    String firstName = row.getOrDefault("firstname", "").toLowerCase().replace(" ", "");
                    String lastName = row.getOrDefault("name", "").toLowerCase().replace(" ", "");
                    String company = row.getOrDefault("company", "").toLowerCase().replace(" ", "");
                    String fullName = firstName + lastName;
                    String reverseFullName = lastName + firstName;
                    if (company.contains(query) || fullName.contains(query) || reverseFullName.contains(query)) {
                        rows.add(row);
                    }
                }
            }
            adapter.visibleRows = rows;
            if (rows.size() == 0)
                showEmptyState();
            else
                showList();
        }
        // Both branches replace visibleRows, so a full data-set notification is sent rather than
        // per-item updates.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoResult(String s, Object o) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.track(this, Analytics.createEvent("93", "list", null) );
    }

    /**
     * When M() is non-null the parent scope, the check-in type and the open-search flag are read
     * from it; otherwise checkInType stays "fastscan" and openSearchOnStart stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Z1(true);
        if (M() != null) {
            parentType = M().getString("parenttype");
            parentId = M().getString("parentid");
            checkInType  = M().getString("checkInType");
            openSearchOnStart = M().getBoolean("intent_extra_open_search", false);
        }
    }

    /**
     * Adds the search action, tinted with the navigation colour, and keeps a reference to its
     * SearchView, which the query listener set at the end of this method needs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setTitle(AppConfig.getRawString("general_label_search"));
        Drawable icon = searchMenuItem.getIcon();
        searchMenuItem.setIcon(DrawableUtils.tint(icon, AppConfig.getIntValue("navigationColor")));
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchMenuItem.setVisible(true);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        if (openSearchOnStart) {
            searchMenuItem.expandActionView();
        }
        // The sync action always has id 777, which onOptionsItemSelected matches; only its icon
        // differs, showing the unsynced icon when any checkins row has synced equal to "0".
        if (showSyncAction) {

            int count = EventDatabase.countRowsFiltered("checkins", "synced", "0");
            if (count > 0) {
                MenuItem syncAction = menu.add(0, 777, 0, AppConfig.getRawString("general_action_refresh_data"));
                syncAction.setIcon(R.drawable.navbar_sync_unsynceditems);
                syncAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                final MenuItem syncAction = menu.add(0, 777, 0, AppConfig.getRawString("general_action_refresh_data"));
                syncAction.setIcon(R.drawable.navbar_sync);
                syncAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        }
        // The listener is set on the SearchView obtained above; both callbacks return true.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean skjfnskeroirteq(String text) {
                // Only empty text resets the filter here; non-empty text is not filtered until the
                // other callback runs.
                if (StringUtils.isEmpty(text)) {
                    filterRegistrants("");
                }
                return true;

            }

            // Hides the keyboard, then searches either locally or on the server depending on
            // whether the event has a registrant table.
            @Override
            public boolean svvbndkjvnslavs(String s) {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                // With a local table the full list is reloaded first, because loadRegistrants
                // discards any filter, and then narrowed by the search text.
                boolean hasRegistrants = DbHelper.TableChecker.hasRegistrantTable(getContext(), EventContext.getInstance().getEventId());
                if (hasRegistrants) {
                    loadRegistrants();
                    filterRegistrants(s);

                }else {
                    // The request asks the registrant/checkinsearch endpoint for three extra
                    // fields and receives the search text through execute.
                    List<BasicNameValuePair> options = new ArrayList<>();
                    options.add(new BasicNameValuePair("fields[0]", "registrantmetavalue"));
                    options.add(new BasicNameValuePair("fields[1]", "registrantcategory"));
                    options.add(new BasicNameValuePair("fields[2]", "registranteseatingdata"));
                    ServerRequest request = new ServerRequest(new TextSink(){
                        // The loading dialog inherited from the base class may be null; every
                        // callback checks that and its showing state before showing or dismissing
                        // it.
                        @Override
                        public void onReset() {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }

                        @Override
                        public void onFlush() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // After the request completes the list is reloaded through
                            // buildRegistrantQuery, which reads tmp_registrant while no registrant
                            // table exists, and every row is shown without a local filter.
                            loadRegistrants();

                        }

                        // This callback only closes the dialog; the list is neither reloaded nor
                        // changed.
                        @Override
                        public void onReplace(String replacement) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }, H(),"registrant/checkinsearch", options);
                    request.execute(s);
                }
                return true;
            }
        });
    }


    /**
     * The root view is kept in rootView because the search callback hides the keyboard from its
     * window token.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_checkin_search, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Unregisters the count receiver only when a context is still attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();

        if (context != null) {
            context.unregisterReceiver(countUpdateReceiver);
        }
    }

    /**
     * The data must be a CheckInOperation. If the row has no scancode, one is looked up in the
     * registrant table by the row id and copied onto the row; when that lookup also has none, null
     * is returned without checking in or out.
     */
    @Override
    public Object handleOperation(String tag, Object data) {
        CheckInOperation operation = (CheckInOperation) data;
        if (!operation.getRow().has( "scancode")) {
            AgendaItem registrant = EventDatabase.queryFirstRowWithArg("registrant", "id", operation.getRow().get("id"));
            if (!registrant.has("scancode")) {
                return null;
            } else {
                operation.getRow().put("scancode", registrant.get("scancode"));
            }
        }
        // Dispatches on the type set by the adapter's click handler; any other value, including
        // null from an operation never tapped, would not pass this switch cleanly, and unknown
        // strings return null.
        String operationType = operation.getOperation();
        switch (operationType) {

            case "OPERATION_CHECK_IN":
                checkIn(parentType, parentId, operation.getRow());
                break;
            case "OPERATION_CHECK_OUT":
                checkOut(parentType, parentId, operation.getRow());
                break;
            default:
                return null;
        }
        return operation;
    }

    /* Start Menu Options*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item with id 777 starts the count task; every item is then still passed to the base
        // implementation.
        if (item.getItemId() == 777) {
            refreshData();
        }
        return super.onOptionsItemSelected(item);
    }
    /* End Menu Options*/

    /* Start CheckIn Operations */

    @Override
    public void onOperationResult(String tag, Object data) {

        // A null result means no operation ran, for example when no scancode could be found, and
        // is reported with the general error toast.
        if (data == null) {
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }

        CheckInOperation operation = (CheckInOperation) data;
        // A row with no result key counts as RESULT_FAILED and goes through the error text
        // mapping.
        String result = operation.getRow().getOrDefault("result", "RESULT_FAILED");
        switch (result) {

            case "RESULT_CHECK_IN_SUCCESS":
            case "RESULT_ALREADY_CHECK_IN" :
            case "RESULT_CHECK_OUT_SUCCESS":
            case "RESULT_ALREADY_CHECK_OUT":
                if (adapter != null) adapter.ytrewqmnvbdmvkw(operation.getPosition());
                // The four done-or-already-done results lead to the same steps: the row is
                // updated, the detail screen opens in detail mode, and the count task runs.
                openDetailIfDetailMode(operation.getRow(), operation.getPosition());
                refreshData();
                // Counts are refreshed here unless online without a local registrant table
                if (!NetworkUtils.isOnline(getContext())
                        || DbHelper.TableChecker.hasRegistrantTable(getContext(), EventContext.getInstance().getEventId())) {
                    refreshCounts();
                }
                break;
            // A passed last-checkin percentage shows the same access-denied message as a plain
            // denial.
            case "RESULT_ACCESS_DENIED":
            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
                showErrorMessage(AppConfig.getRawString("checkin_label_access_denied"));
                break;
            // A queued operation shows nothing; the row and the counters are left unchanged.
            case "RESULT_ADDED_TO_QUEUE":
                 break;
            case "RESULT_INVALID_REGISTRANT":
                showErrorMessage(AppConfig.getRawString("checkin_label_invalid_code"));
                break;
            // The row's error text, or "" when absent, chooses among the invalid-code,
            // access-denied and general messages.
            case "RESULT_FAILED":
                String error = operation.getRow().getOrDefault("error", "");
                showCheckInError(error);
                break;

                // Any result not listed above gets the general error toast.
                default:
                    Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        }
    }
    /* End CheckIn Operations */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver listens for the package name plus ".checkin_count_updated", so only
        // broadcasts built with this app's package name reach it.
        Context context = getContext();
        if (context != null) {
            context.registerReceiver(countUpdateReceiver, new IntentFilter(context.getPackageName() + ".checkin_count_updated"));
        }
        // Counts are filled as soon as the view exists, before any broadcast or operation result
        // arrives.
        refreshCounts();
    }
}
