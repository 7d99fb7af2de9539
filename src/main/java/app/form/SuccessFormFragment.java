/*
 * Shows the confirmation screen after a form submission. It logs a "Submit" analytics event, fills
 * the message and a styled Done button from app configuration, and closes itself when that button
 * is clicked.
 */
package app.form;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.StringUtils;

import app.locale.AppConfig;

public class SuccessFormFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        // Tracks the event with id "44" and name "Submit" each time J0 runs.
        Analytics.track(this, Analytics.createEvent("44", "Submit", null));
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_form_success, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String thankYouText;
        super.onViewCreated(view, savedInstanceState);
        TextView tvSuccessLabel = (TextView) view.findViewById(R.id.tv_form_success);
        tvSuccessLabel.setTextColor(AppConfig.getIntValue("textcolor"));
        Bundle args = M();
        // A null bundle, or a "ConfirmationText" value that is missing or empty, falls back to the
        // configured "form_label_submission_successful" text.
        if (args != null) {
            thankYouText = args.getString("ConfirmationText");
        } else {
            thankYouText = "";
        }
        tvSuccessLabel.setText(StringUtils.isEmpty(thankYouText) ? AppConfig.getRawString("form_label_submission_successful") : thankYouText);
        View ivSuccess = view.findViewById(R.id.iv_success);
        ivSuccess.setContentDescription(AppConfig.getRawString("general_label_image"));
        Button btDone = (Button) view.findViewById(R.id.bt_done);
        btDone.setText(AppConfig.getRawString("general_action_done"));
        int textColor = AppConfig.getIntValue("textcolorButtons");
        int bgColor = AppConfig.getIntValue("buttonBackgroundColor");
        btDone.setTextColor(textColor);
        // The cast requires bt_done to have a GradientDrawable background, which gets
        // buttonBackgroundColor and a 10 px corner radius.
        GradientDrawable drawable = (GradientDrawable) btDone.getBackground();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(10.0f);
        // Style 1 is Typeface.BOLD, and a null typeface means the default typeface in that style
        // is used.
        btDone.setTypeface(null, 1);
        btDone.setOnClickListener(this);
        DrawableUtils.applyStyles((ViewGroup) view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Any click on the Done button closes this fragment through Navigator.
        Navigator.close(this);
    }
}
