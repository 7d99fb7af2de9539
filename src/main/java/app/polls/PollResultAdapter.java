/*
 * Binds a list of poll options to rows that each show the option's percentage, a coloured progress
 * bar and either the option's text or its image. The constructor stores the option list,
 * getItemCount sizes the list from it, and onBindViewHolder reads one option per position.
 * PollResultViewHolder looks up the row's views once when it is created, and onBindViewHolder
 * reaches them through its static accessors.
 */
package app.polls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.voting.Option;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;

import app.locale.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PollResultAdapter extends RecyclerView.Adapter<PollResultAdapter.PollResultViewHolder> {

    /**
     * Replaced by the list passed to the constructor, so the rows follow that list object and the
     * empty default is not used.
     */
    private List<Option> options = new ArrayList<>();
    private Context context;

    public PollResultAdapter(List<Option> options, Context context, FragmentActivity activity) {
        this.options = options;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final PollResultViewHolder viewHolder, int pos) {
        // The percentage string is shown exactly as given, and a copy with "%" removed is parsed
        // to drive the bar.
        Option option = this.options.get(pos);
        PollResultViewHolder.getPercentageText(viewHolder).setText(option.getPercentage());
        String percent = option.getPercentage();
        percent = percent.replace("%", "");
        // The percentage may be given either as a decimal or as a whole number
        Float fpercent = 0F;
        int ipercent = 0;
        // A dot picks float parsing: "45.6%" becomes 45.6f, while "30%" goes straight to the int
        // 30.
        if (percent.contains(".")) {
            fpercent = Float.parseFloat(percent);
        } else {
            ipercent = Integer.parseInt(percent);
        }
        // The float is rounded to a whole percent, so 45.6 gives 46, but 0.4 gives 0 and hides the
        // bar below.
        if (fpercent > 0) {
            ipercent = Math.round(fpercent);
        }
        // A bar is shown only for a percentage of at least one, so a zero-vote option has no empty
        // bar.
        if (ipercent > 0) {
            PollResultViewHolder.getProgressBar(viewHolder).setVisibility(View.VISIBLE);
            PollResultViewHolder.getProgressBar(viewHolder).setProgress(ipercent);
        } else {
            PollResultViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);
        }
        // Black is kept when the option's colour is missing or is not a format Color.parseColor
        // accepts.
        int color = Color.BLACK;
        try {
            color = Color.parseColor(option.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tint is set even when the bar is hidden, so a recycled row never keeps a previous
        // option's colour.
        PollResultViewHolder.getProgressBar(viewHolder).getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Text options return early, while any other type is treated as an image option.
        if (option.getType().equalsIgnoreCase("text")) {
            PollResultViewHolder.getOptionText(viewHolder).setVisibility(View.VISIBLE);
            PollResultViewHolder.getOptionImage(viewHolder).setVisibility(View.GONE);
            PollResultViewHolder.getOptionText(viewHolder).setText(option.getText());
            return;
        }

        // Both views have their visibility set in each branch because holders are reused for rows
        // of either type.
        PollResultViewHolder.getOptionImage(viewHolder).setVisibility(View.VISIBLE);
        PollResultViewHolder.getOptionText(viewHolder).setVisibility(View.GONE);
        PollResultViewHolder.getOptionImage(viewHolder).setContentDescription("general_label_image");
        if (!StringUtils.isEmpty(option.getImageUrl())) {
            ImageLoader.loadImage(option.getImageUrl(), PollResultViewHolder.getOptionImage(viewHolder));
        } else {
            // Clearing the drawable stops a recycled row from showing the previous option's image
            // when there is no URL.
            PollResultViewHolder.getOptionImage(viewHolder).setImageDrawable(null);
        }
    }

    @Override
    public PollResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed only for layout parameters; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.poll_result_item, viewGroup, false);
        return new PollResultViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class PollResultViewHolder extends RecyclerView.ViewHolder {

        private TextView optionText;
        private ImageView optionImage;
        private TextView percentageText;
        private ProgressBar progressBar;

        public PollResultViewHolder(View itemView) {
            super(itemView);
            this.optionText = (TextView) itemView.findViewById(R.id.text_view_option);
            this.optionImage = (ImageView) itemView.findViewById(R.id.image_view_option);
            this.percentageText = (TextView) itemView.findViewById(R.id.text_view_percentage);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.ProgressBarPercentage);
            ViewStyler.applyTextStyle(this.percentageText);
            // The percentage text takes the configured button background colour from AppConfig.
            ViewStyler.applyColor(R.id.text_view_percentage, AppConfig.getIntValue("buttonBackgroundColor"), itemView);
        }

        static TextView getOptionText(PollResultViewHolder poll) {
            return poll.optionText;
        }

        static TextView getPercentageText(PollResultViewHolder poll) {
            return poll.percentageText;
        }

        static ProgressBar getProgressBar(PollResultViewHolder poll) {
            return poll.progressBar;
        }

        static ImageView getOptionImage(PollResultViewHolder poll) {
            return poll.optionImage;
        }

    }
}
