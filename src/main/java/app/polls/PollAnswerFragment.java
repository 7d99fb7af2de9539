/*
 * Shows one question of a voting poll at a time, with its vote count and results as either a pie
 * chart with a colour legend or a plain results list, and refreshes the data on a fixed countdown.
 * onCreateView reads the poll arguments, binds and styles the views, starts the first load and
 * starts the timer. Each load goes through a loader registered under one id; onLoadFinished stores
 * the returned questions and redraws the current one. The Next and Previous buttons move
 * currentIndex within the loaded list, and each time the countdown ends it restarts and reloads
 * without the spinner.
 */
package app.polls;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.voting.Option;
import com.tapcrowd.app.modules.voting.PieChartView;
import com.tapcrowd.app.modules.voting.PieSlice;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.modules.voting.VotingRequestObject;
import com.tapcrowd.app.modules.voting.VotingResponseObject;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.EventSession;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LanguageUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Strings;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import config.AppConfig;
import loader.OperationLoader;
import resources.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback and click listener, so both buttons and every poll load report
 * back to this one instance.
 */
public class PollAnswerFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    private RecyclerView optionsList;
    private RecyclerView colorOptionsList;
    private TextView questionText;
    private TextView questionNumberText;
    private Button nextButton;
    private Button previousButton;
    private ProgressBar loadingBar;

    private TextView votesText;
    private ProgressBar timerProgress;
    private TextView timerText;

    private RelativeLayout answerLayout;
    private PieChartView pieChart;
    private TextView autoRefreshText;

    private View rootView;

    /**
     * Replaced as a whole by each successful load; onClick reads it together with questionCount
     * and currentIndex.
     */
    private List<PollQuestion> questions = new ArrayList<>();
    private int questionCount;
    /**
     * Not reset when the data reloads, so an automatic refresh keeps the user on the question they
     * were viewing, clamped if the list shrank.
     */
    private int currentIndex;

    private long timeLeftMillis;
    /**
     * Replaced on every restart; startTimer cancels the previous one first so only one countdown
     * runs at a time.
     */
    private CountDownTimer timer;
    private String pollId;
    /**
     * Posts the delayed reload made when a countdown finishes; it is cleared in W0 together with
     * the timer.
     */
    private Handler handler = new Handler();
    /**
     * Length of each countdown and therefore the interval between automatic reloads.
     */
    private int pollDurationSeconds = 30;
    private PollObject poll;

    /**
     * SRC_ATOP paints the colour only over the drawable's existing pixels, so a button keeps its
     * shape and just changes colour.
     */
    private void tintDrawable(Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Sends an analytics event built from "105", "detail" and whatever pollId holds when this
     * runs.
     */
    @Override
    public void J0(Bundle bundle) {
        super.J0(bundle);
        Analytics.track(
                this,
                Analytics.createEvent("105", "detail", pollId)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_poll_answer, container, false);

        // Both values come from the fragment's argument bundle; pollId drives every load and poll
        // supplies the chart type used by showQuestion.
        pollId = M().getString("pollid");
        poll = M().getParcelable("poll");

        bindViews();
        setupViews();

        return rootView;
    }

    private void bindViews() {

        questionText = rootView.findViewById(R.id.tv_poll_question);
        questionNumberText = rootView.findViewById(R.id.tv_question_number);
        nextButton = rootView.findViewById(R.id.button_next);
        previousButton = rootView.findViewById(R.id.button_previous);
        loadingBar = rootView.findViewById(R.id.pb_loading);
        // Only a local reference is kept, because the view is hidden and given its text here and
        // never touched again.
        TextView noPollsText = rootView.findViewById(R.id.tv_polls_not_available);

        answerLayout = rootView.findViewById(R.id.rel_poll_answer);

        optionsList = rootView.findViewById(R.id.recycler_view_options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(H());
        optionsList.setLayoutManager(layoutManager);

        votesText = rootView.findViewById(R.id.tv_poll_question_votes);
        timerProgress = rootView.findViewById(R.id.progressbarCircle);
        timerText = rootView.findViewById(R.id.tvTimeCount);

        noPollsText.setVisibility(View.GONE);
        noPollsText.setText(AppConfig.getRawString(Strings.POLLS_NOT_AVAILABLE));
        nextButton.setText(AppConfig.getRawString(Strings.NEXT));
        previousButton.setText(AppConfig.getRawString(Strings.PREVIOUS));

        colorOptionsList = rootView.findViewById(R.id.recycler_view_option_with_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(H());
        colorOptionsList.setLayoutManager(colorLayoutManager);

        pieChart = rootView.findViewById(R.id.pie_chart_view);
        autoRefreshText = rootView.findViewById(R.id.tv_auto_refresh);
    }

    private void setupViews() {

        // The first load passes true, so the answer layout stays hidden behind the loading bar
        // until data arrives; timed reloads pass false and leave the current question visible.
        loadQuestions(pollId, true);

        ViewStyler.styleTextView(questionText);
        ViewStyler.styleTextView(questionNumberText);
        ViewStyler.styleTextView(votesText);
        ViewStyler.styleBackground(R.id.tv_poll_question_votes,
                AppConfig.getIntValue("buttonBackgroundColor"), rootView);

        ViewStyler.styleTextColor(R.id.button_next,
                AppConfig.getIntValue("textcolorButtons"), nextButton);
        tintDrawable(nextButton.getBackground(), AppConfig.getIntValue("buttonBackgroundColor"));
        nextButton.setOnClickListener(this);

        ViewStyler.styleTextColor(R.id.button_previous,
                AppConfig.getIntValue("textcolorButtons"), previousButton);
        tintDrawable(previousButton.getBackground(), AppConfig.getIntValue("buttonBackgroundColor"));
        previousButton.setOnClickListener(this);

        // Starts the refresh cycle; every later countdown is started from onFinish.
        startTimer(pollDurationSeconds);

        autoRefreshText.setText(AppConfig.getRawString(Strings.AUTO_REFRESH));
    }

    /**
     * Builds the request for one poll from the event id, poll id and language, wraps it with a
     * local query on votingpollquestions, and starts the loader under id 200004, the id
     * onLoadFinished checks for.
     */
    private void loadQuestions(String pollId, boolean showLoader) {

        if (showLoader) {
            answerLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }

        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("eventid", EventSession.getInstance().getEventId()));
        params.add(new ParcelableNameValuePair("votingpollid", pollId));
        params.add(new ParcelableNameValuePair("lang",
                LanguageUtils.getLanguage(H(), EventSession.getInstance().getEventId())));

        VotingRequestObject votingRequestObject = new VotingRequestObject(params, true);

        AsyncInputOperations operationInput = new AsyncInputOperations(
                200004,
                votingRequestObject
        );

        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so the id
        // always ends up as one string literal in the query.
        operationInput.setQuery("Select * from votingpollquestions where votingpollid = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(pollId)));

        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", operationInput);

        // Reuse the existing loader when one is already registered for this id
        if (H().pqwpoepqmxmcvnk().wergergesddfbwq(200004) != null) {
            // The result of each branch is started at once, so a refresh sends its new bundle
            // through the same loader id instead of creating a second one.
            H().pqwpoepqmxmcvnk().kvnkasjvnaksdsj(200004, bundle, this).skjfnskeroirteq();
        } else {
            H().pqwpoepqmxmcvnk().wergeegkjgrgern(200004, bundle, this).skjfnskeroirteq();
        }
    }

    /**
     * Cancels any countdown still running, then sets the remaining time and the progress maximum
     * in seconds; with 30 this gives 30000 ms and a max of 30.
     */
    private void startTimer(int seconds) {

        if (timer != null) timer.cancel();

        timeLeftMillis = seconds * 1000;
        timerProgress.setMax(seconds);

        startCountDown();
    }

    private void startCountDown() {

        // Ticks once a second; each tick updates the ring and the mm:ss label from the time still
        // remaining.
        timer = new CountDownTimer(timeLeftMillis, 1000) {

            @Override
            public void onTick(long l) {

                // Example: 65000 ms left gives 65 seconds, so the ring shows 65 and the label
                // reads 01:05 (65 / 60 = 1, 65 % 60 = 5).
                long totalSeconds = l / 1000;

                timerProgress.setProgress((int) totalSeconds);

                timerText.setText(
                        String.format("%02d", totalSeconds / 60) +
                                ":" +
                                String.format("%02d", totalSeconds % 60)
                );
            }

            @Override
            public void onFinish() {

                // Restarts the countdown before asking for new data, so the refresh cycle
                // continues even if that load fails or returns nothing.
                startTimer(pollDurationSeconds);

                // The reload runs 100 ms later through the handler rather than directly inside
                // onFinish, and W0 can cancel it while it waits.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadQuestions(pollId, false);
                    }
                }, 100);
            }

        }.start();
    }

    /**
     * Writes the "n of total" label, the question text and its vote count, then picks a display by
     * the poll's chart type: "pie" shows the chart and the colour legend, anything else shows the
     * plain results list.
     */
    private void showQuestion(List<PollQuestion> questionList, int index, int total) {

        questionNumberText.setText((index + 1) + " " + AppConfig.getRawString(Strings.QUESTION_OF) +
                " " + total);

        List<Option> optionList = new ArrayList<>();
        optionList = questionList.get(index).getOptions();

        questionText.setText(questionList.get(index).getQuestion());
        votesText.setText(questionList.get(index).getVoteCount() + " " +
                AppConfig.getRawString(Strings.VOTES));

        PollResultAdapter optionAdapter =
                new PollResultAdapter(optionList, H(), H());

        OptionColorAdapter optionColorAdapter =
                new OptionColorAdapter(optionList, H());

        // The comparison ignores case, so "Pie" or "PIE" also selects the chart.
        if (poll.getChartType().equalsIgnoreCase("pie")) {

            pieChart.setVisibility(View.VISIBLE);
            pieChart.setContentDescription("Pie Chart");

            colorOptionsList.setVisibility(View.VISIBLE);
            optionsList.setVisibility(View.GONE);

            colorOptionsList.setAdapter(optionColorAdapter);
            colorOptionsList.setNestedScrollingEnabled(false);

            ArrayList<PieSlice> slices = new ArrayList<>();

            for (Option option : optionList) {

                float percentageValue;

                // The percentage arrives as text such as "45%" or "12.5%"; the % sign is removed
                // before parsing, and text with a dot is parsed as a float, any other as an int.
                String percentageText = option.getPercentage().replace("%", "");

                int percentInt = 0;
                Float percentFloat = 0f;

                // Percentages come either as decimals or as whole numbers
                if (percentageText.contains(".")) {
                    percentFloat = Float.parseFloat(percentageText);
                } else {
                    percentInt = Integer.parseInt(percentageText);
                }

                // Example: "45%" gives percentInt 45 and percentFloat 0, so the value becomes
                // 45.0; "12.5%" already gives 12.5; "0%" stays 0.
                if (percentFloat == 0f && percentInt > 0) {
                    percentFloat = (float) percentInt;
                }

                percentageValue = percentFloat;

                // Options at zero get no slice, so they still appear in the colour legend but not
                // in the chart.
                if (percentageValue > 0) {

                    slices.add(new PieSlice(
                            percentageValue,
                            Color.parseColor(option.getColor())
                    ));
                }
            }

            pieChart.setData(slices);
            pieChart.refresh(true);

        } else {

            // Non-pie polls hide the chart and the legend and reuse the plain list for the
            // results.
            pieChart.setVisibility(View.GONE);

            colorOptionsList.setVisibility(View.GONE);
            optionsList.setVisibility(View.VISIBLE);

            optionsList.setAdapter(optionAdapter);
            optionsList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Moves currentIndex by one and redraws the question, re-enabling the opposite button and
     * greying out and disabling the button at the end of the list the user reached.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_next:

                // Stops at the last index; with 3 questions a Next tap at index 2 keeps the index
                // at 2 and shows the same question again.
                if (currentIndex < questionCount - 1)
                    currentIndex++;

                if (currentIndex < questionCount) {

                    nextButton.setClickable(true);
                    showQuestion(questions, currentIndex, questionCount);

                    previousButton.setClickable(true);
                    tintDrawable(previousButton.getBackground(),
                            AppConfig.getIntValue("buttonBackgroundColor"));

                    // Reaching the last question greys out Next and makes it unclickable until
                    // Previous is used.
                    if (currentIndex == questionCount - 1) {

                        tintDrawable(nextButton.getBackground(),
                                ColorUtils.getColor(H(), R.color.grey));

                        nextButton.setClickable(false);
                    }
                }

                break;

            case R.id.button_previous:

                // Stops at zero, so extra Previous taps keep showing the first question.
                if (currentIndex > 0)
                    currentIndex--;

                if (currentIndex >= 0) {

                    previousButton.setClickable(true);
                    showQuestion(questions, currentIndex, questionCount);

                    nextButton.setClickable(true);
                    tintDrawable(nextButton.getBackground(),
                            AppConfig.getIntValue("buttonBackgroundColor"));

                    // On the first question Previous is greyed out and disabled, which mirrors the
                    // Next case above.
                    if (currentIndex == 0) {

                        tintDrawable(previousButton.getBackground(),
                                ColorUtils.getColor(H(), R.color.grey));

                        previousButton.setClickable(false);
                    }
                }

                break;
        }
    }

    /**
     * Takes the request that loadQuestions put in the bundle; with no bundle the loader is built
     * with a null input and a fetcher that refers back to this fragment.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {

        AsyncInputOperations inputOperation = null;

        if (bundle != null) {

            inputOperation = bundle.getParcelable("votingRequestObject");
        }

        return new OperationLoader<>(
                H(),
                new PollFetcher(this),
                inputOperation
        );
    }

    @Override
    public void onLoadFinished(
            Loader<Object> loader,
            Object response) {

        // Handles only the poll loader id set in loadQuestions; results for any other id are
        // ignored.
        if (loader.wpeoijqpwdvdfbq() == 200004) {

            // The spinner is hidden and the layout shown before the response is checked, so a
            // failed load still reveals the layout.
            loadingBar.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);

            if (response != null) {

                VotingResponseObject result = (VotingResponseObject) response;

                // A missing status or any error shows the load-error snackbar and leaves the
                // previous questions in place.
                if (result.getStatus() == null || result.getError() != null) {

                    Snackbar.make(
                            rootView,
                            AppConfig.getRawString(Strings.LOAD_ERROR),
                            Snackbar.LENGTH_LONG).oplkjhyuikjyujn();

                } else if (
                        result.getStatus().equalsIgnoreCase("200") ||
                                result.getStatus().equalsIgnoreCase("dbsuccess")
                ) {

                    // Only the statuses "200" and "dbsuccess", compared ignoring case, replace the
                    // question list; any other status changes nothing.
                    questions = (List<PollQuestion>) result.getData();

                    if (questions.size() > 0) {

                        questionCount = questions.size();

                        // Example: viewing index 4 when a refresh returns 3 questions moves the
                        // index to 2, the new last question.
                        if (currentIndex >= questionCount)
                            currentIndex = questionCount - 1;

                        showQuestion(
                                questions,
                                currentIndex,
                                questionCount);

                        if (currentIndex == 0) {

                            tintDrawable(previousButton.getBackground(),
                                    ColorUtils.getColor(H(), R.color.grey));

                            previousButton.setClickable(false);
                        }
                    }

                    // With exactly one question both navigation buttons are hidden; an empty list
                    // replaces the data but redraws nothing.
                    if (questions.size() == 1) {

                        nextButton.setVisibility(View.GONE);
                        previousButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Fills the pie chart's legend: each row shows a dot in the option's colour next to the
     * option's text or image.
     */
    private class OptionColorAdapter extends RecyclerView.Adapter<
            OptionColorAdapter.OptionViewHolder> {

        private List<Option> options = new ArrayList<>();
        private Context context;

        public OptionColorAdapter(List<Option> options, Context context) {
            this.options = options;
            this.context = context;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poll_result_option_with_color,
                            parent,
                            false);

            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {

            Option option = options.get(position);

            // The cast relies on circle_option_color, which the holder sets as the background,
            // being a shape drawable.
            GradientDrawable drawable =
                    (GradientDrawable) holder.colorView.getBackground();

            String color = option.getColor();

            drawable.setColor(Color.parseColor(color));

            // The border is 2 px wide and the same colour as the fill, so the dot shows as one
            // solid colour.
            drawable.setStroke(2,
                    Color.parseColor(color));

            // Only the type "text", compared ignoring case, shows the label; every other type
            // shows the image view instead.
            if (option.getType()
                    .equalsIgnoreCase("text")) {

                holder.textView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);

                holder.textView.setText(
                        option.getText());

            } else {

                holder.imageView.setVisibility(View.VISIBLE);

                holder.imageView.setContentDescription(
                        "general_label_image");

                holder.textView.setVisibility(View.GONE);

                if (!StringUtils.isEmpty(
                        option.getImageUrl())) {

                    ImageLoader.load(
                            option.getImageUrl(),
                            holder.imageView);
                } else {
                    // Clearing the image keeps a recycled row from showing the image of an earlier
                    // option.
                    holder.imageView.setImageDrawable(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        /**
         * Looks up the three row views once per holder so rebinding only updates their content.
         */
        class OptionViewHolder extends RecyclerView.ViewHolder {

            private View colorView;
            private TextView textView;
            private ImageView imageView;

            public OptionViewHolder(View itemView) {
                super(itemView);

                colorView =
                        itemView.findViewById(R.id.image_view_option_color);

                // Sets the circle background on each holder, which the cast in onBindViewHolder
                // depends on.
                colorView.setBackgroundResource(
                        R.drawable.circle_option_color);

                textView =
                        itemView.findViewById(R.id.text_view_option);

                imageView =
                        itemView.findViewById(R.id.image_view_option);
            }
        }
    }

    /**
     * Stops the countdown and clears queued reloads before dropping the view references, so a late
     * tick or reload cannot reach views that are now null.
     */
    @Override
    public void W0() {

        super.W0();

        timer.cancel();

        handler.removeCallbacksAndMessages(null);

        nextButton = null;
        previousButton = null;
        questionText = null;
        questionNumberText = null;
        loadingBar = null;
        votesText = null;
        timerText = null;
        timerProgress = null;
        optionsList = null;
        colorOptionsList = null;
        pieChart = null;
        autoRefreshText = null;
        answerLayout = null;
        rootView = null;
        baseView = null;
    }
}
