/*
 * Shows the current user's interests for the active event as rounded labels in a flexbox, read
 * from the local "interests" table, and lets the user add new ones by typing comma-separated text
 * or remove them while in edit mode. loadInterests rebuilds the whole screen from the database
 * each time it runs: once the view is created, after any options item is chosen, and after each
 * successful add or delete request. The editing flag is shared by the options menu and
 * loadInterests: the menu sets it, and loadInterests uses it to decide whether labels react to
 * taps and whether the input field is shown. Server calls run in AsyncTasks through
 * ApiClient.post, and each task returns null on success or an error message to show.
 */
package app.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.StatusLabelView;

import app.locale.AppConfig;
import app.db.TapcrowdDatabase;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InterestsFragment extends BaseFragment {

    /**
     * The screen view is recorded in onCreate, so it is tracked once per fragment instance and not
     * again when only the view is recreated.
     */
    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);

        Analytics.trackScreen(this, Analytics.createEvent("90", "list", null));
    }

    /**
     * Inflates the layout only while rootView is unset; later calls hand back the same view tree
     * and set viewReused, so the labels and listeners built by loadInterests are kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.fragment_interests, container, false);
        } else {
            viewReused = true;

            // Detach the reused root view from its previous parent
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens for the interest
        // field, so the layout is resized rather than covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Ids of the single menu action; only one of the two is added at a time, so they only need to
     * differ from each other.
     */
    private int editMenuId = 1;
    private int doneMenuId = 2;

    /**
     * True while labels act as delete buttons; it is set by onOptionsItemSelected and forced back
     * to false by loadInterests whenever the list is empty.
     */
    boolean editing;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called at all; loadInterests
        // then invalidates the menu so it matches the loaded rows.
        setHasOptionsMenu(true);
        loadInterests();
    }

    /**
     * Clears and refills the flexbox on every call, so it can be called repeatedly; it touches
     * views, so it must run on the main thread, which holds for onPostExecute callers. Nothing
     * happens once the fragment has no context.
     */
    private void loadInterests() {
        Context c = getContext();
        if (c != null) {
            final Record user = UserSession.getCurrentRecord(c);

            // Rows with isdeleted '1' are skipped; deletions are kept in the table as flagged rows
            // rather than removed (see the delete callback). The filter string ends with the
            // column name and the user's id is passed as a separate value.
            List<Record> interests = TapcrowdDatabase.queryListByColumn("interests", "isdeleted = '0' AND eventid = '" + SessionManager.getInstance().getEventId() + "' AND registrantid", user.getString("id"));
            Activity a = getActivity();
            if (a != null) {
                // Invalidating makes onCreateOptionsMenu count the rows again and show Edit, Done
                // or nothing for the new state.
                a.invalidateOptionsMenu();
            }

            // An empty list turns edit mode off because the menu then offers neither Edit nor
            // Done, and the hidden input field would otherwise stay hidden with no way back.
            if (interests.size() == 0) {
                editing = false;
                EmptyStateUtils.setText(rootView, R.id.empty_center_msg, "interests_placeholder_center");
            } else {
                DrawableUtils.hideViewById(R.id.empty_center_msg, rootView);
            }
            EmptyStateUtils.setHint(rootView, R.id.et_interests, "interests_placeholder_add");

            FlexboxLayout flexbox = rootView.findViewById(R.id.flexbox);
            flexbox.removeAllViews();

            flexbox.setFlexDirection(FlexDirection.ROW);

            // With no interests, three disabled grey sample labels are shown, and the flexbox is
            // excluded from accessibility so screen readers do not read the samples as real
            // interests.
            if (interests.size() == 0) {
                flexbox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                StatusLabelView statusLabelView = new StatusLabelView(c, AppConfig.getRawString("interests_placeholder_interest_1"), Color.parseColor("#bbbbbb"), Color.WHITE, StatusLabelView.Shape.ROUND);
                statusLabelView.setPadding(30, 30, 30, 30);
                statusLabelView.setEnabled(false);
                flexbox.addView(statusLabelView);

                statusLabelView = new StatusLabelView(c, AppConfig.getRawString("interests_placeholder_interest_2"), Color.parseColor("#bbbbbb"), Color.WHITE, StatusLabelView.Shape.ROUND);
                statusLabelView.setPadding(30, 30, 30, 30);
                statusLabelView.setEnabled(false);
                flexbox.addView(statusLabelView);

                statusLabelView = new StatusLabelView(c, AppConfig.getRawString("interests_placeholder_interest_3"), Color.parseColor("#bbbbbb"), Color.WHITE, StatusLabelView.Shape.ROUND);
                statusLabelView.setPadding(30, 30, 30, 30);
                statusLabelView.setEnabled(false);
                flexbox.addView(statusLabelView);
            }

            for (final Record interest : interests) {
                String r = interest.getString("name", "");
                if (editing) {
                    // In edit mode a trailing X is appended to the label text as a delete marker;
                    // the whole label is the tap target, not only the X.
                    r += "      X";
                }
                StatusLabelView statusLabelView = new StatusLabelView(c, r, AppConfig.getIntValue("navigationColor"), AppConfig.getIntValue("navbarColor"), StatusLabelView.Shape.ROUND);
                statusLabelView.setPadding(30, 30, 30, 30);

                if (editing) {
                    // A tap posts interest/delete for this interest; the Record is passed to
                    // execute and read back as params[0].
                    statusLabelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AsyncTask<Record, Void, String>() {
                                @Override
                                protected String doInBackground(Record... params) {
                                    String errorMessage = null;

                                    Context c = getContext();
                                    if (c != null) {
                                        Record user = UserSession.getCurrentRecord(c);

                                        ArrayList<NameValuePair> keyValues = new ArrayList<>();
                                        keyValues.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
                                        keyValues.add(new BasicNameValuePair("registrantid", user.getString("id")));
                                        keyValues.add(new BasicNameValuePair("interestid", params[0].getString("id", "")));
                                        String json = ApiClient.post("interest/delete", keyValues, c);
                                        // An empty response is treated as a connection failure.
                                        // "status" is compared as the string "200" from the JSON
                                        // body; other statuses use the "error" field, and a parse
                                        // error or missing key falls back to a generic message.
                                        if (json.equals("")) {
                                            errorMessage = AppConfig.getRawString("general_alert_message_please_check_your_connection");
                                        } else {
                                            JSONObject out;
                                            try {
                                                out = new JSONObject(json);
                                                String status = out.getString("status");
                                                if (status.equals("200")) {
                                                    Tracker.Analytics.trackWithValue("removeinterest", "registrant", user.getString("id"), params[0].getString("name", ""));
                                                } else {
                                                    errorMessage = out.getString("error");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                errorMessage = "Something went wrong";
                                            }
                                        }
                                    }
                                    return errorMessage;
                                }


                                @Override
                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // On success the local row is soft-deleted by setting
                                    // isdeleted to '1', so the next query leaves it out; editing
                                    // stays on, letting the user remove several interests in a
                                    // row.
                                    if (s == null) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("isdeleted", "1");
                                        TapcrowdDatabase.updateRowsWhere("interests", contentValues, "id = '" + interest.getString("id") + "'");
                                        loadInterests();
                                    } else if (getContext() != null) {
                                        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute(interest);
                        }
                    });
                }
                flexbox.addView(statusLabelView);
            }

            // Margins are set after all labels, placeholders included, have been added; the cast
            // holds because addView without params gives each child the FlexboxLayout's default
            // LayoutParams.
            for (int i = 0; i < flexbox.getChildCount(); i++) {
                View child = flexbox.getChildAt(i);
                FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) child.getLayoutParams();
                params.setMargins(10, 10, 10, 10);
                child.setLayoutParams(params);
            }

            final EditText et_interests = rootView.findViewById(R.id.et_interests);
            // The input is hidden while editing, so adding and deleting cannot happen at the same
            // time.
            if (editing) {
                et_interests.setVisibility(View.GONE);
            } else {
                et_interests.setVisibility(View.VISIBLE);
                et_interests.setImeOptions(EditorInfo.IME_ACTION_DONE);
                et_interests.setSingleLine();
                // Each rebuild installs a new listener, replacing the one from the previous call.
                et_interests.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                        String interests = v.getText().toString();

                        // Only the action bits of actionId are compared against DONE, and empty
                        // text is ignored. Example: "design, , AI " splits into "design", " " and
                        // "AI "; after trimming, the blank item is skipped and two add requests
                        // are posted.
                        if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE && !interests.equals("")) {
                            String[] items = interests.split(",");
                            for (int position = 0; position < items.length; ++position) {
                                final String item = items[position].trim();
                                if (!item.equals("")) {

                                    // One task per item, each posting interest/add on its own;
                                    // every success clears the field and calls loadInterests, so
                                    // two items cause two rebuilds.
                                    new AsyncTask<String, Void, String>() {
                                        @Override
                                        protected String doInBackground(String... params) {
                                            String errorMessage = null;

                                            Context c = getContext();
                                            if (c != null) {
                                                Record user = UserSession.getCurrentRecord(c);

                                                ArrayList<NameValuePair> keyValues = new ArrayList<>();
                                                keyValues.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
                                                keyValues.add(new BasicNameValuePair("registrantid", user.getString("id")));
                                                keyValues.add(new BasicNameValuePair("interest", params[0]));
                                                String json = ApiClient.post("interest/add", keyValues, c);
                                                if (json.equals("")) {
                                                    errorMessage = AppConfig.getRawString("general_alert_message_please_check_your_connection");
                                                } else {
                                                    JSONObject out;
                                                    try {
                                                        out = new JSONObject(json);
                                                        String status = out.getString("status");
                                                        if (status.equals("200")) {
                                                            // On success the "data" object from the response is
                                                            // cached under the "interests" key before the event
                                                            // is tracked.
                                                            DataCache.storeObject("interests", out.getJSONObject("data"));
                                                            Tracker.Analytics.trackWithValue("addinterest", "registrant", user.getString("id"), params[0]);
                                                        } else {
                                                            errorMessage = out.getString("error");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        errorMessage = "Something went wrong";
                                                    }
                                                }
                                            }
                                            return errorMessage;
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (s == null) {
                                                v.setText("");
                                                loadInterests();
                                            } else {

                                                // errorShown limits a burst of failures to one
                                                // toast: after the first, further errors are silent
                                                // for 5000 ms. Example: three items failing together
                                                // produce one toast. The Handler is created in
                                                // onPostExecute, so the reset runs on the main
                                                // thread.
                                                if (!errorShown && getContext() != null) {
                                                    errorShown = true;
                                                    Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();

                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            errorShown = false;
                                                        }
                                                    }, 5000);
                                                }
                                            }
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            // The dialog is shown only if not already visible, so
                                            // tasks from one batch share it; the first task to
                                            // finish dismisses it.
                                            if (progressDialog != null && !progressDialog.isShowing()) {
                                                progressDialog.show();
                                            }
                                        }
                                    }.execute(item);
                                }

                            }
                            // Returning true marks the Done action as handled; any other action,
                            // or empty text, returns false and falls through to default handling.
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Set while an add-error toast is on screen and cleared 5000 ms later by a posted Runnable.
     */
    boolean errorShown;

    /**
     * An item is added only when at least one non-deleted interest exists, using the same filter
     * as loadInterests: Done while editing, Edit otherwise.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Context c = getContext();
        if (c != null) {
            final Record user = UserSession.getCurrentRecord(c);
            if (TapcrowdDatabase.countRowsFiltered("interests", "isdeleted = '0' AND eventid = '" + SessionManager.getInstance().getEventId() + "' AND registrantid", user.getString("id")) != 0) {
                if (editing) {
                    menu.add(Menu.NONE, doneMenuId, Menu.NONE, AppConfig.getRawString("interests_action_done")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else {
                    menu.add(Menu.NONE, editMenuId, Menu.NONE, AppConfig.getRawString("interests_action_edit")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                }
            }
        }
    }

    /**
     * Edit and Done set editing; any other item leaves it unchanged but still triggers a rebuild.
     * loadInterests invalidates the menu, which swaps Edit and Done.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == editMenuId) {
            editing = true;
        } else if (item.getItemId() == doneMenuId) {
            editing = false;
        }
        loadInterests();
        return super.onOptionsItemSelected(item);
    }
}
