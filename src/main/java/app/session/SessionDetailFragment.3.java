package app.session;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaRequestObject;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.utils.network.AsyncInputOperations;
import com.tapcrowd.app.utils.network.ParcelableNameValuePair;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import db.AppDatabase;
import java.util.ArrayList;
import java.util.List;
import loaders.AsyncLoader;
import locale.AppSettings;
import app.polls.Reloadable;

public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

    View rootView;
    private LinearLayout pollLayout;

    private String eventId;

    private boolean isInAgenda;
    private boolean agendaEnabled;

    private ProgressBar progressBar;

    /**
     * markNotAgenda decides remove versus add for each record. toAgenda decides whether the star
     * is reset to empty and whether each record is marked "0" and its row refreshed.
     */
    private void confirmRemoveFromAgenda(final List<Record> records, final boolean markNotAgenda, String alertText, final boolean toAgenda, final AgendaSelection agendaSelection) {
        ActionDialog.AlertButtonListener positiveButton = new ActionDialog.AlertButtonListener() {

            @Override
            public void onPositive(View v, ActionDialog d) {
                // Polls are rebound only when the speaker is open, the meeting is declined and
                // toAgenda is false.
                if (isSpeakerOpen(SessionDetailFragment.this) && isMeetingDeclined(SessionDetailFragment.this) && !toAgenda)
                    bindPollViews(SessionDetailFragment.this, getTitleView(SessionDetailFragment.this), getSubtitleView(SessionDetailFragment.this), getPollLayout(SessionDetailFragment.this));

                if(!toAgenda)
                    getAgendaStar(SessionDetailFragment.this).setImageDrawable(ViewStyler.tintedDrawable(getHostActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                // The description switches to the add label even when toAgenda kept the star icon
                // unchanged.
                getAgendaStar(SessionDetailFragment.this).setContentDescription(AppSettings.getRawString("general_label_add_agenda"));
                for(Record r : records){
                    if(markNotAgenda){
                        removeFromAgenda(r, null);
                    }
                    else{
                        addToAgenda(r, null);
                    }

                    if (toAgenda) {
                        r.values.put("ismyagenda", "0");
                        // The row is refreshed after "ismyagenda" is set, so it reflects the
                        // removal.
                        updateSessionRow(SessionDetailFragment.this, agendaSelection, r);

                    }
                }


                d.dismiss();
            }
        };

        ActionDialog.NegativeButtonListener negativeButton = new ActionDialog.NegativeButtonListener() {
            @Override
            public void onNegative(View v,
                                   ActionDialog d) {
                // Cancelling puts the session state back, so the star and row match the data that
                // was left unchanged.
                if (d != null) {
                    d.dismiss();
                    updateSessionState(SessionDetailFragment.this);
                }
            }
        };

        String yes = AppSettings.getRawString("general_alert_button_yes");
        String no = AppSettings.getRawString("general_alert_button_no");

        OptionDialog.show(getHostActivity(), false, alertText, "", yes, no, positiveButton, negativeButton);

    }

    /**
     * Every record is marked "ismyagenda" = "0" before the call, whichever direction toAgenda
     * picks. recordToModify is passed through to both calls.
     */
    private void confirmRemoveSingle(final List<Record> records, final boolean toAgenda, String alertText, final Record recordToModify) {
        ActionDialog.AlertButtonListener positiveButton = new ActionDialog.AlertButtonListener() {

            @Override
            public void onPositive(View v, ActionDialog d) {
                getAgendaStar(SessionDetailFragment.this).setImageDrawable(ViewStyler.tintedDrawable(getHostActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                getAgendaStar(SessionDetailFragment.this).setContentDescription(AppSettings.getRawString("general_label_add_agenda"));
                // The star is reset to empty and given the add label before any record is
                // processed.
                for(Record r : records){
                    r.values.put("ismyagenda", "0");
                    if(toAgenda)
                        removeFromAgenda(r, recordToModify);
                    else
                        addToAgenda(r, recordToModify);

                    d.dismiss();
                }


            }
        };

        ActionDialog.NegativeButtonListener negativeButton = new ActionDialog.NegativeButtonListener() {
            @Override
            public void onNegative(View v,
                                   ActionDialog d) {
                // Cancelling puts the session state back, so the star and row match the data that
                // was left unchanged.
                if (d != null) {
                    d.dismiss();
                    updateSessionState(SessionDetailFragment.this);
                }
            }
        };

        String yes = AppSettings.getRawString("general_alert_button_yes");
        String no = AppSettings.getRawString("general_alert_button_no");

        OptionDialog.show(getHostActivity(), false, alertText, "", yes, no, positiveButton, negativeButton);

    }

    /**
     * When offline, nothing is requested, but the progress state set just above is left as it is.
     */
    private void loadAgendaRequest(boolean showProgress, int loaderId){
        if(showProgress) showProgress();
        if(NetworkUtils.isOnline(getHostActivity())){
            List<ParcelableNameValuePair> messageList = new ArrayList<ParcelableNameValuePair>();
            // The event id comes from AppConfig, not from the eventId field of this fragment.
            messageList.add(new ParcelableNameValuePair("eventid", AppConfig.getInstance().getEventId()));
            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(messageList, false);
            // The same loaderId tags both the operation and the loader, so results can be matched
            // to this request.
            AsyncInputOperations aio = new AsyncInputOperations(loaderId, agendaRequestObject);
            Bundle bundle = new Bundle();
            bundle.putParcelable("agendaRequestObject", aio);
            // reuse the running loader if there is one, otherwise start a new one
            AsyncLoader backgroundRequest = (AsyncLoader) getHostActivity().pqwpoepqmxmcvnk()
                    .wergergesddfbwq(loaderId);
            if (backgroundRequest != null)
                getHostActivity().pqwpoepqmxmcvnk()
                        .kvnkasjvnaksdsj(loaderId, bundle, this)
                        .skjfnskeroirteq();
            else
                getHostActivity().pqwpoepqmxmcvnk()
                        .wergeegkjgrgern(loaderId, bundle, this)
                        .skjfnskeroirteq();
        }
    }

    /**
     * Both the host activity and sendResult get the same code and intent. The extras carry the
     * refresh flag and the current agenda membership.
     */
    private void deliverAgendaResult(boolean refreshData) {
        Intent intent = new Intent();
        intent.putExtra("AGENDA_KEY_REFRESH_DATA", refreshData);
        intent.putExtra("AGENDA_KEY_STATUS", isInAgenda);
        getHostActivity().setResult(6989, intent);
        sendResult(6989, intent);
    }

    // "1" shows the star rating block, "2" shows the review block
    private void bindRatingViews(String reviewType, Record record) {
        if ("1".equals(reviewType)) {
            rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_rating).setOnClickListener(this);
            // The record travels with the view as its tag, so the click on this row can reach it.
            rootView.findViewById(R.id.view_rating).setTag(record);
            rootView.findViewById(R.id.view_rating_separator_top)
                    .setBackgroundColor(Color.parseColor("#f4f6f8"));
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.rb_speaker);
            LayerDrawable progressDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            int numberOfLayers = progressDrawable.getNumberOfLayers();
            int textColor = AppSettings.getIntValue("textcolor");
            // the text color at half opacity
            int dimmedColor = Color.parseColor("#7F" + Integer.toHexString(textColor).substring(2));
            // RatingBar layers are background (0), secondary progress (1) and progress (2). Filled
            // stars get the overlay color, layer 1 is cleared with color 0 under SRC_IN, and the
            // empty stars get the dimmed text color.
            for (int i = 0; i < numberOfLayers; i++) {
                if (i == 2) {
                    progressDrawable.getDrawable(i)
                            .setColorFilter(AppSettings.getIntValue("actionImageOverlayColor"),
                            PorterDuff.Mode.SRC_ATOP);
                } else if (i == 1) {
                    progressDrawable.getDrawable(i).setColorFilter(0, PorterDuff.Mode.SRC_IN);
                } else {
                    progressDrawable.getDrawable(i).setColorFilter(dimmedColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            TextView ratingValue = (TextView) rootView.findViewById(R.id.tv_rating_value);
            ratingValue.setTextColor(textColor);
            TextView ratingDescription = (TextView) rootView.findViewById(R.id.tv_rating_description);
            ratingDescription.setTextColor(dimmedColor);
            rootView.findViewById(R.id.image_view_arrow).setVisibility(View.GONE);
            // A row without "showratings" counts as "1", so ratings are shown by default.
            boolean showRatings = AppDatabase.queryFirstRowWithArg("ratingsnreviewssettings", "eventid",
                    AppConfig.getInstance().getEventId()).getValue("showratings", "1")
                    .equals("1");
            String description = "";
            String averageRating;
            if (record == null) {
                averageRating = "";
            } else {
                averageRating = record.getValue("averagerating", "0.0");
            }
            // An empty, "0.0" or "0" average all count as not rated, so that case falls to the
            // else branch and the bar shows zero.
            if (!StringUtils.isEmpty(averageRating) && !"0.0".equals(averageRating) && !"0".equals(averageRating)) {
                String deviceId = record == null ? "" : record.getValue("deviceid", "");
                String ownRating;
                if (record == null) {
                    ownRating = "";
                } else {
                    ownRating = record.getValue("ownrating", "");
                }
                String numberOfRates;
                if (record == null) {
                    numberOfRates = "";
                } else {
                    numberOfRates = record.getValue("numberofrates", "");
                }
                // The own rating uses the same empty, "0.0" or "0" test as the average, so a zero
                // own rating gets the not-rated-yet wording.
                if (!StringUtils.isEmpty(ownRating) && !"0.0".equals(ownRating) && !"0".equals(ownRating)) {
                    description = showRatings
                            ? String.format(AppSettings.getRawString("session_action_label_rate_you_rated_android"),
                            numberOfRates, ownRating)
                            : String.format(AppSettings.getRawString("rating_label_you_rated_android"), ownRating);
                } else if (StringUtils.isEmpty(deviceId)) {
                    description = showRatings
                            ? String.format(AppSettings.getRawString("session_action_label_rate_not_rated_yet_android"),
                            numberOfRates) : AppSettings.getRawString("rating_lable_you_not_rated_yet");
                } else if (showRatings) {
                    description = String.format(AppSettings.getRawString("rating_label_ratings_android"), numberOfRates);
                }
                float average = 0.0F;
                try {
                    // A value that passed the checks above can still fail to parse. The catch
                    // keeps the bar at 0 instead of throwing.
                    average = Float.valueOf(averageRating);
                } catch (NumberFormatException e) {
                    // not a number: keep 0
                }
                if (showRatings) {
                    ratingBar.setRating(average);
                    ratingValue.setVisibility(View.VISIBLE);
                    ratingValue.setText(averageRating);
                } else {
                    float own = 0.0F;
                    try {
                        own = Float.parseFloat(ownRating);
                    } catch (NumberFormatException e) {
                        // not rated yet: keep 0
                    }
                    ratingBar.setRating(own);
                    ratingValue.setVisibility(View.VISIBLE);
                    ratingValue.setText(ownRating);
                }
                ratingDescription.setText(description);
            } else {
                ratingBar.setRating(0.0F);
                if (showRatings) {
                    ratingDescription.setText(AppSettings.getRawString("session_label_no_rating_yet"));
                } else {
                    ratingDescription.setText(AppSettings.getRawString("rating_lable_you_not_rated_yet"));
                }
            }
        } else if ("2".equals(reviewType)) {
            rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_rating_separator_top)
                    .setBackgroundColor(Color.parseColor("#f4f6f8"));
            rootView.findViewById(R.id.view_rating).setVisibility(View.GONE);
            int overlayColor = AppSettings.getIntValue("actionImageOverlayColor");
            View reviewView;
            TextView reviewText;
            ImageView editIcon;
            Drawable icon;
            // Only one of the two review rows is visible. The agenda variant is used when
            // agendaEnabled is set, and the other row is hidden.
            if (agendaEnabled) {
                rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
                reviewView = rootView.findViewById(R.id.view_review_agenda);
                reviewText = (TextView) rootView.findViewById(R.id.tv_review_agenda);
                editIcon = (ImageView) rootView.findViewById(R.id.iv_edit_agenda);
                icon = ViewStyler.tintedDrawable(getContext(),
                        R.drawable.icon_notes_agenda, overlayColor);
            } else {
                rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
                reviewView = rootView.findViewById(R.id.view_review);
                reviewText = (TextView) rootView.findViewById(R.id.tv_review);
                editIcon = (ImageView) rootView.findViewById(R.id.iv_edit);
                icon = ViewStyler.tintedDrawable(getContext(), R.drawable.icon_notes_nav,
                        overlayColor);
            }
            reviewView.setVisibility(View.VISIBLE);
            reviewView.setTag(record);
            reviewView.setOnClickListener(this);
            reviewText.setTextColor(AppSettings.getIntValue("textcolor"));
            reviewText.setText(AppSettings.getRawString("rating_cell_label_review"));
            editIcon.setImageDrawable(icon);
        }
    }

    private void showProgress() {
        View progress = progressBar;
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            // 16 = FLAG_NOT_TOUCHABLE: block touches while loading
            getHostActivity().getWindow().setFlags(16, 16);
        } else {
            // Without a progress bar nothing is visible, so touches are re-enabled rather than
            // left blocked with no indicator.
            getHostActivity().getWindow().clearFlags(16);
        }
    }
}
