/*
 * Shows the current registrant's travel entries as a vertical list of cards: hotel stays, flights,
 * and a plain information card for any other type. When the view is created, a background task
 * requests the registrant's travel records for the current event and stores the returned array
 * through DataCache under "traveldetails". At the same time, the list is drawn from rows read
 * through TapcrowdDatabase. When the task finishes, the list is drawn again. Each draw first
 * empties the container, so repeated draws replace the cards rather than adding to them.
 */
package traveldetails;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import app.db.TapcrowdDatabase;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.ViewStyler;
import app.locale.AppConfig;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TravelDetailsFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked in onCreate rather than onCreateView, so it fires once per fragment creation and
        // not each time the view hierarchy is rebuilt.
        Analytics.trackScreen(this, Analytics.createEvent("90", "detail", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the rootView field because populateTravelDetails, including the call from the
        // task's onPostExecute, looks up the container and empty-state views through it.
        rootView = inflater.inflate(R.layout.fragment_travel_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request runs in the background while the synchronous draw on the next line shows
        // whatever rows are already stored; onPostExecute draws again once the request ends.
        new FetchTravelDetailsTask().execute();
        populateTravelDetails();
    }

    // Downloads the registrant's travel details into the local cache, then refreshes the list.
    private class FetchTravelDetailsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Stays null on success or when no context is available; otherwise it holds the
            // server's "error" text or a generic text. It is handed to onPostExecute.
            String message = null;
            Context context = getContext();
            // getContext returns null once the fragment is detached; in that case no request is
            // made.
            if (context != null) {
                Record registrant = UserSession.getCurrentUser(context);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("registrantid", registrant.getString("id")));
                params.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
                String response = ApiClient.request("traveldetail/get", params, context);
                try {
                    // A response that is not JSON, or that lacks "status", "data" or "error",
                    // throws here and ends in the catch with the generic message.
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString coerces the value, so both a numeric 200 and the string "200" pass
                    // this check.
                    if (jsonResponse.getString("status").equals("200")) {
                        JSONArray data = jsonResponse.getJSONArray("data");
                        // Only a successful response writes the array; an error status leaves the
                        // stored data untouched.
                        DataCache.storeArray("traveldetails", data);

                        // success, no message
                    } else {
                        message = jsonResponse.getString("error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Something went wrong";
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // Draws regardless of the message, so after a failed request the list still shows the
            // stored rows.
            populateTravelDetails();
        }
    }

    private void populateTravelDetails() {
        Context context = getContext();
        View container = rootView.findViewById(R.id.travel_detail_container);
        // If the container is missing or is not a LinearLayout, nothing is drawn and the empty
        // state is left as it was.
        if (context != null && container != null && container instanceof LinearLayout) {
            LinearLayout travelDetailsLayout = (LinearLayout) container;
            // Clearing first keeps the second draw from onPostExecute from duplicating the cards
            // of the first draw.
            travelDetailsLayout.removeAllViews();

            // Selects rows that are not marked deleted and belong to the current registrant.
            // Adding 0 to sortorder makes it sort as a number: descending gives 10 before 9, where
            // a text comparison would put "9" first.
            List<Record> travelDetails = TapcrowdDatabase.queryList("traveldetails",
                    "isdeleted = '0' AND registrantid", UserSession.getCurrentUser(context).getString("id"),
                    "sortorder +0 DESC, name ASC");

            // With no rows, the no_content panel and its label replace the list view; otherwise
            // the list view is shown.
            if (travelDetails.size() == 0) {
                rootView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view).setVisibility(View.GONE);
                EmptyStateUtils.setText(rootView, R.id.no_items, "traveldetails_label_no_traveldetails");
            } else {
                rootView.findViewById(R.id.no_content).setVisibility(View.GONE);
                rootView.findViewById(R.id.view).setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < travelDetails.size(); ++i) {
                Record detail = travelDetails.get(i);

                // Only the first card gets 40 of top padding, and every card gets 40 of bottom
                // padding, so consecutive cards are separated by 40 rather than 80.
                int topPadding = (i == 0) ? 40 : 0;

                // traveltype picks the card: "hotel" and "flight" have their own layouts, and any
                // other value falls through to the information card.
                if (detail.getString("traveltype").equals("hotel")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.cell_travel_details_hotel, null);

                    ((ImageView) view.findViewById(R.id.hotel_icon)).setImageDrawable(ViewStyler.tintedDrawable(context, R.drawable.icon_travel_hotel, AppConfig.getIntValue("buttonBackgroundColor")));
                    // The second argument is the fallback text, so a missing name shows "-".
                    ViewStyler.setText(uk.co.chrisjenx.calligraphy.R.id.title, detail.getString("name", "-"), view);
                    ViewStyler.setText(R.id.cell_1_title, AppConfig.getRawString("traveldetails_label_checkindate"), view);
                    ViewStyler.setText(R.id.cell_2_title, AppConfig.getRawString("traveldetails_label_checkoutdate"), view);
                    ViewStyler.setText(R.id.cell_1_text, DateFormatter.formatDateTime(context, detail.getString("checkinfromdatetime")), view);
                    ViewStyler.setText(R.id.cell_2_text, DateFormatter.formatDateTime(context, detail.getString("checkouttodatetime")), view);

                    view.setPadding(0, topPadding, 0 , 40);
                    travelDetailsLayout.addView(view);
                } else if (detail.getString("traveltype").equals("flight")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.cell_travel_details_plane, null);

                    // "inbound" selects the arrival icon and, below, the arrival time; every other
                    // flighttype uses the departure icon and time.
                    if (detail.getString("flighttype").equals("inbound")) {
                        ((ImageView) view.findViewById(R.id.flight_icon)).setImageDrawable(ViewStyler.tintedDrawable(context, R.drawable.icon_travel_arrive, AppConfig.getIntValue("buttonBackgroundColor")));
                    } else {
                        ((ImageView) view.findViewById(R.id.flight_icon)).setImageDrawable(ViewStyler.tintedDrawable(context, R.drawable.icon_travel_leave, AppConfig.getIntValue("buttonBackgroundColor")));
                    }

                    // The title joins origin, the localized "to" label and destination; for
                    // example, origin "A" and destination "B" give "A <to label> B", with "-" for
                    // either part when it is missing.
                    ViewStyler.setText(uk.co.chrisjenx.calligraphy.R.id.title, detail.getString("flightorigin", "-") + " "
                            + AppConfig.getRawString("traveldetails_label_to") + " "
                            + detail.getString("flightdestination", "-"), view);

                    if (detail.getString("flighttype").equals("inbound")) {
                        ViewStyler.setText(R.id.subtitle, DateFormatter.formatDateTime(context, detail.getString("arrivaldatetime")), view);
                    } else {
                        ViewStyler.setText(R.id.subtitle, DateFormatter.formatDateTime(context, detail.getString("departuredatetime")), view);
                    }

                    ViewStyler.setText(R.id.cell_1_title, AppConfig.getRawString("traveldetails_label_time"), view);
                    ViewStyler.setText(R.id.cell_2_title, AppConfig.getRawString("traveldetails_label_airline"), view);
                    ViewStyler.setText(R.id.cell_3_title, AppConfig.getRawString("traveldetails_label_flightnumber"), view);

                    // The cell uses formatDateOrEmpty, unlike the subtitle, so an empty result can
                    // be detected and replaced with "-".
                    String time = "";

                    if (detail.getString("flighttype").equals("inbound")) {
                        time = DateFormatter.formatDateOrEmpty(context, detail.getString("arrivaldatetime"));
                    } else {
                        time = DateFormatter.formatDateOrEmpty(context, detail.getString("departuredatetime"));
                    }

                    if (time.equals("")) {
                        time = "-";
                    }

                    ViewStyler.setText(R.id.cell_1_text, time, view);
                    ViewStyler.setText(R.id.cell_2_text, detail.getString("airline", "-"), view);
                    ViewStyler.setText(R.id.cell_3_text, detail.getString("flightnumber", "-"), view);

                    view.setPadding(0, topPadding, 0 , 40);
                    travelDetailsLayout.addView(view);
                } else {
                    // This information card shows only the description and an info icon.
                    View view = LayoutInflater.from(context).inflate(R.layout.cell_travel_details_information, null);

                    ViewStyler.setText(R.id.information_text, detail.getString("description"), view);
                    ((ImageView) view.findViewById(R.id.information_icon)).setImageDrawable(ViewStyler.tintedDrawable(context, R.drawable.icon_travel_info, AppConfig.getIntValue("buttonBackgroundColor")));

                    view.setPadding(0, topPadding, 0 , 40);
                    travelDetailsLayout.addView(view);
                }
            }
        }
    }
}
