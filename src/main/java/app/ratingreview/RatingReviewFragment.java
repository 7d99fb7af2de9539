/*
 * Shows a rating summary and a list of reviews for one item, configured entirely from fragment
 * arguments that select the item, its header and which of the two sections appear. onViewCreated
 * checks the arguments, styles the header and the rating rows, then calls startLoad, which runs a
 * LoadReviewsTask. The task fetches the rating summary first and hands it to updateRatingSummary
 * through publishProgress, then returns the review list for bindReviews on the main thread. The
 * task holds the fragment only weakly, and a modal loading dialog stays up from onPreExecute until
 * the task finishes or is cancelled. ReviewAdapter and ReviewViewHolder render one review record
 * per row.
 */
package app.ratingreview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.RoundedImageView;

import compat.ColorUtils;
import app.locale.AppConfig;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own pull-to-refresh listener, so a swipe reruns the same load that onViewCreated
 * starts, with the values stored from the arguments.
 */
public class RatingReviewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * At most one load runs at a time: startLoad cancels and replaces this task, and U0 cancels it
     * and clears it to null.
     */
    private LoadReviewsTask reviewTask;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays null until the first non-empty review result, then is kept and refilled by later
     * loads.
     */
    private ReviewAdapter reviewAdapter;
    /**
     * Set back to null after each dismiss, so the next showLoadingDialog builds a new dialog.
     */
    private ProgressDialog loadingDialog;
    /**
     * Assigned only when showRating is true; updateRatingSummary uses it without a null check,
     * which holds because the summary is fetched only when the same flag is true.
     */
    private View ratingContainer;
    /**
     * The star-count labels are bound in reverse: oneStarCount is tv_total_rating_5 and shows the
     * rated_5 count, and fiveStarCount is tv_total_rating_1 and shows rated_1.
     */
    private TextView averageRatingText, oneStarCount, twoStarCount, threeStarCount, fourStarCount, fiveStarCount, totalRatingsText, userRatingText;
    /**
     * Bars follow the same reversed binding as the labels, so oneStarBar is pb_rating_5 and is
     * driven by rated_5.
     */
    private ProgressBar oneStarBar, twoStarBar, threeStarBar, fourStarBar, fiveStarBar;
    /**
     * ARGB colors read from AppConfig in onViewCreated; bindReviews later derives a translucent
     * text color from textColor.
     */
    private int textColor, accentColor;
    private boolean showRating, showReview;
    /**
     * Copied from the arguments in onViewCreated so that onRefresh can rerun the identical load.
     */
    private String type, itemId;

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        String intentParam = null;
        Analytics.trackScreen(this, Analytics.buildScreenName("106", "list", intentParam));
    }

    @Override
    public void P0(Bundle args) {
        super.P0(args);

        String screenKey = FeatureFlags.getScreenKey("106", SessionManager.getInstance().getAppId());

        Tracker.analytics.trackEvent("launcher", screenKey, "RatingReviewDetail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_rating_review_detail, container, false);
    }

    @Override
    public void U0() {
        super.U0();
        dismissLoadingDialog();

        if (reviewTask != null) {
            reviewTask.cancel(true);
            reviewTask = null;
        }
    }

    @Override
    public void onRefresh() {
        startLoad(showRating, showReview, type, itemId);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Without arguments there is nothing to load, so the screen navigates back instead of
        // showing an empty layout.
        if (getArguments() == null) {
            showLoadError();
            return;
        }

        type = getArguments().getString("KEY_TYPE", "");
        itemId = getArguments().getString("KEY_ID", "");
        showRating = getArguments().getBoolean("KEY_SHOW_RATING", false);
        showReview = getArguments().getBoolean("KEY_SHOW_REVIEW", false);

        // A type and an id are both required, and at least one section must be enabled; otherwise
        // the load would fetch nothing.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(itemId) || (!showRating && !showReview)) {
            showLoadError();
            return;
        }

        // Type "2" shows a plain title made from KEY_NAME and hides the profile block; every other
        // type shows a profile block with avatar, name and description.
        if ("2".equals(type)) {
            rootView.findViewById(R.id.view_user_profile).setVisibility(View.GONE);
            TextView title = (TextView) rootView.findViewById(R.id.tv_rating_title);
            title.setVisibility(View.VISIBLE);
            title.setText(getArguments().getString("KEY_NAME", ""));
        } else {
            rootView.findViewById(R.id.tv_rating_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_user_profile).setVisibility(View.VISIBLE);
            String imageUrl = getArguments().getString("KEY_IMAGE_URL", "");
            String name = getArguments().getString("KEY_NAME", "");

            // Without an image URL the avatar is replaced by initials; a missing name leaves the
            // initials view visible with whatever text the layout gives it.
            if (StringUtils.isEmpty(imageUrl)) {
                rootView.findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_initial).setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(name)) {
                    ((TextView) rootView.findViewById(R.id.tv_initial)).setText(DisplayUtils.getInitials(name));
                }
            } else {
                rootView.findViewById(R.id.iv_profile_picture).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_initial).setVisibility(View.GONE);
                ImageLoader.load((ImageView) rootView.findViewById(R.id.iv_profile_picture), imageUrl, R.drawable.icon_bravano);
            }

            if (StringUtils.isEmpty(name)) {
                rootView.findViewById(R.id.tv_name).setVisibility(View.GONE);
            } else {
                TextView nameText = (TextView) rootView.findViewById(R.id.tv_name);
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(name);
            }

            // Joins function and company with ", ": function "Sales" and company "North office"
            // give "Sales, North office", only a company gives just the company, and neither hides
            // the view.
            StringBuilder description = new StringBuilder();
            String function = getArguments().getString("KEY_FUNCTION", "");
            if (!StringUtils.isEmpty(function)) {
                description.append(function);
            }

            String company = getArguments().getString("KEY_COMPANY", "");
            if (!StringUtils.isEmpty(company)) {
                if (!StringUtils.isEmpty(description.toString())) {
                    description.append(", ");
                }
                description.append(company);
            }

            if (StringUtils.isEmpty(description.toString())) {
                rootView.findViewById(R.id.tv_description).setVisibility(View.GONE);
            } else {
                TextView descriptionText = (TextView) rootView.findViewById(R.id.tv_description);
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(description);
                // Sets the text again through the link helper after the plain setText, so any
                // links in the description become clickable.
                ViewStyler.setTextWithLinks(descriptionText, description.toString());
            }
        }

        // The accent color tints the rating box, star icons, row labels and bar progress, and the
        // text color is used for counts and, in translucent form, for secondary labels.
        accentColor = AppConfig.getIntValue("actionImageOverlayColor");
        textColor = AppConfig.getIntValue("textcolor");

        averageRatingText = (TextView) rootView.findViewById(R.id.tv_rating);
        // Bars and count labels are bound in reverse order of the view ids; see the field notes.
        oneStarBar = (ProgressBar) rootView.findViewById(R.id.pb_rating_5);
        twoStarBar = (ProgressBar) rootView.findViewById(R.id.pb_rating_4);
        threeStarBar = (ProgressBar) rootView.findViewById(R.id.pb_rating_3);
        fourStarBar = (ProgressBar) rootView.findViewById(R.id.pb_rating_2);
        fiveStarBar = (ProgressBar) rootView.findViewById(R.id.pb_rating_1);
        oneStarCount = (TextView) rootView.findViewById(R.id.tv_total_rating_5);
        twoStarCount = (TextView) rootView.findViewById(R.id.tv_total_rating_4);
        threeStarCount = (TextView) rootView.findViewById(R.id.tv_total_rating_3);
        fourStarCount = (TextView) rootView.findViewById(R.id.tv_total_rating_2);
        fiveStarCount = (TextView) rootView.findViewById(R.id.tv_total_rating_1);
        totalRatingsText = (TextView) rootView.findViewById(R.id.tv_total_rating);
        userRatingText = (TextView) rootView.findViewById(R.id.tv_user_rating);

        // The whole rating block is styled only when ratings are shown; the view_rating_details
        // container stays in its layout state otherwise.
        if (showRating) {
            rootView.findViewById(R.id.view_rating_details).setVisibility(View.VISIBLE);
            ratingContainer = rootView.findViewById(R.id.view_rating);
            // A rounded rectangle in the accent color becomes the background of the average-rating
            // box.
            GradientDrawable background = new GradientDrawable();
            background.setColor(accentColor);
            background.setCornerRadius(10f);
            ratingContainer.setBackground(background);

            ((TextView) rootView.findViewById(R.id.tv_max_rating)).setText(AppConfig.getRawString("rating_result_label_out_of_five"));
            ((TextView) rootView.findViewById(R.id.tv_rating_5)).setTextColor(accentColor);
            ((TextView) rootView.findViewById(R.id.tv_rating_4)).setTextColor(accentColor);
            ((TextView) rootView.findViewById(R.id.tv_rating_3)).setTextColor(accentColor);
            ((TextView) rootView.findViewById(R.id.tv_rating_2)).setTextColor(accentColor);
            ((TextView) rootView.findViewById(R.id.tv_rating_1)).setTextColor(accentColor);

            // One tinted star drawable is shared by all five star icons, which works because the
            // icons only display it and never change its state.
            Drawable drawable = ViewStyler.getTintedDrawable(getContext(), R.drawable.ic_star, accentColor);
            ((ImageView) rootView.findViewById(R.id.iv_star_5)).setImageDrawable(drawable);
            ((ImageView) rootView.findViewById(R.id.iv_star_4)).setImageDrawable(drawable);
            ((ImageView) rootView.findViewById(R.id.iv_star_3)).setImageDrawable(drawable);
            ((ImageView) rootView.findViewById(R.id.iv_star_2)).setImageDrawable(drawable);
            ((ImageView) rootView.findViewById(R.id.iv_star_1)).setImageDrawable(drawable);

            // Drops the alpha byte from the ARGB hex string of an opaque color: 0xFF333333 gives
            // "ff333333" and then "333333", so that a new alpha can be prefixed later.
            String hexTextColor = Integer.toHexString(textColor).substring(2);
            // Light grey that the background layer of every bar is tinted to.
            int backgroundColor = Color.parseColor("#F4F6F8");

            LayerDrawable layerDrawable;
            Drawable background1, progress;

            // Each bar gets a freshly loaded drawable, because a ProgressBar drives the level of
            // its drawable and one instance shared by five bars would show the same fill on all of
            // them.
            layerDrawable = (LayerDrawable) ColorUtils.loadLayerDrawable(getContext(), R.drawable.progress_bar);
            // The layers are found by the platform background and progress ids, and a layer
            // missing from the drawable is simply left untinted.
            background1 = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background1 != null) {
                background1.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            }

            progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                progress.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }

            oneStarBar.setProgressDrawable(layerDrawable);

            layerDrawable = (LayerDrawable) ColorUtils.loadLayerDrawable(getContext(), R.drawable.progress_bar);
            background1 = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background1 != null) {
                background1.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            }

            progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                progress.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }

            twoStarBar.setProgressDrawable(layerDrawable);

            layerDrawable = (LayerDrawable) ColorUtils.loadLayerDrawable(getContext(), R.drawable.progress_bar);
            background1 = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background1 != null) {
                background1.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            }

            progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                progress.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }

            threeStarBar.setProgressDrawable(layerDrawable);

            layerDrawable = (LayerDrawable) ColorUtils.loadLayerDrawable(getContext(), R.drawable.progress_bar);
            background1 = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background1 != null) {
                background1.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            }

            progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                progress.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }

            fourStarBar.setProgressDrawable(layerDrawable);

            layerDrawable = (LayerDrawable) ColorUtils.loadLayerDrawable(getContext(), R.drawable.progress_bar);
            background1 = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background1 != null) {
                background1.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            }

            progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                progress.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }

            fiveStarBar.setProgressDrawable(layerDrawable);

            oneStarCount.setTextColor(textColor);
            twoStarCount.setTextColor(textColor);
            threeStarCount.setTextColor(textColor);
            fourStarCount.setTextColor(textColor);
            fiveStarCount.setTextColor(textColor);

            // Prefixes alpha B2 (178 of 255, about 70 % opaque) to the text color, for example
            // "#B2333333", giving a softer color for the secondary labels.
            int lightColor = Color.parseColor("#B2" + hexTextColor);

            totalRatingsText.setTextColor(lightColor);
            // Placeholder text until the fetched summary replaces it: the ratings label formatted
            // with "0", and the not-yet-rated label.
            totalRatingsText.setText(String.format(AppConfig.getRawString("rating_label_ratings_android"), "0"));
            userRatingText.setTextColor(lightColor);
            userRatingText.setText(AppConfig.getRawString("rating_lable_you_not_rated_yet"));

        }

        // Styles the reviews heading with the separator colors; bindReviews hides it again when
        // the fetched list is empty.
        if (showReview) {
            TextView headingText = (TextView) rootView.findViewById(R.id.tv_label_review);
            headingText.setVisibility(View.VISIBLE);
            headingText.setBackgroundColor(AppConfig.getIntValue("seperatorBackgroundColor"));
            headingText.setText(AppConfig.getRawString("rating_title_reviews"));
            headingText.setTextColor(AppConfig.getIntValue("separatorTextColor"));
        }

        // Listener registration comes after all view setup so that a swipe cannot start a load
        // before the fields are set.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.view_refresh);
        refreshLayout.setOnRefreshListener(this);

        // Fonts are applied after the texts and visibilities above are in place, across the whole
        // root view hierarchy.
        ViewStyler.applyFonts((ViewGroup) rootView);

        // The first load reuses the same path as pull-to-refresh, using the values stored from the
        // arguments.
        startLoad(showRating, showReview, type, itemId);
    }

    /**
     * Cancels any earlier task before replacing it, so only the newest task's fields are
     * referenced by the fragment.
     */
    private void startLoad(boolean showRating, boolean showReview, String type, String id) {
        if (reviewTask != null) {
            reviewTask.cancel(true);
            reviewTask = null;
        }

        reviewTask = new LoadReviewsTask(this, showRating, showReview, type, id);
        reviewTask.execute();
    }

    /**
     * Runs on the main thread from onProgressUpdate, and a null summary leaves the placeholder
     * texts from onViewCreated unchanged.
     */
    private void updateRatingSummary(Record ratingSummary) {
        if (ratingSummary == null) {
            return;
        }

        String averageRating = ratingSummary.getString("averagerating", "");
        // Empty, "0" and "0.0" all mean no average yet: the box shows "-" and the accessibility
        // text says not rated, otherwise it reads, for example, "4.2" followed by the out-of-five
        // label.
        if (StringUtils.isEmpty(averageRating) || "0.0".equals(averageRating) || "0".equals(averageRating)) {
            averageRatingText.setText("-");
            ratingContainer.setContentDescription(AppConfig.getRawString("rating_label_not_rated_yet"));
        } else {
            averageRatingText.setText(averageRating);
            ratingContainer.setContentDescription(averageRating + " " +AppConfig.getRawString("rating_result_label_out_of_five"));
        }

        String ownRating = ratingSummary.getString("ownrating", "");
        // With no own rating, the not-rated message is shown only when deviceid is empty; when a
        // deviceid is present the line is hidden entirely.
        if (StringUtils.isEmpty(ownRating) || "0.0".equals(ownRating) || "0".equals(ownRating)) {
            String id = ratingSummary.getString("deviceid", "");
            if (StringUtils.isEmpty(id)) {
                userRatingText.setVisibility(View.VISIBLE);
                userRatingText.setText(AppConfig.getRawString("rating_label_not_rated_yet"));
            } else {
                userRatingText.setVisibility(View.GONE);
            }
        } else {
            userRatingText.setVisibility(View.VISIBLE);
            // A real own rating fills the you-rated format, so "4" shows as that label with 4
            // inserted.
            userRatingText.setText(String.format(AppConfig.getRawString("rating_label_you_rated_android"), ownRating));
        }

        String allRatings = ratingSummary.getString("numberofrates", "");
        // A zero or missing count of ratings hides the total label instead of showing zero
        // ratings.
        if (StringUtils.isEmpty(allRatings) || "0.0".equals(allRatings) || "0".equals(allRatings)) {
            totalRatingsText.setVisibility(View.GONE);
        } else {
            totalRatingsText.setVisibility(View.VISIBLE);
            totalRatingsText.setText(String.format(AppConfig.getRawString("rating_label_ratings_android"), allRatings));
        }

        // Missing per-star counts default to "0", so the integer parsing below sees zero for them.
        String rating5 = ratingSummary.getString("rated_5", "0");
        String rating4 = ratingSummary.getString("rated_4", "0");
        String rating3 = ratingSummary.getString("rated_3", "0");
        String rating2 = ratingSummary.getString("rated_2", "0");
        String rating1 = ratingSummary.getString("rated_1", "0");

        // highestCount is the largest of the five per-star counts, for example 12 for counts 12,
        // 5, 0, 3 and 12.
        int highestCount = Integer.valueOf(rating5);
        highestCount = Math.max(highestCount, Integer.valueOf(rating4));
        highestCount = Math.max(highestCount,Integer.valueOf(rating3));
        highestCount = Math.max(highestCount,Integer.valueOf(rating2));
        highestCount = Math.max(highestCount,Integer.valueOf(rating1));

        // Every bar shares the same maximum, the sum of all counts, so each bar fills in
        // proportion to its share: with counts 12, 5, 0, 3 and 12 the total is 32 and the rated_5
        // bar is 12/32 full.
        int total = Integer.valueOf(rating5) + Integer.valueOf(rating4) + Integer.valueOf(rating3) + Integer.valueOf(rating2) + Integer.valueOf(rating1);

        oneStarBar.setMax(total);
        twoStarBar.setMax(total);
        threeStarBar.setMax(total);
        fourStarBar.setMax(total);
        fiveStarBar.setMax(total);

        // Width of the widest count label, applied to all count labels so they line up
        int finalTextSize = 0;

        // The five blocks below repeat the same steps for rated_5 down to rated_1: set the bar
        // progress, show "-" for a zero count, and set an accessibility description on the row's
        // parent from the count and the star value.
        if (!StringUtils.isEmpty(rating5)) {
            oneStarBar.setProgress(Integer.valueOf(rating5));
            if ("0".equals(rating5)) {
                oneStarCount.setText("-");
                ((ViewGroup) oneStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), 0, 5));
            } else {
                oneStarCount.setText(rating5);
                ((ViewGroup) oneStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), rating5, 5));
            }

            // The label of a row holding the highest count is measured at its natural width; since
            // later rows overwrite the value, the last matching row in rated_5 to rated_1 order
            // decides.
            if (highestCount == Integer.valueOf(rating5)) {
                oneStarCount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                finalTextSize = oneStarCount.getMeasuredWidth();
            }
        }

        if (!StringUtils.isEmpty(rating4)) {
            twoStarBar.setProgress(Integer.valueOf(rating4));
            if ("0".equals(rating4)) {
                twoStarCount.setText("-");
                ((ViewGroup) twoStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), 0, 4));
            } else {
                twoStarCount.setText(rating4);
                ((ViewGroup) twoStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), rating4, 4));
            }

            if (highestCount == Integer.valueOf(rating4)) {
                twoStarCount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                finalTextSize = twoStarCount.getMeasuredWidth();
            }
        }

        if (!StringUtils.isEmpty(rating3)) {
            threeStarBar.setProgress(Integer.valueOf(rating3));
            if ("0".equals(rating3)) {
                threeStarCount.setText("-");
                ((ViewGroup) threeStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), 0, 3));
            } else {
                threeStarCount.setText(rating3);
                ((ViewGroup) threeStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), rating3, 3));
            }

            if (highestCount == Integer.valueOf(rating3)) {
                threeStarCount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                finalTextSize = threeStarCount.getMeasuredWidth();
            }
        }

        if (!StringUtils.isEmpty(rating2)) {
            fourStarBar.setProgress(Integer.valueOf(rating2));
            if ("0".equals(rating2)) {
                fourStarCount.setText("-");
                ((ViewGroup) fourStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), 0, 2));
            } else {
                fourStarCount.setText(rating2);
                ((ViewGroup) fourStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), rating2, 2));
            }

            if (highestCount == Integer.valueOf(rating2)) {
                fourStarCount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                finalTextSize = fourStarCount.getMeasuredWidth();
            }
        }

        if (!StringUtils.isEmpty(rating1)) {
            fiveStarBar.setProgress(Integer.valueOf(rating1));
            if ("0".equals(rating1)) {
                fiveStarCount.setText("-");
                ((ViewGroup) fiveStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), 0, 1));
            } else {
                fiveStarCount.setText(rating1);
                ((ViewGroup) fiveStarCount.getParent()).setContentDescription(String.format(AppConfig.getRawString("rating_review_info_android"), rating1, 1));
            }

            if (highestCount == Integer.valueOf(rating1)) {
                fiveStarCount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                finalTextSize = fiveStarCount.getMeasuredWidth();
            }
        }

        // All five labels are given the measured width so the bars start at the same horizontal
        // position; a zero width leaves the labels as they are.
        if (finalTextSize > 0) {
            oneStarCount.setWidth(finalTextSize);
            twoStarCount.setWidth(finalTextSize);
            threeStarCount.setWidth(finalTextSize);
            fourStarCount.setWidth(finalTextSize);
            fiveStarCount.setWidth(finalTextSize);
        }
    }

    /**
     * Returns early when the fragment has no view, since the task can finish after the view is
     * gone.
     */
    private void bindReviews(List<Record> reviews) {
        if (getView() == null) {
            return;
        }

        // An empty or null result clears any existing adapter and hides both the heading and the
        // list.
        if (reviews == null || reviews.isEmpty()) {

            if (reviewAdapter != null) {
                reviewAdapter.clearReviews();
                reviewAdapter.notifyDataSetChanged();
            }

            getView().findViewById(R.id.tv_label_review).setVisibility(View.GONE);
            getView().findViewById(R.id.rv_reviews).setVisibility(View.GONE);
        } else {
            // The adapter is created with the first non-empty result, and later results replace
            // its contents. tv_no_content is hidden whenever the adapter is attached to a list.
            getView().findViewById(R.id.tv_label_review).setVisibility(View.VISIBLE);
            // The first non-empty result builds the list, its layout manager and the adapter in
            // one go.
            if (reviewAdapter == null) {
                getView().findViewById(R.id.tv_no_content).setVisibility(View.GONE);

                RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.rv_reviews);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                String hexTextColor = Integer.toHexString(textColor).substring(2);
                // Prefixes alpha 7F (127 of 255, about half opaque) to the text color; the adapter
                // passes this color to the holder, which uses it for the review time and the empty
                // stars.
                int lightColor = Color.parseColor("#7F" + hexTextColor);

                String hexAccentColor = Integer.toHexString(accentColor).substring(2);
                Color.parseColor("#7F" + hexAccentColor);

                reviewAdapter = new ReviewAdapter(getContext(), textColor, accentColor, lightColor, showRating);
                reviewAdapter.addReviews(reviews);
                recyclerView.setAdapter(reviewAdapter);
            } else {
                RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.rv_reviews);
                // The adapter is re-attached only if the list no longer references it, and the
                // list is shown again since an earlier empty result may have hidden it.
                if (recyclerView.getAdapter() != reviewAdapter) {
                    getView().findViewById(R.id.tv_no_content).setVisibility(View.GONE);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(reviewAdapter);
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Refreshed results replace the old list rather than add to it, because addReviews
                // appends.
                reviewAdapter.clearReviews();
                reviewAdapter.addReviews(reviews);
                reviewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reuses an existing dialog and returns early if it is already visible, so repeated calls
     * never stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(H());
        } else if (loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
        // The dialog cannot be dismissed by the user, so it stays until the task callbacks or U0
        // close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Dismissing also drops the reference, so only a visible dialog is ever held.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Invalid arguments are handled by leaving the screen rather than by showing an error message.
     */
    private void showLoadError() {
        Navigator.goBack(this);
    }

    /**
     * Loads in the background: the rating summary is passed as a progress value and the review
     * list is the task result, and either part is skipped when its flag is off.
     */
    private static class LoadReviewsTask extends AsyncTask<Void, Record, List<Record>> {

        private boolean fetchRating, fetchReviews;
        /**
         * A weak reference lets the fragment be collected while a request is still running; every
         * callback checks it and does nothing once it is cleared.
         */
        private WeakReference<RatingReviewFragment> fragmentRef;
        private String type;
        private String itemId;

        public LoadReviewsTask(RatingReviewFragment fragment, boolean showRating, boolean showReview, String type, String itemId) {
            this.fragmentRef = new WeakReference<RatingReviewFragment>(fragment);
            this.fetchRating = showRating;
            this.fetchReviews = showReview;
            this.type = type;
            this.itemId = itemId;
        }

        @Override
        protected List<Record> doInBackground(Void... params) {
            if (fragmentRef.get() == null) {
                return null;
            }

            RatingReviewService service = new RatingReviewService();

            if (fetchRating) {
                // Sends the summary to the main thread through onProgressUpdate as soon as it is
                // available, before the slower review fetch starts.
                publishProgress(service.fetchRating(fragmentRef.get().getContext().getApplicationContext(), type, itemId));
            }

            // Cancellation between the two fetches skips the review request.
            if (isCancelled()) {
                return null;
            }

            if (fetchReviews) {
                return service.fetchReviews(fragmentRef.get().getContext().getApplicationContext(), type, itemId);
            } else {
                return null;
            }
        }

        @Override
        protected void onCancelled(List<Record> records) {
            super.onCancelled(records);

            if (fragmentRef.get() == null) {
                return;
            }

            if (fetchReviews)  {
                fragmentRef.get().bindReviews(records);
            }

            fragmentRef.get().dismissLoadingDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() == null) {
                return;
            }

            fragmentRef.get().showLoadingDialog();
        }

        @Override
        protected void onProgressUpdate(Record... values) {
            super.onProgressUpdate(values);
            // Only the first value is used because each publishProgress call here passes exactly
            // one summary.
            if (fragmentRef.get() != null && values != null) {
                fragmentRef.get().updateRatingSummary(values[0]);
            }
        }

        @Override
        protected void onPostExecute(List<Record> reviews) {
            super.onPostExecute(reviews);
            if (fragmentRef.get() == null) {
                return;
            }

            if (fetchReviews)  {
                fragmentRef.get().bindReviews(reviews);
            }

            fragmentRef.get().dismissLoadingDialog();
        }
    }

    /**
     * Finds the row views once per inflated row and applies the colors, which never change for a
     * given adapter.
     */
    private static class ReviewViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarImage;
        private TextView timeText;
        private TextView nameText;
        private TextView reviewText;
        private TextView initialsText;
        private RatingBar ratingBar;

        /**
         * grey is the translucent text color passed in by the adapter; it colors the time label
         * and the empty-star layers.
         */
        public ReviewViewHolder(View itemView, int textColor, int accentColor, int grey) {
            super(itemView);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.iv_profile_picture);
            initialsText = (TextView) itemView.findViewById(R.id.tv_initial);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_rating);
            timeText = (TextView) itemView.findViewById(R.id.tv_review_time);
            reviewText = (TextView) itemView.findViewById(R.id.tv_review);

            nameText.setTextColor(textColor);
            reviewText.setTextColor(textColor);
            timeText.setTextColor(grey);
            reviewText.setLinkTextColor(Color.BLUE);

            // Layer 2 is the filled stars, layer 1 the partial star, the rest the empty stars
            LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            // Tints every layer by index: layer 2 gets the accent color, layer 1 is made fully
            // transparent by SRC_IN with a transparent color, and each other index gets grey.
            int layers = layerDrawable.getNumberOfLayers();

            for (int i = 0; i < layers; i++) {
                if (i == 2) {
                    layerDrawable.getDrawable(i).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                } else if (i == 1) {
                    layerDrawable.getDrawable(i).setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                } else {
                    layerDrawable.getDrawable(i).setColorFilter(grey, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        /**
         * Static accessors used by the adapter to reach the holder's private views.
         */
        static RatingBar getRatingBar(final ReviewViewHolder holder) {
            return holder.ratingBar;
        }

        static RoundedImageView getAvatarImage(final ReviewViewHolder holder) {
            return holder.avatarImage;
        }

        static TextView getNameText(final ReviewViewHolder holder) {
            return holder.nameText;
        }

        static TextView getTimeText(final ReviewViewHolder holder) {
            return holder.timeText;
        }

        static TextView getReviewText(final ReviewViewHolder holder) {
            return holder.reviewText;
        }

        static TextView getInitialsText(final ReviewViewHolder holder) {
            return holder.initialsText;
        }
    }

    /**
     * Keeps its own list of review records, which bindReviews clears and refills, and binds each
     * record's fields into a ReviewViewHolder.
     */
    private static final class ReviewAdapter extends RecyclerView.Adapter<ReviewViewHolder> {

        private List<Record> reviews = new ArrayList<>();
        private Context context;
        private int textColor, accentColor, lightColor;
        /**
         * Created once per adapter and reused for every row; SimpleDateFormat instances must not
         * be shared across threads, and binding runs only on the main thread.
         */
        private SimpleDateFormat dateFormat;
        private boolean showRating;

        private ReviewAdapter(Context context, int textColor, int accentColor, int lightColor, boolean showRating) {
            this.context = context;
            this.lightColor = lightColor;
            this.textColor = textColor;
            this.accentColor = accentColor;
            // Timestamps are parsed as "yyyy-MM-dd HH:mm:ss" in UTC, so a relative time such as
            // minutes ago comes out right in any device time zone.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.showRating = showRating;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_review_item, parent, false), textColor, accentColor, lightColor);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            Record record = reviews.get(position);

            String firstName = record.fields.get("registrantfirstname");
            String lastName = record.fields.get("registrantname");
            String imageUrl = record.fields.get("registrantimageurl");

            // Without an image URL the row shows initials built from first and last name instead
            // of the avatar.
            if (StringUtils.isEmpty(imageUrl)) {
                ReviewViewHolder.getAvatarImage(holder).setVisibility(View.GONE);
                ReviewViewHolder.getInitialsText(holder).setVisibility(View.VISIBLE);
                ReviewViewHolder.getInitialsText(holder).setText(StringUtils.getInitials(firstName, lastName));
            } else {
                ReviewViewHolder.getAvatarImage(holder).setVisibility(View.VISIBLE);
                ReviewViewHolder.getInitialsText(holder).setVisibility(View.GONE);
                ImageLoader.load(ReviewViewHolder.getAvatarImage(holder), imageUrl, R.drawable.icon_bravano);
                ReviewViewHolder.getAvatarImage(holder).setContentDescription(AppConfig.getRawString("general_label_image"));
            }

            // Joins the names as first name plus a space plus last name; a missing first name
            // gives only the last name, and a missing last name leaves a trailing space.
            StringBuilder nameBuilder = new StringBuilder();
            if (!StringUtils.isEmpty(firstName)) {
                nameBuilder.append(firstName);
                nameBuilder.append(" ");
            }
            if (!StringUtils.isEmpty(lastName)) {
                nameBuilder.append(lastName);
            }

            // Names are passed through Html.fromHtml so HTML entities in them are decoded; API 24
            // and later need the mode argument, older versions only have the one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                ReviewViewHolder.getNameText(holder).setText(Html.fromHtml(nameBuilder.toString()));
            } else {
                ReviewViewHolder.getNameText(holder).setText(Html.fromHtml(nameBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
            }

            // A missing or non-numeric score is ignored, so the bar keeps whatever rating it
            // already showed.
            if (showRating) {
                ReviewViewHolder.getRatingBar(holder).setVisibility(View.VISIBLE);
                try {
                    ReviewViewHolder.getRatingBar(holder).setRating(Float.valueOf(record.fields.get("score")));
                } catch (NumberFormatException | NullPointerException e) {
                    // ignore
                }
            } else {
                ReviewViewHolder.getRatingBar(holder).setVisibility(View.GONE);
            }

            // An empty or unparsable timestamp leaves the time label with its previous text.
            if (!StringUtils.isEmpty(record.fields.get("rr_timestampcreated"))) {
                try {
                    Date created = dateFormat.parse(record.fields.get("rr_timestampcreated"));
                    ReviewViewHolder.getTimeText(holder).setText(TimeFormatter.formatRelative(created.getTime()));
                } catch (ParseException pe) {
                    // ignore
                }
            }

            // The review text is cleaned, set, and then re-set through the link helper with blue
            // links, matching the link color set in the holder.
            String reviewBody = StringUtils.cleanText(record.fields.get("review"));
            ReviewViewHolder.getReviewText(holder).setText(reviewBody);
            ViewStyler.setTextWithLinks(ReviewViewHolder.getReviewText(holder), reviewBody);
            ReviewViewHolder.getReviewText(holder).setLinkTextColor(Color.BLUE);
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        /**
         * Appends to the current list; callers clear it first when they replace the content.
         */
        public void addReviews(List<Record> reviews) {
            this.reviews.addAll(reviews);
        }

        /**
         * Empties the list without notifying the view; the caller calls notifyDataSetChanged
         * afterwards.
         */
        public void clearReviews() {
            this.reviews.clear();
        }
    }
}
