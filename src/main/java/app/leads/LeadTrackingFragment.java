/*
 * Shows the captured leads stored in the local database as a list, and lets the user scan new
 * codes, sync leads and email them. In scanner mode the list holds every user's leads, newest
 * first or grouped under one header per scanner; otherwise it holds only the signed-in user's
 * leads. onCreateView inflates or reuses rootView. onActivityCreated builds the shared progress
 * dialog and action buttons, and starts a sync outside scanner mode. onResume reloads the list and
 * rewires the email button. The sync callback asks the parent LeadListFragment to refresh, and the
 * email callback reports whether the server accepted the request.
 */
package app.leads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.SortMenuHelper;

import app.account.UserSession;
import app.db.LocalDatabase;
import app.dialog.ConfirmDialog;
import app.leads2.LeadSync;
import app.leads2.LeadSync.LeadCallback;
import app.locale.AppConfig;
import app.vcard.VCardParser;

import ezvcard.VCard;
import ezvcard.property.ListProperty;
import ezvcard.property.SimpleProperty;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class LeadTrackingFragment extends BaseFragment2 {

    /**
     * Set by newInstance; when still null, onActivityCreated reads it from the "eventid" argument.
     * It is passed to the scan screen and to the feature lookup in sendLeads.
     */
    private String eventId = null;
    private ListItem.PlaceAdapter adapter;

    /**
     * onActivityResult compares against this code, and a result carrying it gets no handling.
     */
    private final int scanRequestCode = 650;
    private final int syncMenuId = 649;
    /**
     * Menu id of the sort toggle, which is added only in scanner mode; selecting it flips
     * sortByTime and reloads.
     */
    private final int sortMenuId = 648;
    /**
     * Only consulted in scanner mode: true lists leads newest first, false groups them by scanner
     * with a header row per user.
     */
    private boolean sortByTime = true;
    /**
     * True lists leads of all users with the scanner's name on each row; false limits the list to
     * the current user and syncs on creation.
     */
    private boolean scannerMode;

    private MenuItem syncMenuItem;
    private MenuItem sortMenuItem;
    private ProgressDialog progressDialog;

    /**
     * Uses first name plus name only when both keys exist, and otherwise falls back to username.
     * For example, "Ana" and "Li" give "Ana Li", while a record with only a first name gives its
     * username.
     */
    private String getDisplayName(Record record)
    {
        if(record.hasKey("firstname") && record.hasKey("name"))
        {
            return record.getString("firstname") + " " + record.getString("name");
        } else {
            return record.getString("username");
        }
    }

    /**
     * With no stored email, shows a confirm dialog whose confirm action re-enters this method, so
     * the email check runs again before anything is sent.
     */
    private void sendLeads() {

        String email = UserSession.getEmail(getActivity().getApplicationContext());

        if (email.equals("")) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    sendLeads();
                }
            }, "general_alert_label_need_email_leadcapture");
            dialog.show();
            return;
        }
        // progressDialog must already exist, having been created in onActivityCreated;
        // emailListener dismisses it when the server answers.
        progressDialog.show();

        LeadSync.emailLead(getActivity(), emailListener, email);

        // The feature value for key "91" of this event is sent as the tracking path along with the
        // email.
        String path = FeatureFlags.getFeatureValue("91", eventId);

        Tracker.INSTANCE
                .sendEvent("sendleads",
                        "launcher", path,
                        email);
    }

    /**
     * Counts as success only when the reply parses as JSON and its status reads "200". Malformed
     * JSON, a missing status or any other status all fall through to the generic error alert.
     */
    private LeadCallback emailListener = new LeadCallback() {

        @Override
        public void onResult(String json_result) {
            // The null check covers a callback arriving before onActivityCreated has created the
            // dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            boolean result = false;
            try {
                JSONObject json = new JSONObject(json_result);
                String status = json.getString("status");
                if (status.equals("200")) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result) {
                showEmailSentAlert();
            } else {
                showSomethingWrongAlert();
            }

        }

        private void showSomethingWrongAlert() {
            OptionDialog.showAlert(getActivity(),
                    false,
                    "",
                    AppConfig.getRawString("general_alert_message_something_wrong")
            );
        }

        private void showEmailSentAlert() {
            OptionDialog.showAlert(getActivity(),
                    false,
                    "",
                    AppConfig.getRawString("leadtracking_alert_message_email_has_been_sent")
            );
        }
    };

    /**
     * The fields are set directly rather than through arguments, so a fragment recreated by the
     * system gets scannerMode false and must take eventId from its "eventid" argument.
     */
    public static LeadTrackingFragment newInstance(String eventId, boolean scannerMode) {
        LeadTrackingFragment leadTrackingFragment = new LeadTrackingFragment();

        leadTrackingFragment.eventId = eventId;
        leadTrackingFragment.scannerMode = scannerMode;

        return leadTrackingFragment;
    }

    /**
     * Picks one of three queries, turns each row into a ListItem and installs a fresh adapter. It
     * runs on every resume and on each sort toggle.
     */
    private void loadLeads() {

        String userId = UserSession.getUserId(getContext());

        List<Record> items;
        if(scannerMode)
        {
            if(sortByTime)
            {
                // Lists all non-deleted leads of every user, newest first. Registrant columns are
                // joined when scannedregistrantid matches, and guid is aliased so each row keeps
                // the lead's own guid.
                items = LocalDatabase.rawQueryAll("SELECT *, leads.guid AS guid, leads.scannedcode FROM leads" +
                                                     " LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id" +
                                                     " WHERE leads.deleted == '0' ORDER BY DATETIME(timestampcreated) DESC");

            } else {
                // Orders by scanner name and then userid, so each user's leads are contiguous,
                // with the newest first inside each group. The header logic in the loop relies on
                // this order.
                items = LocalDatabase.rawQueryAll("SELECT leads.*, registrant.*, leads.guid AS guid, leads.scannedcode FROM leads" +
                                                     " LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id" +
                                                     " LEFT JOIN scanner ON leads.userid = scanner.id" +
                                                     " WHERE leads.deleted == '0' ORDER BY scanner.firstname, scanner.name, scanner.username, leads.userid, DATETIME(timestampcreated) DESC");
            }

        } else {
            // single quotes are doubled so the id stays inside the SQL string literal
            items = LocalDatabase.rawQueryAll("SELECT *, leads.guid AS guid, leads.scannedcode FROM leads" +
                                                 " LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id WHERE leads.deleted = '0' AND leads.userid = '" + (userId == null ? null : userId.replace("'", "''")) + "' ORDER BY DATETIME(timestampcreated) DESC");
        }

        List<ListItem> data = new ArrayList<>();

        // timestampcreated is stored as GMT text such as "2020-01-02 13:04:05". A parse failure
        // leaves that row's time empty.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Holds the userid of the last header added, so a new header is inserted whenever the
        // userid changes. For userids A, A, B the list becomes header A, two rows, header B, one
        // row.
        String lastUserId = "";

        for (Record item: items)
        {
            String time = "";
            String firstname = "";
            String name = "";
            String company = "";
            String function = null;
            String title = "";
            String searchString;

            // The scanner row matching the lead's userid supplies the search text and the scanner
            // name shown in scanner mode.
            Record scanner = LocalDatabase.queryFirstRowWithArg("scanner", "userid", item.getStringOrDefault("userid", ""));

            searchString = item.getString("scannedcode") + " " + scanner.getString("username") + " " + scanner.getString("firstname") + " " + scanner.getString("name");

            // Headers appear only in scanner mode while sorted by scanner.
            if(scannerMode && !sortByTime && !item.getStringOrDefault("userid", "").equals(lastUserId))
            {
                title = getDisplayName(scanner);
                // The header reuses its first lead's guid; onListItemClick returns early for
                // headers, so that guid is never opened.
                ListItem listItem = new ListItem(item.getString("guid"), title, "", null, null, scanner.getString("imageurl"));
                listItem.setHeader();

                data.add(listItem);

                lastUserId = item.getStringOrDefault("userid", "");
            }

            try {
                long unixtime = df.parse(item.getString("timestampcreated")).getTime();
                time = DateFormatter.formatTimestamp(unixtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String subtitle;
            String detail;

            // Rows that joined a registrant, detected by a first name or a name, are titled from
            // those fields. All other rows fall back to the raw scanned code below.
            if (item.hasKey("firstname") || item.hasKey("name")) {

                if(item.hasKey("firstname") && item.hasKey("name"))
                {
                    firstname = item.getString("firstname");
                    name = item.getString("name");
                    company = item.getString("company");
                    function = item.getString("function");

                    // subtitle only extends the search text, while detail becomes the row title,
                    // with function and company in the other slots.
                    subtitle = StringUtils.join(" ", firstname, name, company, function);
                    detail = StringUtils.join(" ", firstname, name);
                } else if(item.hasKey("firstname")) {
                    firstname = item.getString("firstname");
                    company = item.getString("company");
                    function = item.getString("function");

                    subtitle = StringUtils.join(" ", firstname, company, function);
                    detail = firstname;
                } else {
                    name = item.getString("name");
                    company = item.getString("company");
                    function = item.getString("function");

                    subtitle = StringUtils.join(" ", name, company, function);
                    detail = name;
                }

                searchString += " " + subtitle;

                // In scanner mode the third text becomes the company, if any, then a "<br>" break
                // and the formatted scanner name; otherwise it is the company alone.
                if(scannerMode)
                {
                    String descr = "";
                    if(item.hasKey("company"))
                    {
                        descr = company + "<br>";
                    }
                    descr += StringUtils.formatName(getContext(), getDisplayName(scanner));

                    data.add(new ListItem(item.getString("guid"), detail, function, descr, time, item.getStringOrDefault("imageurl", "")).withSearchText(searchString));
                } else {
                    data.add(new ListItem(item.getString("guid"), detail, function, company, time, item.getStringOrDefault("imageurl", "")).withSearchText(searchString));
                }

            } else {

                // Leads with no registrant and an empty scanned code are left out of the list.
                String scannedcode = item.getString("scannedcode");

                if (scannedcode == null || scannedcode.equals("")) {
                    continue;
                }

                // A stored extra value replaces the scanned code for display only; onListItemClick
                // still opens the stored scannedcode.
                if (item.hasKey("extra")) {
                    scannedcode = item.getString("extra");
                }

                if (scannedcode.toLowerCase().startsWith("mailto:")) {
                    scannedcode = scannedcode.toLowerCase().replace("mailto:", "");
                }

                String nickname = null;

                //is it a VCard?
                if (scannedcode.startsWith("BEGIN:VCARD")) {
                    // The vCard test is case-sensitive and runs on the text left after the extra
                    // and mailto steps.
                    VCard card = VCardParser.parse(scannedcode).getCard();

                    // The first value of this list property, if any, becomes the row's second
                    // text.
                    ListProperty<String> nicknames = card.uropiwpdzxcmvxn();
                    if (nicknames != null && nicknames.getValues().size() > 0) {
                        nickname = nicknames.getValues().get(0);
                    }

                    // When present, this property's value replaces the raw code as the row title.
                    SimpleProperty<String> fn = card.wpeoijqpwdvdfbq();
                    if (fn != null) {
                        scannedcode = fn.getValue();
                    }

                    // The first vCard title becomes the function.
                    if(card.getTitles().size() > 0)
                    {
                        function = card.getTitles().get(0).getValue();
                    }
                }

                // In scanner mode the function gets the scanner name after a "<br>" break; with no
                // function, the scanner name alone is shown.
                if(scannerMode)
                {
                    if(function != null && !function.isEmpty())
                    {
                        function += "<br>" + StringUtils.formatName(getContext(), getDisplayName(scanner));
                    }
                    title = function;
                    if(title == null || title.equals("null"))
                    {
                        title = StringUtils.formatName(getContext(), getDisplayName(scanner));
                    }

                    data.add(new ListItem(item.getString("guid"), scannedcode, nickname, title, time, "").withSearchText(searchString));
                } else {
                    data.add(new ListItem(item.getString("guid"), scannedcode, nickname, function, time, "").withSearchText(searchString));
                }

            }
        }


        // The view update is skipped when the fragment has no context, as happens after it is
        // detached.
        if (getContext() != null) {
            adapter = new ListItem.PlaceAdapter(getActivity(), data, R.drawable.icon_file);
            adapter.setItemLayout(R.layout.cell_tcobject_with_right_text);
            setListAdapter(adapter);
            // The empty-state view is shown only when the adapter holds no rows at all.
            getView().findViewById(R.id.no_content).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            ViewStyler.setLabelText(R.id.leadtracking_label_explain_scan_code,
                                    AppConfig.getRawString("leadtracking_label_explain_scan_code"),
                                    rootView);

            ViewStyler.setLabelText(R.id.leadtracking_label_explain_email_leads,
                                    AppConfig.getRawString("leadtracking_label_explain_email_leads"),
                                    rootView);
        }
    }

    /**
     * After a sync, warns with a toast if any leads still have synced = 0, then has the parent
     * refresh. The parent fragment must be a LeadListFragment, or the cast fails.
     */
    private LeadCallback syncListener = new LeadCallback() {

        @Override
        public void onResult(String json_result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            int countNotSynced = LocalDatabase.countRowsFiltered("leads", "synced", "0");

            if (countNotSynced != 0) {
                Toast.makeText(getActivity(), AppConfig.getRawString("leadtracking_alert_message_not_synced"), Toast.LENGTH_SHORT).show();
            }

            ((LeadListFragment) getParentFragment()).refreshAll();
        }
    };

    /**
     * Cancel only closes the alert; OK closes it, starts a sync with argument 64 and shows the
     * progress dialog until syncListener runs.
     */
    private void showNotSyncedAlert() {

        ActionDialog.AlertButtonListener okListener = new ActionDialog.AlertButtonListener() {
            @Override
            public void onClick(View v, ActionDialog alert) {
                alert.dismiss();
                LeadSync.syncLeads(getActivity(), syncListener, 64);
                progressDialog.show();
            }
        };

        OptionDialog.showConfirmAlert(getActivity(),
                false,
                "",
                AppConfig.getRawString("leadtracking_alert_message_not_synced"),
                AppConfig.getRawString("leadtracking_alert_button_sync_now"),
                AppConfig.getRawString("general_alert_button_cancel"),
                okListener,
                null);

    }

    /**
     * Hides the sort item while the list is empty. Before the first load the adapter is null, so
     * the item keeps its inflated visibility.
     */
    private void updateMenuItems() {
        if (adapter != null && sortMenuItem != null) {
            sortMenuItem.setVisible(adapter.getCount() != 0);
        }

        if (syncMenuItem == null)
            return;

        int countNotSynced = LocalDatabase.countRowsFiltered("leads", "synced", "0");
    }

    /**
     * While any lead is unsynced, the email button shows the not-synced icon and opens the sync
     * prompt instead of sending. It is rewired on every resume, so it follows the current sync
     * state.
     */
    private void setupEmailButton() {
        int countNotSynced = LocalDatabase.countRowsFiltered("leads", "synced", "0");
        if (countNotSynced != 0) {
            ViewStyler.setupActionButton(this, R.id.email_button, R.drawable.ic_not_sync, AppConfig.getRawString("general_action_mail"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotSyncedAlert();
                }
            });
        } else {
            ViewStyler.setupActionButton(this, R.id.email_button, R.drawable.icon_email, AppConfig.getRawString("general_action_mail"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendLeads();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // An eventId given to newInstance takes precedence over the argument; the arguments bundle
        // must exist when eventId is null.
        if (eventId == null) {
            eventId = bundle.getString("eventid");
        }

        // viewReused is set in onCreateView when rootView is kept, so the dialog and buttons built
        // for it are not rebuilt.
        if (viewReused) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
        progressDialog.setCancelable(false);

        ViewStyler.setupActionButton(this, R.id.add_button, R.drawable.icon_qr, AppConfig.getRawString("general_action_scan"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("eventid", eventId);
                Navigator.openScreen(getActivity(),
                        intent,
                        Navigator.SCAN_SCREEN,
                        "Scan");
            }
        });

        // This first wiring sends directly; setupEmailButton replaces it in onResume based on the
        // sync state.
        ViewStyler.setupActionButton(this, R.id.email_button, R.drawable.icon_email, AppConfig.getRawString("general_action_mail"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLeads();
            }
        });

        // Only the single-user list syncs on creation; scanner mode relies on the sync menu or the
        // email prompt.
        if(!scannerMode) {
            LeadSync.syncLeads(getActivity(), syncListener, 64);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == scanRequestCode)
        {

        } else {

            // For result code 415 with no data, the code is passed up to the activity together
            // with eventid and a launcher link, and the activity finishes.
            if (resultCode == 415) {
                if (data == null) {

                    Bundle bundle = getArguments();

                    Activity activity = getActivity();
                    if (activity != null) {

                        Intent intent = new Intent();
                        intent.putExtra("eventid", eventId);

                        if (bundle != null)
                            intent.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));

                        activity.setResult(415, intent);

                        activity.finish();
                    }

                }
            } else {
                // For any other result, the activity finishes when the stored session is no longer
                // valid for the current app id.
                if (!UserSession.isSessionValid(getContext(), SessionManager.getInstance().getAppId())) {
                    getActivity().finish();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests the options menu so that onCreateOptionsMenu adds the sort items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The helper's sort item is kept in a field so updateMenuItems can hide it while the list
        // is empty.
        SortMenuHelper sortMenuHelper = new SortMenuHelper(this);
        sortMenuHelper.inflateMenu(menu, inflater);

        sortMenuItem = sortMenuHelper.getSortItem();

        if(scannerMode)
        {
            // Its title names the order the next tap switches to, starting with the scanner order
            // while sorted by time.
            MenuItem item = menu.add(0, sortMenuId, 0, AppConfig.getRawString("leadtracking_action_sort_by_scanner"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_sessionfilter, AppConfig.getIntValue("navigationColor")));
        }
        updateMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Analytics.trackScreen(this, Analytics.buildScreenPath("91", "list", null));

        // rootView outlives view recreation; a reused view is detached from its old parent first,
        // since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lead_tracking, container, false);
        }
        else {
            viewReused = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        EmptyStateUtils.setEmptyLabel(rootView, R.id.no_items, "leadtracking_label_no_items");

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (syncMenuId == item.getItemId()) {

            showNotSyncedAlert();

        } else if (item.getItemId() == sortMenuId) {

            // The title is set before the flip, so it always names the order the next tap selects:
            // sorting by time leads to the title "by time", offering the switch back.
            if (sortByTime)
            {
                item.setTitle(AppConfig.getRawString("leadtracking_action_sort_by_time"));
            } else {
                item.setTitle(AppConfig.getRawString("leadtracking_action_sort_by_scanner"));
            }

            sortByTime = !sortByTime;
            loadLeads();

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // updateMenuItems still sees the previous adapter here; loadLeads then replaces it.
        updateMenuItems();
        loadLeads();
        setupEmailButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only shows the login prompt; the list still loads in onResume.
        if (!UserSession.isLoggedIn()) {
            showLoginRequired();

        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Leads that joined an existing registrant open the registrant screen. Other leads open
        // the attendee screen when their stored code is a vCard, or the lead screen with the raw
        // code otherwise; header rows do nothing.
        Object item = l.getItemAtPosition(position);
        if(item.getClass() == ListItem.class) {
            ListItem listItem = (ListItem)item;
            if(listItem.isHeader())
            {
                return;
            }
            Record leadrecord = LocalDatabase.queryFirstRowWithArg("leads", "guid", listItem.getGuid());
            // An id of "0", or one with no matching registrant row, falls through to the
            // scanned-code screens.
            if (
                    leadrecord.hasKey("scannedregistrantid")
                    && !leadrecord.getString("scannedregistrantid").equals("0")
                    && LocalDatabase.countRowsFiltered("registrant", "id", leadrecord.getString("scannedregistrantid")) > 0)
            {
                Intent intent = new Intent();
                intent.putExtra("id", leadrecord.getString("scannedregistrantid"));
                Navigator.openScreen(getActivity(),
                        intent,
                        Navigator.REGISTRANT_SCREEN,
                        AppConfig.getRawString("registrant_title_detail"));
            } else {
                String vcard = leadrecord.getStringOrDefault("scannedcode", "");
                if(vcard.startsWith("BEGIN:VCARD")) {
                    String scannedcode = leadrecord.getString("scannedcode");
                    Intent intent = new Intent();
                    intent.putExtra("vcard", scannedcode);
                    Navigator.openScreen(getActivity(),
                                         intent,
                                         Navigator.ATTENDEE_SCREEN,
                                         AppConfig.getRawString("attendee_title_detail"));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("description", leadrecord.getString("scannedcode"));
                    Navigator.openScreen(getActivity(),
                                         intent,
                                         Navigator.LEAD_SCREEN,
                                         AppConfig.getRawString("lead_title_detail"));
                }
            }
        }
    }
}
