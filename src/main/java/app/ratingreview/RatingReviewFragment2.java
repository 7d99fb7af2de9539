/*
 * Shows a screen where the user gives a star rating and/or a written review for an item, with an
 * option to post anonymously, then submits it in the background. onViewCreated reads the arguments
 * into fields, which decide which widgets are shown. The toolbar action runs submitReview, which
 * validates the input and copies the values into the submit fields. SubmitReviewTask then hands
 * those values to RatingReviewService off the main thread, and handleSubmitResult turns the
 * returned Record into an alert or a toast. On success or an "already rated" reply, the screen
 * sets an OK result carrying the type and navigates back.
 */
package app.ratingreview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import app.locale.AppConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class RatingReviewFragment2 extends BaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener
{

    private String type;
    private String id;
    private RatingBar ratingBar;
    private ImageView anonymousCheck;
    private boolean allowRating;
    private boolean allowReview;
    private boolean allowAnonymous;
    private boolean showRating;
    private boolean showReview;
    private ProgressDialog progressDialog;
    /**
     * Chooses which wording the success alert uses: the moderation notice when true, the thank-you
     * text otherwise.
     */
    private boolean moderation;
    private String imageUrl;
    private String company;
    private String function;
    private String name;
    private TextView ratingLabel;
    private EditText reviewText;
    /**
     * The submission in flight, if any; a new submit or onDestroy cancels it first, so at most one
     * task is tracked at a time.
     */
    private SubmitReviewTask submitTask;
    /**
     * When true, closing the screen after a reply opens the results screen through
     * openReviewDetail; on success, false instead stores the rating locally through sendRating.
     */
    private boolean showDetail;
    /**
     * These four fields are written on the main thread just before the task starts, so the
     * background call reads plain values and never touches views; the application context can
     * outlive this fragment.
     */
    private Context submitContext;
    private float submitRating;
    private String submitReviewText;
    private boolean submitAnonymous;


    /**
     * Records a screen view whose path is built from the "106" key, "detail" and the item id.
     */
    @Override
    public void J0(Bundle savedInstanceState)
    {
        super.J0(savedInstanceState);
        Analytics.trackScreen(this, Analytics.buildPath("106", "detail", id));
    }

    /**
     * Looks up the feature flag for the "106" key and the current user, and reports a launcher
     * event with that flag.
     */
    @Override
    public void P0(Bundle savedInstanceState)
    {
        super.P0(savedInstanceState);
        SessionManager sessionManager = SessionManager.getInstance();
        String featureKey = FeatureFlags.getFlag("106", sessionManager.getUserId());
        Tracker.analytics.trackEvent("launcher", featureKey, "RatingReview");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 777 must match the check in onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS keeps
        // the submit action in the bar instead of the overflow menu.
        MenuItem menuItem = menu.add(0, 777, 0, AppConfig.getRawString("rating_action_submit"));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_rating_review, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Dismisses the dialog and cancels any running task, so that no callback from the task
        // later works on a destroyed screen.
        super.onDestroy();
        dismissProgressDialog();
        if (submitTask != null)
        {
            submitTask.cancel(true);
            submitTask = null;
        }
    }


    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 777)
        {
            submitReview();
        }
        return super.onOptionsItemSelected(item);
    }


    private void navigateBack()
    {
        Navigator.goBack(this);
    }


    /**
     * Checks run in order and stop at the first failure: no network opens an error dialog; an
     * allowed but unset rating (0 stars) shows a toast; an empty review is rejected only when
     * rating is not allowed.
     */
    private void submitReview()
    {
        if (!NetworkUtils.isOnline(getContext()))
        {
            showConnectionError();
            return;

        }

        if (allowRating && 0 >= ratingBar.getRating())
        {
            Toast.makeText(getContext(), AppConfig.getRawString("rating_error_invalid_rating"),
                Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: allowRating false, allowReview true and a blank text box gives the "please
        // enter review" toast; with allowRating true, a blank review passes as long as at least
        // one star is set.
        if (!allowRating && allowReview && StringUtils.isEmpty(reviewText.getText().toString()))
        {
            Toast.makeText(getContext(), AppConfig.getRawString("rating_error_please_enter_review"),
                Toast.LENGTH_SHORT).show();
            return;
        }

        // Cancels an older task before starting the new one, so two replies for the same item are
        // not both handled.
        if (submitTask != null)
        {
            submitTask.cancel(true);
            submitTask = null;
        }

        // Captures the current values here on the main thread; ratingBar and anonymousCheck are
        // read even when their rows are hidden, and then hold their defaults of 0 stars and not
        // selected.
        submitContext = getContext().getApplicationContext();
        submitRating = ratingBar.getRating();
        submitReviewText = reviewText.getText().toString();
        submitAnonymous = anonymousCheck.isSelected();
        submitTask = new SubmitReviewTask(RatingReviewFragment2.this);
        submitTask.execute();

    }


    /**
     * Runs on the background thread inside doInBackground, and uses only the snapshot fields plus
     * type, id and the allow flags set in onViewCreated.
     */
    private Record createRatingRequest()
    {
        RatingReviewService ratingReviewService = new RatingReviewService();
        return ratingReviewService.addRatingReview(submitContext, type, id,
                allowRating,
                allowReview,
                allowAnonymous,
                submitRating,
                submitReviewText,
                submitAnonymous);
    }

    /**
     * Runs on the main thread after the progress dialog is dismissed. A null Record, a missing
     * KEY_STATUS, an unknown status, or a failure other than ERROR_ALREADY_RATED all end in the
     * same generic "something went wrong" toast, and the screen stays open.
     */
    private void handleSubmitResult(Record submitResponse)
    {
        if (submitResponse == null)
        {
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (submitResponse.containsKey("KEY_STATUS"))
        {
            if ("STATUS_SUCCESS".equals(submitResponse.getString("KEY_STATUS")))
            {
                if (moderation)
                {
                    showAlert(AppConfig.getRawString("rating_alert_title_moderation"), AppConfig.getRawString("rating_alert_message_moderation"));
                }
                else
                {
                    showAlert(AppConfig.getRawString("rating_alert_title_thanks"), AppConfig.getRawString("rating_alert_message_thanks"));
                }
            }
            else if ("STATUS_FAILED".equals(submitResponse.getString("KEY_STATUS")))
            {
                // KEY_ERROR falls back to an empty string, so a failure Record without an error
                // code takes the generic branch.
                if("ERROR_ALREADY_RATED".equals(submitResponse.getString("KEY_ERROR", "")))
                {
                    Toast.makeText(getContext(), AppConfig.getRawString("rating_alert_message_already_rated"),
                            Toast.LENGTH_SHORT).show();
                    if(showDetail)
                    {
                        openReviewDetail();
                    }
                    // An "already rated" reply is treated like a finished submission: the caller
                    // receives RESULT_OK with the type, and the screen closes.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("KEY_TYPE", type);
                    setResult(Activity.RESULT_OK, returnIntent);
                    navigateBack();
                }
                else
                {
                    Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                }
            } else
            {
                Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        }
    }

    private void openReviewDetail()
    {
        RatingReviewService ratingReviewService = new RatingReviewService();
        ratingReviewService.openRatingResults(getActivity(), type, id, name, showRating, showReview, imageUrl, company, function, allowRating, allowReview);
    }

    /**
     * Creates the dialog once and reuses it; an early return when it is already showing keeps a
     * second submit from calling show again.
     */
    private void showProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity());
        }
        else if (progressDialog.isShowing())
        {
            return;
        }
        progressDialog.setMessage(AppConfig.getRawString("photosharer_alert_message_uploading"));
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back; only
        // the task's onPostExecute or onCancelled, or onDestroy, removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the screen has nothing to rate, so it closes right away and sets up no
        // views.
        if (getArguments() == null)
        {
            navigateBack();
            return;
        }
        setHasOptionsMenu(true);
        type = getArguments().getString("KEY_TYPE", "");
        id = getArguments().getString("KEY_ID", "");
        allowRating = getArguments().getBoolean("KEY_ALLOW_RATING", false);
        allowReview = getArguments().getBoolean("KEY_ALLOW_REVIEW", false);
        showReview = getArguments().getBoolean("KEY_SHOW_REVIEW", false);
        showRating = getArguments().getBoolean("KEY_SHOW_RATING", false);
        allowAnonymous = getArguments().getBoolean("KEY_ALLOW_ANONYMOUS", false);

        // Closes the screen when type or id is missing, or when neither rating nor review is
        // allowed, since the form would then have nothing to submit.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(id) || (!allowRating && !allowReview))
        {
            navigateBack();
            return;
        }

        moderation = getArguments().getBoolean("KEY_MODERATION", false);
        showDetail = getArguments().getBoolean("KEY_SHOW_DETAIL", false);
        int textColor = AppConfig.getIntValue("textcolor");

        ratingBar = view.findViewById(R.id.ratingBar);
        reviewText = view.findViewById(R.id.et_review);
        anonymousCheck = view.findViewById(R.id.iv_post_anonymously);

        // Drops the first two hex digits (the alpha byte) to keep only the RGB part; for example
        // 0xFF333333 gives "ff333333" and then "333333". This needs toHexString to return eight
        // digits, that is, an alpha of at least 0x10.
        String textColorPart = Integer.toHexString(textColor).substring(2);

        if (allowRating)
        {
            ratingBar.setVisibility(View.VISIBLE);
            ratingLabel = view.findViewById(R.id.tv_rating);
            // Prefixes alpha 0x1A (26 of 255, about 10%), so "#1A333333" is a faint tint of the
            // text color used as the label background.
            int labelBgColor = Color.parseColor("#1A" + textColorPart);
            ratingLabel.setBackgroundColor(labelBgColor);
            ratingLabel.setTextColor(textColor);
            ratingLabel.setVisibility(View.VISIBLE);
            // Starts the label at "0" to match an untouched bar; onRatingChanged then updates it.
            ratingLabel.setText(String.format(AppConfig.getRawString("rating_label_stars_android"), "0"));
            ratingBar.setOnRatingBarChangeListener(this);

            // Layer index 2 gets the accent color with SRC_ATOP; every other layer is tinted with
            // the faint label color using SRC_IN.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            int count = stars.getNumberOfLayers();
            for (int i = 0; i < count; i++)
            {
                if(i == 2)
                {
                    stars.getDrawable(i).setColorFilter(AppConfig.getIntValue("actionImageOverlayColor"), PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    stars.getDrawable(i).setColorFilter(labelBgColor, PorterDuff.Mode.SRC_IN);
                }
            }

            // On API levels above 23 it writes 0.3f into the private mTouchProgressOffset field of
            // AbsSeekBar by reflection. If the field is absent or not accessible, the exception is
            // printed and the bar keeps its default offset.
            if(Build.VERSION.SDK_INT > 23)
            {
                // adjust the rating bar's touch offset through its private field
                try
                {
                    Field field = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                    field.setAccessible(true);
                    field.set(ratingBar, 0.3f);
                } catch (NoSuchFieldException|IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (allowReview)
        {
            TextView labelReview = view.findViewById(R.id.tv_label_review);
            labelReview.setVisibility(View.VISIBLE);
            labelReview.setBackgroundColor(AppConfig.getIntValue("seperatorBackgroundColor"));
            labelReview.setText(AppConfig.getRawString("rating_label_review"));
            labelReview.setTextColor(AppConfig.getIntValue("separatorTextColor"));
            reviewText.setVisibility(View.VISIBLE);
            reviewText.setHint(AppConfig.getRawString("rating_placeholder_review"));
        }

        if (allowAnonymous)
        {

            // Alpha 0xB2 (178 of 255, about 70%) gives the anonymous label a softened version of
            // the text color.
            int anonymousTextColor = Color.parseColor("#B2" + textColorPart);
            view.findViewById(R.id.view_separator).setVisibility(View.VISIBLE);
            TextView anonymousCheckLabel = (TextView) view.findViewById(R.id.tv_post_anonymously);
            anonymousCheckLabel.setVisibility(View.VISIBLE);
            anonymousCheckLabel.setTextColor(anonymousTextColor);
            String postAnonymously = AppConfig.getRawString("rating_checkbox_anonymous");
            anonymousCheckLabel.setText(postAnonymously);
            anonymousCheck.setVisibility(View.VISIBLE);
            anonymousCheck.setContentDescription(postAnonymously);
            anonymousCheck.setOnClickListener(this);
        }

        // Type "2" shows only a title with the name and hides the profile block; every other type
        // shows the profile picture or initials, the name and a function/company line.
        if ("2".equals(type))
        {
            //hide profile data
            view.findViewById(R.id.view_user_profile).setVisibility(View.GONE);

            TextView ratingTitle = view.findViewById(R.id.tv_rating_title);
            ratingTitle.setVisibility(View.VISIBLE);
            name = getArguments().getString("KEY_NAME", "");
            ratingTitle.setText(name);
        }
        else
        {

            view.findViewById(R.id.tv_rating_title).setVisibility(View.GONE);
            //show profile data
            view.findViewById(R.id.view_user_profile).setVisibility(View.VISIBLE);

            imageUrl = getArguments().getString("KEY_IMAGE_URL", "");
            name = getArguments().getString("KEY_NAME", "");

            //set image
            if (StringUtils.isEmpty(imageUrl))
            {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
                view.findViewById(R.id.tv_initial).setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(name))
                {
                    TextView initialText = view.findViewById(R.id.tv_initial);
                    initialText.setText(DisplayUtils.getInitials(name));
                }
            } else
            {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_initial).setVisibility(View.GONE);
                ImageLoader.load((ImageView) view.findViewById(R.id.iv_profile_picture), imageUrl);
            }

            //set name
            if (StringUtils.isEmpty(name))
            {
                view.findViewById(R.id.tv_name).setVisibility(View.GONE);
            } else
            {
                TextView nameTxt = view.findViewById(R.id.tv_name);
                nameTxt.setText(name);
            }

            // Joins the non-empty function and company with ", " only when both exist; for example
            // "Host" and "Team" give "Host, Team", while only "Team" gives "Team", and an empty
            // result hides the description.
            StringBuilder stringBuilder = new StringBuilder();

            //set function
            function = getArguments().getString("KEY_FUNCTION", "");
            if (!StringUtils.isEmpty(function))
            {
                stringBuilder.append(function);
            }
            //set company
            company = getArguments().getString("KEY_COMPANY", "");
            if (!StringUtils.isEmpty(company))
            {
                if (!StringUtils.isEmpty(stringBuilder.toString()))
                {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(company);
            }

            if (StringUtils.isEmpty(stringBuilder.toString()))
            {
                view.findViewById(R.id.tv_description).setVisibility(View.GONE);
            } else
            {
                ((TextView) view.findViewById(R.id.tv_description)).setText(stringBuilder);
            }

        }

        // Resets the anonymous state to unchecked; submitReview reads this selected flag, not the
        // icon.
        anonymousCheck.setSelected(false);

        ViewStyler.applyDefaultStyle((ViewGroup)view);

        // Keeps the keyboard hidden when the screen opens, even though the review box may be
        // shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onClick(View v)
    {
        // Toggles the selected state, which is what gets submitted, and swaps the icon to match:
        // the plain unchecked box, or a check tinted with the accent color.
        if (R.id.iv_post_anonymously == v.getId())
        {
            if(v.isSelected())
            {
                v.setSelected(false);
                anonymousCheck.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.checkbox_unchecked));
            }
            else
            {
                v.setSelected(true);
                anonymousCheck.setImageDrawable(ViewStyler.tintDrawable(v.getContext(), R.drawable.ic_check, AppConfig.getIntValue("actionImageOverlayColor")));
            }
        }
    }

    /**
     * The OK button is the only way this alert closes (the false argument is passed as in
     * showConnectionError). It either opens the results or stores the rating locally, and then
     * returns RESULT_OK with the type and navigates back.
     */
    private void showAlert(String title, String message)
    {
        ActionDialog.AlertButtonListener alertButtonListener = new ActionDialog.AlertButtonListener()
        {

            @Override
            public void onClick(View view, ActionDialog dialog)
            {
                dialog.dismiss();
                if(showDetail)
                {
                    openReviewDetail();
                }
                else
                {
                    // Reads the live widgets again rather than the submit snapshot; these normally
                    // match because submission ends with this alert.
                    sendRating(type, id, ratingBar.getRating(), reviewText.getText().toString());
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("KEY_TYPE", type);
                setResult(Activity.RESULT_OK, returnIntent);
                navigateBack();
            }
        };

        OptionDialog.showOptions(getActivity(), false, title, message, AppConfig.getRawString("general_alert_button_ok"), alertButtonListener);
    }


    private void showConnectionError()
    {
        String message = AppConfig.getRawString("general_alert_message_please_check_your_connection");
        String alertTitle = AppConfig.getRawString("general_alert_title_error");
        OptionDialog.showAlert(getContext(), false, alertTitle, message);
    }


    /**
     * Passes its first two parameters through together with the event id from SessionManager;
     * showAlert calls it with the item's type and id.
     */
    private void sendRating(String eventId, String sessionId, float rating, String comment)
    {
        SessionManager sessionManager = SessionManager.getInstance();
        RatingReviewService ratingReviewService = new RatingReviewService();
        ratingReviewService.storeRatingLocally(getContext().getApplicationContext(), eventId, sessionId, sessionManager.getEventId(), rating, comment);
    }

    /**
     * Any value below 1, including half a star, shows the invalid-rating toast. The label is
     * rewritten only at exactly 0, so a 0.5 value leaves the previous count visible.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b)
    {
        if (1 > v)
        {
            Toast.makeText(getContext(), AppConfig.getRawString("rating_error_invalid_rating"),
                    Toast.LENGTH_SHORT).show();
            if (ratingLabel != null && v == 0.0)
            {
                ratingLabel.setText(String.format(AppConfig.getRawString("rating_label_stars_android"),
                        Math.round(v)));
            }
        }
        else if (ratingLabel != null)
        {
            // Math.round on the float rounds half up, so 3.5 stars shows as 4 and 2.0 shows as 2.
            ratingLabel.setText(String.format(AppConfig.getRawString("rating_label_stars_android"),
                    Math.round(v)));
        }
    }

    /**
     * Static and holding only a weak reference, so a pending task does not keep the fragment in
     * memory; each callback returns quietly once the fragment has been collected.
     */
    private static class SubmitReviewTask extends AsyncTask<Void, Void, Record>
    {

        private WeakReference<RatingReviewFragment2> fragmentRef;

        public SubmitReviewTask(RatingReviewFragment2 ratingReviewFragment2)
        {
            fragmentRef = new WeakReference<>(ratingReviewFragment2);
        }

        @Override
        protected Record doInBackground(Void... voids)
        {
            // Returns null when the fragment has already been collected; onPostExecute then
            // returns early as well, so no result is shown.
            if (fragmentRef.get() == null)
            {
                return null;
            }
            return fragmentRef.get().createRatingRequest();
        }

        /**
         * Runs instead of onPostExecute after cancel(true), so a cancelled submit only removes the
         * progress dialog and shows no result.
         */
        @Override
        protected void onCancelled(Record record)
        {
            super.onCancelled(record);
            if (fragmentRef.get() == null)
            {
                return;
            }
            fragmentRef.get().dismissProgressDialog();
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog appears before any work
         * starts.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (fragmentRef.get() == null)
            {
                return;
            }
            fragmentRef.get().showProgressDialog();
        }

        /**
         * Dismisses the dialog before handling the result, so any alert or toast is not shown
         * underneath it.
         */
        @Override
        protected void onPostExecute(Record submitResponse)
        {
            super.onPostExecute(submitResponse);

            if (fragmentRef.get() == null)
            {
                return;
            }

            fragmentRef.get().dismissProgressDialog();
            fragmentRef.get().handleSubmitResult(submitResponse);
        }
    }
}
