/*
 * Lets the current user set a free-text status: shows their photo or name, three preset labels
 * that copy their text into the input, and a Save action that posts the text to mood/update. The
 * Save item exists only while the input is non-empty; a text watcher invalidates the menu on each
 * change so onCreateOptionsMenu checks again. setupViews, run from onViewCreated, assigns
 * editText, which onCreateOptionsMenu reads. A successful save caches the server data under "mood"
 * and closes the fragment; a failure shows a toast and keeps the text for another try.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.RoundedImageView;

import app.locale.AppConfig;
import session.UserSession;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StatusFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);

        // Recorded once per fragment instance in onCreate, with the "detail" type.
        Analytics.trackScreen(this, Analytics.createEvent("90", "detail", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; a returning fragment reuses the same view tree and marks
        // viewReused.
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.fragment_status, container, false);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setHasOptionsMenu makes the fragment receive menu callbacks; setupViews then gives
        // editText the value those callbacks read.
        setHasOptionsMenu(true);
        setupViews();
    }

    /**
     * Kept as a field because the preset listeners, the menu builder and the save action all read
     * it.
     */
    EditText editText;
    /**
     * Id of the only item this fragment adds to the menu.
     */
    private int saveMenuId = 1;
    private void setupViews() {
        editText = rootView.findViewById(R.id.editText);

        Context c = getContext();
        if (c != null) {
            Record user = UserSession.getCurrentRecord(c);

            RoundedImageView image = rootView.findViewById(R.id.image);
            TextView name = rootView.findViewById(R.id.initial);
            // With an imageurl the rounded photo is shown with a 4-pixel white border and the name
            // view is hidden; otherwise the name view shows the full name built from firstname and
            // name.
            if (user.hasKey("imageurl")) {
                image.setVisibility(View.VISIBLE);
                image.setBorderWidth(4);
                image.setColor(Color.WHITE);
                name.setVisibility(View.GONE);
                ImageLoader.displayImage(image, user.getString("imageurl", false));
            } else {
                image.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                name.setText(StringUtils.fullName(user.getString("firstname"), user.getString("name")));
            }


            // Hint and labels
            EmptyStateUtils.setHint(rootView, R.id.editText, "status_placeholder_whatsonyourmind");
            EmptyStateUtils.setText(rootView, R.id.textView, "status_label_select_predefined_status");
            EmptyStateUtils.setText(rootView, R.id.preset_1, "status_label_predefined_looking_to_network");
            EmptyStateUtils.setText(rootView, R.id.preset_2, "status_label_predefined_having_great_time");
            EmptyStateUtils.setText(rootView, R.id.preset_3, "status_label_predefined_busy");

            final TextView preset1 = rootView.findViewById(R.id.preset_1);

            // The preset backgrounds are cast to GradientDrawable, so the layout must give these
            // views shape drawables; their fill takes navbarColor and their text takes
            // navigationColor.
            GradientDrawable shape = (GradientDrawable) preset1.getBackground();
            shape.setColor(AppConfig.getIntValue("navbarColor"));
            preset1.setTextColor(AppConfig.getIntValue("navigationColor"));
            preset1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the preset into the input and moves the cursor to the end; setText
                    // fires the text watcher, which makes the Save item appear.
                    editText.setText(preset1.getText());
                    editText.setSelection(editText.length());
                }
            });

            final TextView preset2 = rootView.findViewById(R.id.preset_2);
            preset2.setTextColor(AppConfig.getIntValue("navigationColor"));

            shape = (GradientDrawable) preset2.getBackground();
            shape.setColor(AppConfig.getIntValue("navbarColor"));
            preset2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText(preset2.getText());
                    editText.setSelection(editText.length());
                }
            });

            final TextView preset3 = rootView.findViewById(R.id.preset_3);
            preset3.setTextColor(AppConfig.getIntValue("navigationColor"));

            shape = (GradientDrawable) preset3.getBackground();
            shape.setColor(AppConfig.getIntValue("navbarColor"));
            preset3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText(preset3.getText());
                    editText.setSelection(editText.length());
                }
            });

            // Only onTextChanged does work: each change invalidates the menu, so Save appears as
            // soon as there is text and disappears when the field is cleared.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Activity a = getActivity();
                    if (a != null) {
                        a.invalidateOptionsMenu();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        }


    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only an empty string hides Save; whitespace counts as text, so "  " still shows the item
        // and would be posted as is.
        if (!editText.getText().toString().equals("")) {
            menu.add(Menu.NONE, saveMenuId, Menu.NONE, AppConfig.getRawString("status_action_save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The text is taken when Save is tapped and passed to execute, read back as params[0];
        // editing after the tap does not change what is sent.
        if (item.getItemId() == saveMenuId) {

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
                        keyValues.add(new BasicNameValuePair("mood", params[0]));
                        String json = ApiClient.post("mood/update", keyValues, c);
                        // An empty response counts as no connection; a body status other than
                        // "200" uses the server's "error" message, and a parse error or missing
                        // key gives a generic one.
                        if (json.equals("")) {
                            errorMessage = AppConfig.getRawString("general_alert_message_please_check_your_connection");
                        } else {
                            JSONObject out;
                            try {
                                out = new JSONObject(json);
                                String status = out.getString("status");

                                if (status.equals("200")) {
                                    DataCache.storeObject("mood", out.getJSONObject("data"));
                                    Tracker.Analytics.trackWithValue("updatestatus", "registrant", user.getString("id"), params[0]);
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
                        // On success the fragment is passed to Navigator.close; on failure a toast
                        // shows the message and the typed text stays in place.
                        Navigator.close(StatusFragment.this);
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is shown before the request starts and dismissed in onPostExecute
                    // whatever the outcome.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            }.execute(editText.getText().toString());
        }
        // The superclass result is returned even after Save has been handled here.
        return super.onOptionsItemSelected(item);
    }


}
