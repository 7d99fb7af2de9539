package app.session;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.polls.Reloadable;
import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ImagePagerAdapter;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.RegistrationHelper;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.StatusLabelView;
import compat.ColorUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

    private LinearLayout pollLayout;

    Record session;
    private Record extraRecord;

    private int titleBackColor, attendeeCount;
    private int fullLabelColor;
    private String eventId;
    private volatile String sessionId;
    private int orangeColor;
    private int greenColor;
    private boolean isInAgenda, agendaEnabled;
    private ProgressDialog progressDialog;
    private ImageView agendaIcon;
    private LinearLayout agendaContainer;
    private String chatConversationId;
    private boolean compactMode;
    View rootView;
    private TextView titleView;
    private TextView declineView;

    static ImageView getAgendaIcon(SessionDetailFragment fragment) {
        return fragment.agendaIcon;
    }

    static Record getExtraRecord(SessionDetailFragment fragment) {
        return fragment.extraRecord;
    }

    static String getChatConversationId(SessionDetailFragment fragment) {
        return fragment.chatConversationId;
    }

    static ProgressDialog getProgressDialog(SessionDetailFragment fragment) {
        return fragment.progressDialog;
    }

    private boolean isChatEnabled() {
        // Chat needs feature flag "101" and at least one messagingsettings row with enablechat '1'
        // for the session's event.
        return FeatureFlags.isEnabled("101") &&
                TapcrowdDatabase.countRowsFiltered("messagingsettings", "enablechat = '1' AND eventid", session.getValue("eventid")) > 0;
    }

    /**
     * Shows the first button and hides the second, then rebuilds the labels around "registration
     * required".
     */
    private void showRegistrationRequired(TextView button, TextView unregispterButton, LinearLayout pollLayout) {
        button.setVisibility(View.VISIBLE);
        unregispterButton.setVisibility(View.GONE);

        pollLayout.removeAllViews();
        TextView poll = (TextView) pollLayout.getChildAt(0);
        if (poll == null) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registrationrequired"), orangeColor, orangeColor, true));
        } else if (AppConfig.getRawString("session_label_registered").equalsIgnoreCase(poll.getText().toString())) {
            poll.setText(AppConfig.getRawString("session_label_registrationrequired"));
        } else if (!AppConfig.getRawString("session_label_registrationrequired").equalsIgnoreCase(poll.getText().toString())) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registrationrequired"), orangeColor, orangeColor, true));
        }
    }

    /**
     * The first argument is hidden and the second shown. When isFull is true, the "full" label
     * becomes child 0 and "registered" is appended after it.
     */
    private void showRegistered(TextView makeVisible, TextView makeInvisible, LinearLayout pollLayout, boolean isFull) {
        makeVisible.setVisibility(View.GONE);
        makeInvisible.setVisibility(View.VISIBLE);

        pollLayout.removeAllViews();
        if (isFull) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_full"), fullLabelColor, fullLabelColor, true));
        }
        TextView poll = (TextView) pollLayout.getChildAt(0);
        if (poll == null) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registered"), greenColor, greenColor, true));
        } else if (poll.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_label_registrationrequired"))) {
            poll.setText(AppConfig.getRawString("session_label_registered"));
        } else if (!poll.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_label_registered"))) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registered"), greenColor, greenColor, true));
        }
    }

    private void bindSessionDetails(List<String> images) {
        final RegistrationHelper registrationHelper = new RegistrationHelper(H(), rootView, RegistrationHelper.SessionType.session, sessionId, session.getValue("eventid"));
        // Registration applies only when the session's "registrationrequired" value is "1" and the
        // agenda is enabled in the cache; a missing value counts as not required. compactMode
        // keeps the same flag.
        boolean status = session.getValueOrDefault("registrationrequired", "").equals("1") && AgendaCache.getInstance().isAgendaEnabled();
        compactMode = status;
        // registration controls only when registration is required and either allowed or the agenda layout is used
        if (!(registrationHelper.canRegister() && status || agendaEnabled && status)) {
            rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
        } else {
            final Context context = getContext();
            // Two layouts exist: the agenda one and the "_prev" one. Only the one picked here
            // stays visible; the other is hidden just below.
            RelativeLayout registrationContainer = (RelativeLayout) rootView.findViewById(agendaEnabled ? R.id.session_registration_container : R.id.session_registration_container_prev);
            if (agendaEnabled) {
                rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
            }
            registrationContainer.setVisibility(View.VISIBLE);
            pollLayout = (LinearLayout) rootView.findViewById(R.id.tag_container);
            final Button btnRegister = (Button) rootView.findViewById(agendaEnabled ? R.id.session_register_button : R.id.session_register_button_prev);
            final Button btnUnregister = (Button) rootView.findViewById(agendaEnabled ? R.id.session_unregister_button : R.id.session_unregister_button_prev);
            titleView = btnRegister;
            declineView = btnUnregister;
            if (agendaEnabled) {
                // A gravity of 1 is Gravity.CENTER_HORIZONTAL.
                registrationContainer.setGravity(1);
                pollLayout.setGravity(1);
            }
            // attendeeCount holds the title font color here. The non-agenda layout swaps it with
            // the title background color, so the buttons show inverted header colors.
            attendeeCount = AppConfig.getIntValue("titleFontColor");
            titleBackColor = AppConfig.getIntValue("titleBackgroundColor");
            if (agendaEnabled) {
                // The agenda layout's button backgrounds must be GradientDrawable shapes, or this
                // cast throws.
                GradientDrawable registerBackground = (GradientDrawable) btnRegister.getBackground();
                GradientDrawable unregisterBackground = (GradientDrawable) btnUnregister.getBackground();
                btnRegister.setTextColor(AppConfig.getIntValue("textcolorButtons"));
                registerBackground.setColor(AppConfig.getIntValue("buttonBackgroundColor"));
                btnUnregister.setTextColor(AppConfig.getIntValue("textcolorButtons"));
                unregisterBackground.setColor(AppConfig.getIntValue("buttonBackgroundColor"));
                btnRegister.setTypeface(null, Typeface.BOLD);
                btnUnregister.setTypeface(null, Typeface.BOLD);
            } else {
                btnRegister.setTextColor(titleBackColor);
                btnUnregister.setTextColor(titleBackColor);
                btnRegister.setBackgroundColor(attendeeCount);
                btnUnregister.setBackgroundColor(attendeeCount);
            }
            // In the non-agenda layout, the user counts as registered when at least one persprog
            // row has this sessionId.
            boolean persprog = TapcrowdDatabase.countRowsFiltered("persprog", "sessionid", sessionId) > 0;
            boolean isClosed = session.getValueOrDefault("isclosed", "").equals("1");
            boolean isFull = session.getValueOrDefault("isfull", "").equals("1");
            btnRegister.setText(AppConfig.getRawString("session_action_register"));
            btnUnregister.setText(AppConfig.getRawString("session_action_unregister"));
            final Button fbtnRegister = btnRegister;
            btnRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When isSpeakerOpen is true, the button shows the polls instead of
                    // registering.
                    if (isSpeakerOpen(SessionDetailFragment.this)) {
                        showPolls(SessionDetailFragment.this);
                    } else if (NetworkUtils.isConnected(getContext())) {
                        // Registration needs a connection. Offline, only a generic error toast
                        // appears and no request is made.
                        loadingDialog.show();
                        registrationHelper.register(fbtnRegister, getConfirmHandler(SessionDetailFragment.this), getSyncHandler(SessionDetailFragment.this), loadingDialog);
                    } else {
                        Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
                    }
                }
            });
            final Button fbtnUnRegister = btnUnregister;
            btnUnregister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same rule as the register button: polls first, then a connectivity check,
                    // then the helper call.
                    if (isSpeakerOpen(SessionDetailFragment.this))
                        showPolls(SessionDetailFragment.this);
                    else if (NetworkUtils.isConnected(getContext())) {
                        loadingDialog.show();
                        registrationHelper.unregister(fbtnUnRegister, getConfirmHandler(SessionDetailFragment.this), getSyncHandler(SessionDetailFragment.this), loadingDialog);
                    } else {
                        Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
                    }
                }
            });
            if (agendaEnabled) {
                // The agenda layout uses the register buttons in place of the agenda star
                // container.
                this.agendaIcon.setVisibility(View.GONE);
                this.agendaContainer.setVisibility(View.GONE);
                if (isFull) {
                    // showRegistered clears this label and re-adds it itself, so a registered,
                    // full session still shows "full" once.
                    this.pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_full"), this.fullLabelColor, this.fullLabelColor, true));
                }
                if (isInAgenda) {
                    showRegistered(btnRegister, btnUnregister, pollLayout, isFull);
                } else {
                    // Full and closed together leave neither button visible.
                    if (isFull && isClosed) {
                        btnUnregister.setVisibility(View.GONE);
                        btnRegister.setVisibility(View.GONE);
                    }
                    if (!isFull && !isClosed) {
                        showRegistrationRequired(btnRegister, btnUnregister, pollLayout);
                    } else {
                        // Reached when the session is full or closed. Register is always hidden
                        // here, and unregister is also hidden when the session is full.
                        if (isFull) {
                            if (isInAgenda)
                                btnUnregister.setVisibility(View.VISIBLE);
                            else
                                btnUnregister.setVisibility(View.GONE);
                        }
                        btnRegister.setVisibility(View.GONE);
                    }
                }
                // A hidden agenda overrides every choice above and removes the buttons and the
                // labels.
                if(AgendaCache.getInstance().isAgendaHidden()){
                    btnUnregister.setVisibility(View.GONE);
                    btnRegister.setVisibility(View.GONE);
                    pollLayout.setVisibility(View.GONE);
                }
            } else {
                // Labels stack in this order: full, closed, then registered or registration
                // required. For example, a full, closed session with a persprog row shows three
                // labels.
                if (isFull) {
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_full"), attendeeCount, titleBackColor));
                }
                if (isClosed) {
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_closed"), attendeeCount, titleBackColor));
                }
                // Being registered wins over full or closed, so unregister stays reachable.
                if (persprog) {
                    btnRegister.setVisibility(View.GONE);
                    btnUnregister.setVisibility(View.VISIBLE);
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_registered"), attendeeCount, titleBackColor));
                } else if (isFull || isClosed) {
                    btnRegister.setVisibility(View.GONE);
                    btnUnregister.setVisibility(View.GONE);
                } else {
                    btnRegister.setVisibility(View.VISIBLE);
                    btnUnregister.setVisibility(View.GONE);
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_registrationrequired"), attendeeCount, titleBackColor));
                }
            }
        }
        LinearLayout sessionHeader;
        ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.viewerpager);

        // The gallery is built only when there is a main image and the layout is not the agenda
        // one. The main image comes first, followed by any metavalues images for this session.
        if (session.hasValue("imageurl") && !agendaEnabled) {
            images.add(session.getValue("imageurl"));
            // Single quotes are doubled to keep the id inside the SQL literal, so ab'c becomes
            // ab''c.
            List<Record> gallery = TapcrowdDatabase.rawQueryAll("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'session' AND parentId == '" + String.valueOf(sessionId).replace("'", "''") + "'");
            for (Record record : gallery) {
                images.add(record.getValue("value"));
            }

            if (!agendaEnabled)
                viewpager.setAdapter(new ImagePagerAdapter(H(), images, (LinearLayout) rootView.findViewById(R.id.pager), ImageView.ScaleType.FIT_CENTER));
        }

        // The pager is hidden when no images were collected and always in the agenda layout.
        if (images.size() == 0 || agendaEnabled)
            viewpager.setVisibility(View.GONE);


        // A missing date reads as "00/00/0000" and is skipped.
        if (session.hasValue("date") && !session.getValueOrDefault("date", "00/00/0000").equals("00/00/0000")) {
            Date parsedDate;
            try {
                // The date is parsed as dd/MM/yyyy in the English locale. On a parse failure, the
                // current date is shown instead of hiding the field.
                parsedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(session.getValue("date"));
            } catch (ParseException e) {
                parsedDate = new Date();
                e.printStackTrace();
            }
            ViewStyler.setText(R.id.date, TimeFormatter.formatDate(H(), parsedDate), rootView);
        }

        // These literal values mark an unset start, end or date. Any one of them hides both the
        // time and the date, even when the date was set just above.
        if (session.getValueOrDefault("startdate", "").equals("1970-01-01 01:00:00")
                || session.getValueOrDefault("enddate", "").equals("1970-01-01 01:00:00")
                || session.getValueOrDefault("date", "00/00/0000").equals("00/00/0000")) {
            // This time id comes from the calligraphy library's R class, so the layout must use
            // that same id.
            ViewStyler.hide(uk.co.chrisjenx.calligraphy.R.id.time, rootView);
            ViewStyler.hide(R.id.date, rootView);
        } else {
            // An "h" separator is turned into a colon before HH:mm formatting, so "09h30" becomes
            // "09:30". The session time zone is appended after the range.
            ViewStyler.setText(uk.co.chrisjenx.calligraphy.R.id.time, TimeFormatter.formatTime(H(), session.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + TimeFormatter.formatTime(H(), session.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm") + " " + DateFormatter.format(SessionManager.getInstance().getTimeZoneId()), rootView);
        }

        sessionHeader = (LinearLayout) rootView.findViewById(R.id.header);

        if (agendaEnabled) {
            TextView sessionName = (TextView) rootView.findViewById(R.id.name);
            sessionName.setTextColor(AppConfig.getIntValue("textcolor"));
            TextView sessionDate = (TextView) rootView.findViewById(R.id.date);
            sessionDate.setTextColor(AppConfig.getIntValue("textcolor"));
            TextView sessionTime = (TextView) rootView.findViewById(uk.co.chrisjenx.calligraphy.R.id.time);
            sessionTime.setTextColor(AppConfig.getIntValue("textcolor"));
            // The agenda layout uses a white header with text in "textcolor". The other layout
            // uses the title colors below.
            sessionHeader.setBackgroundColor(ColorUtils.getColor(H(), R.color.white));
            sessionName.setTextSize(18);
            sessionName.setGravity(Gravity.CENTER);
            sessionDate.setPadding(0, 0, 16, 0);
            sessionTime.setPadding(16, 0, 0, 0);
            sessionDate.setGravity(Gravity.END);
            sessionTime.setGravity(Gravity.START);
            sessionDate.setTextSize(13);
            sessionTime.setTextSize(13);
            if (isInAgenda) {
                // A filled star tinted with the overlay color means the session is in the agenda,
                // and an empty grey star means it is not. The content description switches to
                // match the action a tap would take.
                this.agendaIcon.setImageDrawable(ViewStyler.tintDrawable(H(), R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
                this.agendaIcon.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
            } else {
                this.agendaIcon.setImageDrawable(ViewStyler.tintDrawable(H(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                this.agendaIcon.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
            }
            this.agendaIcon.setOnClickListener(this);
        } else {
            ((TextView) rootView.findViewById(R.id.name)).setTextColor(AppConfig.getIntValue("titleFontColor"));
            ((TextView) rootView.findViewById(R.id.date)).setTextColor(AppConfig.getIntValue("titleFontColor"));
            ((TextView) rootView.findViewById(uk.co.chrisjenx.calligraphy.R.id.time)).setTextColor(AppConfig.getIntValue("titleFontColor"));

            sessionHeader.setBackgroundColor(AppConfig.getIntValue("titleBackgroundColor"));
        }
    }



}
