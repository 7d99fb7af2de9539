/*
 * Adapts a mixed list for a RecyclerView. String entries become separator headers and ListItem
 * entries become session rows. getItemViewType classifies each entry by its exact class, and that
 * type picks the layout in onCreateViewHolder and the cast in onBindViewHolder. Session rows show
 * the title, start and end time, and the description; a tap opens session detail. The date format
 * is built once in the constructor and shown under every end time.
 */
package app.floorplan2;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.AppConfig;

import com.crowdcompass.eventapp.R;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;

import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries appear in display order. The field holds the caller's own list reference.
     */
    private List<Object> items;
    /**
     * Built once from the app's date-format setting, so later setting changes do not affect this
     * adapter.
     */
    private String dateFormat;
    private FragmentActivity activity;

    /**
     * Both values differ from the 0 that super.getItemViewType returns for unrecognised entries.
     */
    private final int TYPE_SEPARATOR = 1;
    private final int TYPE_SESSION = 2;

    public SessionListAdapter(List<Object> sessions, FragmentActivity activity) {
        this.items = sessions;
        this.activity = activity;
        dateFormat = DateFormatter.createFormat(AppSettings.getInstance().getDateFormat());
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        // The check compares exact classes, so a subclass of ListItem or of any other type does
        // not count as a session.
        if(item.getClass() == String.class) // Separator
            return TYPE_SEPARATOR;

        if(item.getClass() == ListItem.class) // Session
            return TYPE_SESSION;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_SEPARATOR:
                view = inflater.inflate(R.layout.separator, parent, false);
                holder = new SeparatorViewHolder(view);
                break;

            case TYPE_SESSION:
                view = inflater.inflate(R.layout.session_list_ask_a_question_item, parent, false);
                holder = new SessionViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below depends on the item at this position being classified the same way
        // getItemViewType saw it.
        switch (holder.getItemViewType()) {
            case TYPE_SEPARATOR:
                String separator = (String) items.get(position);
                SeparatorViewHolder.getTitleView((SeparatorViewHolder) holder).setText(separator);
                break;

            case TYPE_SESSION:
                ListItem session = (ListItem) items.get(position);
                SessionViewHolder viewHolder = (SessionViewHolder) holder;

                // Html.fromHtml strips markup from the title before normalizeText is applied.
                SessionViewHolder.getTitleView(viewHolder).setText(DisplayUtils.normalizeText(Html.fromHtml(session.getTitle()).toString()));

                String time = session.getTime();
                if (!StringUtils.isEmpty(time)) {
                    // A non-empty time must contain '-'. For example, "09:00 - 10:30" gives start
                    // "09:00" and end "10:30", joined with dateFormat by a newline. When time is
                    // empty, both time views are cleared.
                    String[] times = time.split("-");
                    String timeStart = times[0].trim();
                    String timeEnd = StringUtils.join("\n", times[1].trim(), dateFormat);

                    SessionViewHolder.getStartTimeView(viewHolder).setText(timeStart);
                    SessionViewHolder.getEndTimeView(viewHolder).setText(timeEnd);
                } else {
                    // Holders are recycled, so the time views are cleared to stop a previous row's
                    // times from showing.
                    SessionViewHolder.getStartTimeView(viewHolder).setText("");
                    SessionViewHolder.getEndTimeView(viewHolder).setText("");
                }

                // The description goes in the speakers view. Visibility is set in both branches
                // because a reused holder may carry either state.
                if(session.getDescription() == null)
                    SessionViewHolder.getSpeakersView(viewHolder).setVisibility(View.GONE);
                else {
                    SessionViewHolder.getSpeakersView(viewHolder).setVisibility(View.VISIBLE);
                    SessionViewHolder.getSpeakersView(viewHolder).setText(DisplayUtils.normalizeText(Html.fromHtml(session.getDescription()).toString()));
                }

                // The listener reads the session from the tag rather than capturing position. Each
                // bind replaces the previous listener.
                holder.itemView.setTag(session);
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object item = v.getTag();

                        if (item.getClass() == ListItem.class) {
                            ListItem session = (ListItem) item;

                            // Both branches open session detail with the session id; only the
                            // enabled flag adds isFromAgenda set to true.
                            if(FeatureFlags.isEnabled("107")){
                                Intent intent = new Intent();
                                intent.putExtra("id", session.getId());
                                intent.putExtra("isFromAgenda", true);
                                // This is the activity passed to the constructor, reached through
                                // the static accessor.
                                Navigator.open(getActivity(SessionListAdapter.this), intent, Navigator.SESSION_DETAIL, AppConfig.getRawString("session_title_detail"));
                            }
                            else{
                                Intent intent = new Intent();
                                intent.putExtra("id", session.getId());
                                Navigator.open(getActivity(SessionListAdapter.this), intent, Navigator.SESSION_DETAIL, AppConfig.getRawString("session_title_detail"));
                            }
                        }
                    }
                });
                break;
        }
    }


    @Override
    public int getItemCount() {
        // Separators count as items alongside sessions.
        return items.size();
    }

    /**
     * Styling runs once when the holder is created; onBindViewHolder only sets the text.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public SeparatorViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text);

            ViewStyler.applyTypeface(titleView);
            // Colours come from config: navbarColor through ViewStyler, then separate background
            // and text colours on the title view.
            ViewStyler.applyColorTo(R.id.text, AppConfig.getIntValue("navbarColor"), itemView);
            titleView.setBackgroundColor(AppConfig.getIntValue("seperatorBackgroundColor"));
            titleView.setTextColor(AppConfig.getIntValue("separatorTextColor"));
        }

        static TextView getTitleView(SeparatorViewHolder viewholder) {
            return viewholder.titleView;
        }
    }

    /**
     * Caches the four row text views and applies the app typeface once per holder.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView startTimeView;
        private TextView endTimeView;
        private TextView speakersView;

        public SessionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_session_title);
            startTimeView = itemView.findViewById(R.id.tv_session_start_time);
            endTimeView = itemView.findViewById(R.id.tv_session_end_time);
            speakersView = itemView.findViewById(R.id.tv_session_speakers);

            ViewStyler.applyTypeface(titleView);
            ViewStyler.applyTypeface(startTimeView);
            ViewStyler.applyTypeface(endTimeView);
            ViewStyler.applyTypeface(speakersView);

            // The shared row layout has date and location fields, which this adapter hides and
            // never shows again.
            itemView.findViewById(R.id.tv_session_date).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_session_location).setVisibility(View.GONE);
        }

        static TextView getStartTimeView(SessionViewHolder viewholder) {
            return viewholder.startTimeView;
        }

        static TextView getSpeakersView(SessionViewHolder viewholder) {
            return viewholder.speakersView;
        }

        static TextView getTitleView(SessionViewHolder viewholder) {
            return viewholder.titleView;
        }

        static TextView getEndTimeView(SessionViewHolder viewholder) {
            return viewholder.endTimeView;
        }
    }

    /**
     * This accessor gives the anonymous click listener the activity given at construction.
     */
    static FragmentActivity getActivity(SessionListAdapter adapter) {
        return adapter.activity;
    }
}
