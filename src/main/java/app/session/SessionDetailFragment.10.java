package app.session;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.utils.StringUtils;
import app.locale.AppConfig;
import app.ratingreview.RatingReviewService;
import app.polls.Reloadable;

import java.lang.ref.WeakReference;

public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

    class SessionViewHolder {
        private View itemView;
        private TextView sessionName;
        private TextView premiumExtraLine;
        private TextView dateAndTime;
        private TextView location;
        private TextView speakers;
        private ImageView meetingImage;
        private ImageView locationImage;
        private ImageView speakerImage;
        private ImageView starMyAgenda;
        private ImageView trackColor1;
        private ImageView trackColor2;
        private ImageView trackColor3;
        private ImageView trackColor4;
        private ImageView trackColor5;
        /**
         * The circles are looked up once here, so a row's track colors can be changed without
         * searching the layers again. There are exactly five track slots.
         */
        private GradientDrawable trackCircle1;
        private GradientDrawable trackCircle2;
        private GradientDrawable trackCircle3;
        private GradientDrawable trackCircle4;
        private GradientDrawable trackCircle5;
        private LinearLayout agendaSession;
        private RelativeLayout locationRow;
        private RelativeLayout speakerRow;
        private LinearLayout tagContainer;
        private LinearLayout circleContainer;
        private View sideLine;

        //session tags

        String sessionLabelFull = AppConfig.getRawString("session_label_full");
        /**
         * The status codes start at -1, and this holder never assigns them. The full and closed
         * tags use the same red.
         */
        int fullStatusCode = -1;
        int fullColor = Color.rgb(231, 76, 60);
        String closedLabel = AppConfig.getRawString("session_label_closed");
        int closedStatusCode = -1;
        int closedColor =  Color.rgb(231, 76, 60);
        String registrationRequiredLabel = AppConfig.getRawString("session_label_registrationrequired");
        int registrationRequiredStatusCode = -1;
        int registrationRequiredColor = Color.rgb(243, 156, 18);
        String registeredLabel = AppConfig.getRawString("session_label_registered");
        int registeredStatusCode = -1;
        int registeredColor = Color.rgb(46, 204, 113);



        public SessionViewHolder(View rowView) {

            this.itemView = rowView;

            //assign views
            sessionName = (TextView) rowView.findViewById(R.id.tv_session_name);
            premiumExtraLine = (TextView) rowView.findViewById(R.id.tv_session_premium_extra_line);
            dateAndTime = (TextView) rowView.findViewById(R.id.tv_session_date_and_time);
            location = (TextView) rowView.findViewById(R.id.tv_session_location);
            speakers = (TextView) rowView.findViewById(R.id.tv_session_speakers);
            starMyAgenda = (ImageView) rowView.findViewById(R.id.image_view_star_my_agenda);
            trackColor1 = (ImageView) rowView.findViewById(R.id.track_color1);
            trackColor2 = (ImageView) rowView.findViewById(R.id.track_color2);
            trackColor3 = (ImageView) rowView.findViewById(R.id.track_color3);
            trackColor4 = (ImageView) rowView.findViewById(R.id.track_color4);
            trackColor5 = (ImageView) rowView.findViewById(R.id.track_color5);
            agendaSession = (LinearLayout) rowView.findViewById(R.id.linear_agenda_session);
            locationRow = (RelativeLayout) rowView.findViewById(R.id.rel_session_location);
            speakerRow = (RelativeLayout) rowView.findViewById(R.id.rel_session_speaker);
            tagContainer = (LinearLayout) rowView.findViewById(R.id.tag_container);
            circleContainer = (LinearLayout) rowView.findViewById(R.id.linear_circle);
            sideLine = rowView.findViewById(R.id.side_line);
            meetingImage = (ImageView) rowView.findViewById(R.id.meeting_image);
            speakerImage = (ImageView) rowView.findViewById(R.id.iv_session_speaker);
            locationImage = (ImageView) rowView.findViewById(R.id.iv_session_location);

            //style textviews
            ViewStyler.styleText(sessionName);
            // applyTextColor finds its view by id inside rowView, so these ids must match the
            // fields assigned above.
            ViewStyler.applyTextColor(R.id.tv_session_name, AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(premiumExtraLine);
            ViewStyler.applyTextColor(R.id.tv_session_premium_extra_line,  AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(dateAndTime);
            ViewStyler.applyTextColor(R.id.tv_session_date_and_time, AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(location);
            ViewStyler.applyTextColor(R.id.tv_session_location,  AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(speakers);
            ViewStyler.applyTextColor(R.id.tv_session_speakers, AppConfig.getIntValue("textcolor"), rowView);

            //setup drawables
            LayerDrawable layerDrawable1 = (LayerDrawable) trackColor1.getDrawable();
            LayerDrawable layerDrawable2 = (LayerDrawable) trackColor2.getDrawable();
            LayerDrawable layerDrawable3 = (LayerDrawable) trackColor3.getDrawable();
            LayerDrawable layerDrawable4 = (LayerDrawable) trackColor4.getDrawable();
            LayerDrawable layerDrawable5 = (LayerDrawable) trackColor5.getDrawable();

            trackCircle1 = (GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) layerDrawable2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) layerDrawable3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) layerDrawable4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) layerDrawable5.findDrawableByLayerId(R.id.track_circle);

        }


        public void hideLocation(){
          // GONE also removes the row's space from the layout, not just its content.
          locationRow.setVisibility(View.GONE);
        };
        /**
         * The row is made visible again before the text is set, because a recycled row may have
         * been hidden by hideLocation.
         */
        public void showLocation(String locationString){

            locationRow.setVisibility(View.VISIBLE);
            location.setText(locationString);
        };

    }

    // Holds the fragment through a weak reference
    private static final class SessionDataTask extends AsyncTask<String, Void, Record> {

        /**
         * The task is static and keeps only a weak reference, so a running fetch does not keep a
         * closed fragment alive.
         */
        private WeakReference<SessionDetailFragment> fragmentRef;
        private String mode;

        public SessionDataTask(SessionDetailFragment fragment, String _mode) {
            fragmentRef = new WeakReference<SessionDetailFragment>(fragment);
            mode = _mode;
        }

        @Override
        protected Record doInBackground(String... params) {
            Record value = null;
            // Both checks must pass before any fetch, so an empty session id or an already
            // collected fragment yields null without a network call. The caller must pass at least
            // one parameter, since params[0] is read unconditionally.
            if (fragmentRef.get() != null && !StringUtils.isEmpty(params[0])) {
                // Only modes "1" (rating) and "2" (review) fetch anything. Any other mode leaves
                // value null, and null is still delivered to onPostExecute.
                switch (mode) {
                    case "1": {
                        // The application context is passed rather than the fragment's own
                        // context, so the service call does not hold on to the fragment.
                        value = new RatingReviewService().fetchRating(fragmentRef.get().getContext().getApplicationContext(), "2", params[0]);
                        break;
                    }
                    case "2": {
                        value = new RatingReviewService().fetchReview(fragmentRef.get().getContext().getApplicationContext(), "2", params[0]);
                        break;
                    }
                }
            }
            return value;


        }


        @Override
        protected void onPostExecute(Record value) {
            super.onPostExecute(value);

            // The fragment may have been collected while the task ran. In that case the result is
            // dropped rather than applied.
            if (fragmentRef.get() == null) return;
            applyRatingResult(fragmentRef.get(), mode, value);

        }

    }


}
