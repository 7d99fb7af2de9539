/*
 * Builds a scrollable help screen whose entries depend on the "screen" argument, and sends a
 * screen-view analytics event. T0 reads its arguments from the Bundle returned by M(), reuses or
 * inflates the root view m, and builds a list of HelpItem title/text/drawable entries for the
 * screen type. populateItems then inflates one cell per entry, alternating two layouts, into the
 * content container. J0 sends the event with the trackingId chosen in T0, and W0 drops the cached
 * views so the next T0 inflates afresh.
 */
package app.helpscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.Analytics;
import app.locale.AppConfig;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment {

    /**
     * Content LinearLayout inside m that the help cells are appended to; set in T0 and cleared in
     * W0.
     */
    private LinearLayout container;
    /**
     * Inflater that populateItems uses for the cells, taken from Z in T0 and cleared in W0.
     */
    private LayoutInflater inflater;

    /**
     * Raw "screen" argument, kept so populateItems can pick the order in which the two cell
     * layouts alternate.
     */
    String screen;
    /**
     * Analytics id chosen per screen type in T0; it stays null for a type that no branch matches.
     */
    String trackingId;

    @Override
    public void J0(Bundle savedInstanceState) {
        // trackingId is read below, so it holds whatever T0 last assigned on this instance, or
        // null if T0 has not yet run.
        super.J0(savedInstanceState);

        // Track help screen
        Analytics.trackScreen(this, Analytics.createEvent(trackingId, "help", null));
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Filled by whichever branch below matches type; an unmatched type leaves it empty, so no
        // cells are added and m comes back with an empty content area.
        ArrayList<HelpItem> items = new ArrayList<>();
        Bundle args = M();
        String type = args.getString("screen");
        // Both flags default to false when absent, so the like and dislike entries appear only
        // when the caller passes them as true.
        boolean like = args.getBoolean("showlike", false);
        boolean dislike = args.getBoolean("dislike", false);
        screen = type;

        // The root view is reused across calls and inflated only when m is null, for example after
        // W0 has cleared it; a reused view is first detached from its old parent, because Android
        // refuses to add a view that already has a parent.
        if (m == null) {
            m = inflater.inflate(R.layout.layout_scrollview, container, false);
        } else {
            ViewGroup tmp = (ViewGroup) m.getParent();
            if (tmp != null) {
                tmp.removeView(m);
            }
        }
        // Looked up again on every call so that it points into the current m.
        this.container = (LinearLayout) m.findViewById(R.id.content);
        this.inflater = Z(savedInstanceState);

        // The lead and checkin screens show the same five entries and differ only in their
        // tracking id.
        if (type.equals("lead")) {
            trackingId = "91";
            items.add(new HelpItem("checkin_label_explain_wifi_title", "checkin_label_explain_wifi_text", R.drawable.help_wifi));
            items.add(new HelpItem("leadtracking_label_explain_darklocation_title", "leadtracking_label_explain_darklocation_text", R.drawable.help_dark_location));
            items.add(new HelpItem("leadtracking_label_explain_reflection_title", "leadtracking_label_explain_reflection_text", R.drawable.help_reflection));
            items.add(new HelpItem("leadtracking_label_explain_print_quality_title", "leadtracking_label_explain_print_quality_text", R.drawable.help_print));
            items.add(new HelpItem("leadtracking_label_explain_manual_input_title", "leadtracking_label_explain_manual_input_text", R.drawable.help_manual_input));
        } else if (type.equals("checkin")) {
            trackingId = "93";
            items.add(new HelpItem("checkin_label_explain_wifi_title", "checkin_label_explain_wifi_text", R.drawable.help_wifi));
            items.add(new HelpItem("leadtracking_label_explain_darklocation_title", "leadtracking_label_explain_darklocation_text", R.drawable.help_dark_location));
            items.add(new HelpItem("leadtracking_label_explain_reflection_title", "leadtracking_label_explain_reflection_text", R.drawable.help_reflection));
            items.add(new HelpItem("leadtracking_label_explain_print_quality_title", "leadtracking_label_explain_print_quality_text", R.drawable.help_print));
            items.add(new HelpItem("leadtracking_label_explain_manual_input_title", "leadtracking_label_explain_manual_input_text", R.drawable.help_manual_input));
        } else if (type.equals("attendee")) {
            trackingId = "102";
            // Attendee entries are only the optional like and dislike items, so with both flags
            // false the list stays empty.
            if(like)
                items.add(new HelpItem(AppConstants.likeTitle, AppConstants.likeText, R.drawable.help_icon_like));

            if(dislike)
                items.add(new HelpItem(AppConstants.dislikeTitle, AppConstants.dislikeText, R.drawable.help_icon_dislike));
        } else if (type.equals("moderator")) {
            trackingId = "102";
            if(like)
                items.add(new HelpItem(AppConstants.likeTitle, AppConstants.likeText, R.drawable.help_icon_like));

            if(dislike)
                items.add(new HelpItem(AppConstants.dislikeTitle, AppConstants.dislikeText, R.drawable.help_icon_dislike));

            // Five fixed moderation entries follow the optional ones; with like true and dislike
            // false, for example, the list ends up with six items.
            items.add(new HelpItem(AppConstants.approveQuestionTitle, AppConstants.approveQuestionText, R.drawable.help_icon_approve_question));
            items.add(new HelpItem(AppConstants.denyQuestionTitle, AppConstants.denyQuestionText, R.drawable.help_icon_deny_question));
            items.add(new HelpItem(AppConstants.sendToSpeakerTitle, AppConstants.sendToSpeakerText, R.drawable.help_icon_send_to_speaker));
            items.add(new HelpItem(AppConstants.sentToScreenTitle, AppConstants.sentToScreenText, R.drawable.help_icon_sent_to_screen));
            items.add(new HelpItem(AppConstants.markAsAnsweredTitle, AppConstants.markAsAnsweredText, R.drawable.help_icon_mark_as_answered));
        } else if (type.equals("speaker")) {
            trackingId = "102";
            if(like)
                items.add(new HelpItem(AppConstants.likeTitle, AppConstants.likeText, R.drawable.help_icon_like));

            if(dislike)
                items.add(new HelpItem(AppConstants.dislikeTitle, AppConstants.dislikeText, R.drawable.help_icon_dislike));

            // The speaker screen adds only the mark-as-answered entry after the optional ones.
            items.add(new HelpItem(AppConstants.markAsAnsweredTitle, AppConstants.markAsAnsweredText, R.drawable.help_icon_mark_as_answered));
        }

        populateItems(items);

        return m;
    }

    @Override
    public void W0() {
        super.W0();
        inflater = null;
        container = null;
        m = null;
    }

    /**
     * Populates the layout items for each help element.
     */
    private void populateItems(ArrayList<HelpItem> items) {

        // Without a context nothing is inflated, and the view is returned with an empty content
        // area.
        if (getContext() != null) {
            for (int i = 0; i < items.size(); i++) {
                HelpItem item = items.get(i);
                int layout = R.layout.cell_help_inverted;
                // On attendee, moderator and speaker screens even indices use the inverted cell;
                // on the other screens even indices use the plain cell. For lead, items 0, 2 and 4
                // get cell_help and items 1 and 3 get cell_help_inverted.
                if (screen.equalsIgnoreCase("attendee") || screen.equalsIgnoreCase("moderator") || screen.equalsIgnoreCase("speaker")) {
                    if (i % 2 == 0) {
                        layout = R.layout.cell_help_inverted;
                    } else layout = R.layout.cell_help;
                } else {
                    if (i % 2 == 0) {
                        layout = R.layout.cell_help;
                    } else layout = R.layout.cell_help_inverted;

                }

                // Inflated without a parent, so the cell is attached explicitly by the addView
                // call below.
                LinearLayout ll = (LinearLayout) inflater.inflate(layout, null);

                TextView title = (TextView) ll.findViewById(uk.co.chrisjenx.calligraphy.R.id.title);
                // The stored title and description are passed through AppConfig.getRawString
                // rather than being set as they stand.
                title.setText(AppConfig.getRawString(item.title));
                TextView description = (TextView) ll.findViewById(R.id.description);
                description.setText(AppConfig.getRawString(item.description));
                ImageView iv = (ImageView) ll.findViewById(uk.co.chrisjenx.calligraphy.R.id.image);
                iv.setImageResource(item.imageRes);

                // Hide the line for the last item
                if (i == items.size() - 1) {
                    ll.findViewById(R.id.line).setVisibility(View.GONE);
                }

                // Cells are appended in list order, so the on-screen order matches the order in
                // which T0 added the items.
                container.addView(ll);
            }
        }
    }

    /**
     * Holder for one help entry: a title string and a description string for
     * AppConfig.getRawString, plus a drawable resource id.
     */
    private class HelpItem {
        public String title;
        public String description;
        public int imageRes;

        public HelpItem(String title, String description, int imageRes) {
            this.title = title;
            this.description = description;
            this.imageRes = imageRes;
        }
    }
}
