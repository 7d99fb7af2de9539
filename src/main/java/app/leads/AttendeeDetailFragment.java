/*
 * Shows one attendee's contact card, parsed from the vCard text passed in the fragment arguments
 * under "vcard". The formatted name fills the name label and an initials badge that takes the
 * photo's place. Organization and title form a subtitle. The first email and every phone number
 * become tappable action rows that open email or dialing through IntentUtils, with icons tinted by
 * the configured "actionImageOverlayColor".
 */
package app.leads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.IntentUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.RoundedImageView;

import app.vcard.VCardParser;
import app.locale.AppConfig;
import ezvcard.VCard;
import ezvcard.property.ListProperty;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Telephone;

public class AttendeeDetailFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.attendee_detail, container, false);

        // The whole screen depends on this parse, so the "vcard" argument must hold vCard text for
        // the views below to fill.
        final VCard vCard = VCardParser.parse(getArgs().getString("vcard")).getVCard();

        RoundedImageView image = (RoundedImageView) rootView.findViewById(uk.co.chrisjenx.calligraphy.R.id.image);
        TextView name = (TextView) rootView.findViewById(R.id.name);
        TextView sub = (TextView) rootView.findViewById(R.id.sub);

        // The photo view is always hidden and the text badge shown instead, so no image is loaded
        // here.
        image.setVisibility(View.GONE);

        TextView initial = (TextView) rootView.findViewById(R.id.initial);
        initial.setVisibility(View.VISIBLE);

        SimpleProperty property = vCard.getFormattedName();
        if (property != null) {
            // Trimming first and splitting on runs of spaces keeps extra spaces from producing
            // empty words.
            String[] fields = ((String) property.getValue()).trim().split(" +");

            // Initials are the first character of each of the first two words, uppercased: "  ada
            // lovelace " gives ["ada","lovelace"] and "AL", a single word gives one letter, and an
            // empty name gives "".
            initial.setText(fields[0].isEmpty() ? "" : (fields[0].charAt(0) + (fields.length > 1 ? fields[1].substring(0, 1) : "")).toUpperCase());
            name.setText((String) property.getValue());
        }

        ListProperty organization = vCard.getOrganization();

        String sublabel = "";
        if (organization != null) {
            // Only the first organization value is used as the company; with no values it falls
            // back to "".
            String company = organization.getValues().size() > 0 ? (String) organization.getValues().get(0) : "";
            String title = "" + (vCard.getTitles().size() > 0 ? (String) vCard.getTitles().get(0).getValue() : "");

            // Example: title "Manager" and company "North Division" give "Manager, North
            // Division"; with no title the result is " North Division" with a leading space; with
            // no organization at all the subtitle stays "" even if a title exists.
            sublabel = title + (title.length() > 0 ? ", " : " ") + company;
        }

        sub.setText(sublabel);

        // Only the first email gets a row; its click handler reads the address from the vCard
        // again at tap time.
        if (vCard.getEmails().size() > 0) {
            ViewStyler.addActionRow(rootView, vCard.getEmails().get(0).getValue(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendEmail(getHostActivity(), vCard.getEmails().get(0).getValue());
                }
            }, ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_email, AppConfig.getIntValue("actionImageOverlayColor"))).setBackgroundDrawable(ViewStyler.rowBackground());
        }


        // One row per telephone, in vCard order; each listener captures its own telephone, and the
        // dial call also receives this fragment.
        for (final Telephone telephone : vCard.getTelephoneNumbers()) {
            ViewStyler.addActionRow(rootView, telephone.getText(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.dial(getHostActivity(), telephone.getText(), AttendeeDetailFragment.this);
                }
            }, ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_tel, AppConfig.getIntValue("actionImageOverlayColor"))).setBackgroundDrawable(ViewStyler.rowBackground());
        }

        return rootView;
    }
}
