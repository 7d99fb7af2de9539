/*
 * Shows poll answer options in a list and lets the user pick at most one of them, reporting each
 * change to a PollListener. Each row's Option is stored as the row view's tag when it is bound,
 * and the shared click handler reads it back from there. The handler keeps each Option's selected
 * flag in step, clears the previous choice, and then rebinds every row so that all checkbox images
 * match those flags. For example, with options A and B: tapping A reports A's id, tapping B clears
 * A and reports B's id, and tapping B again clears it and reports null.
 */
package app.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.voting.Option;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;

import app.locale.AppConfig;
import compat.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class VotingOptionAdapter extends RecyclerView.Adapter<VotingOptionAdapter.OptionViewHolder> {

    private List<Option> options;

    private PollListener listener;

    private Context context;

    /**
     * Last option the user checked. It is compared by reference, and it is not reset when that
     * option is unchecked again.
     */
    private Option selectedOption;

    public VotingOptionAdapter(List<Option> options, Context c, FragmentActivity activity, PollListener listener) {
        this.options = new ArrayList<>();
        this.options = options;
        this.context = c;
        this.listener = listener;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkboxView;

        private TextView optionTextView;

        private ImageView optionImageView;

        private View itemView;

        public OptionViewHolder(View view) {
            super(view);
            itemView = view;
            checkboxView = (ImageView) view.findViewById(R.id.image_view_checkbox);
            optionTextView = (TextView) view.findViewById(R.id.text_view_option);
            this.optionImageView = (ImageView) view.findViewById(R.id.image_view_option);

            // Starts every new row as unchecked. onBindViewHolder sets the real state afterwards.
            checkboxView.setImageDrawable(
                    ViewStyler.getTintedDrawable(
                            context,
                            R.drawable.voting_option_uncheck,
                            ColorUtils.getColor(context, R.color.grey)));

            // Only one option can be selected at a time; tapping the selected one clears it
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set on this view in onBindViewHolder, so it holds whichever
                    // option is currently bound to this recycled row.
                    Option currentOption = (Option) v.getTag();

                    // Clears only the model flag of the earlier choice. Its row is redrawn by the
                    // notifyDataSetChanged call below.
                    if (selectedOption != null && selectedOption != currentOption) {
                        selectedOption.setSelected(false);
                    }

                    ImageView checkbox = (ImageView) v.findViewById(R.id.image_view_checkbox);

                    // A tap on the option that is already checked toggles it off, and null tells
                    // the listener that no answer is chosen.
                    if (currentOption.isSelected()) {
                        checkbox.setImageDrawable(
                                ViewStyler.getTintedDrawable(
                                        context,
                                        R.drawable.voting_option_uncheck,
                                        ColorUtils.getColor(context, R.color.grey)));
                        currentOption.setSelected(false);
                        listener.onResult(null);
                    } else {
                        checkbox.setImageDrawable(
                                ViewStyler.getTintedDrawable(
                                        context,
                                        R.drawable.voting_option_check,
                                        AppConfig.getIntValue("actionImageOverlayColor")));
                        // The listener receives the new id before the flag and selectedOption are
                        // updated.
                        listener.onResult(currentOption.getId());
                        currentOption.setSelected(true);
                        selectedOption = currentOption;
                    }

                    // Rebinds all rows so that the row that was checked before shows its cleared
                    // state.
                    notifyDataSetChanged();

                    itemView.sendAccessibilityEvent(8);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {

        Option option = options.get(position);
        // The click handler depends on this tag, so it must be set on every bind.
        holder.itemView.setTag(option);

        // The checkbox image comes only from the model flag. Recycled rows therefore never keep
        // the look of a different option.
        if (option.isSelected()) {
            holder.checkboxView.setImageDrawable(
                    ViewStyler.getTintedDrawable(
                            context,
                            R.drawable.voting_option_check,
                            AppConfig.getIntValue("actionImageOverlayColor")));
        } else {
            holder.checkboxView.setImageDrawable(
                    ViewStyler.getTintedDrawable(
                            context,
                            R.drawable.voting_option_uncheck,
                            ColorUtils.getColor(context, R.color.dark_grey)));
        }

        // Only the type "text", matched without regard to case, shows a label. Any other type
        // shows the image instead.
        if (option.getType().equalsIgnoreCase("text")) {
            holder.optionTextView.setVisibility(View.VISIBLE);
            holder.optionTextView.setText(option.getText());
            holder.optionImageView.setVisibility(View.GONE);
        } else {
            holder.optionImageView.setVisibility(View.VISIBLE);
            holder.optionImageView.setContentDescription("general_label_image");
            holder.optionTextView.setVisibility(View.GONE);
            // With no URL, the image is cleared so that a recycled row does not show a picture
            // from another option.
            if (!StringUtils.isEmpty(option.getImageUrl())) {
                ImageLoader.loadImage(option.getImageUrl(),
                        holder.optionImageView);
            } else {
                holder.optionImageView.setImageDrawable(null);
            }
        }

        holder.checkboxView.setTag(option);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poll_question_item, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so there is nothing to click and nothing is reported.
        return options.size();
    }
}
