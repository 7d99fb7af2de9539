/*
 * Shows the current user's profile record in a form, lets the user change its text fields and
 * picture, and sends the result through PushManager.updateProfile. onCreate loads the session data
 * whose read-only flag decides whether the save item, field editing and the picture dialog are
 * offered. onCreateView inflates the layout once and reuses it, setting dataLoaded so
 * onActivityCreated binds views and calls populateFields only on first creation. The picture state
 * is shared between profileData's imageurl, pictureFile and the two image views. Saving shows a
 * blocking progress dialog that onSuccess or onFailure dismisses.
 */
package app.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.FormFragment;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.RoundedImageView;

import java.io.File;

import app.locale.AppConfig;
import app.push.PushManager;
import app.session.SessionLoader;
import app.sessiondata.SessionData;
import session.UserSession;

public class ProfileEditFragment extends FormFragment implements PushManager.ProfileCallback {

    /**
     * Id of the save action; onCreateOptionsMenu adds it and onOptionsItemSelected compares
     * against it.
     */
    private final int saveMenuItemId = 0x0301;

    // UI components
    private TextView initialsView;
    private RoundedImageView pictureView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText functionField;
    private EditText companyField;
    private EditText descriptionField;
    private EditText countryField;
    private EditText emailField;
    private EditText phoneField;

    // State
    private File pictureFile;
    /**
     * The user record from UserSession.current, set in populateFields; removePicture,
     * showPictureOptions and saveProfile dereference it, so they rely on populateFields having run
     * first.
     */
    private Record profileData;

    // Session and dialogs
    private SessionData sessionData;
    /**
     * A new dialog is created on each save; onSuccess and onFailure dismiss it only while it is
     * showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Held as a field so the dialog's click handler can map the clicked index back to the label
     * that was shown.
     */
    private CharSequence[] pictureOptions;

    /**
     * Removes the current profile picture and resets image-related UI elements.
     */
    private void removePicture() {
        // Clears the stored URL rather than removing the key, so saveProfile later passes this
        // value as the image URL.
        profileData.values.put("imageurl", "");

        pictureView.setVisibility(View.GONE);
        initialsView.setVisibility(View.VISIBLE);
        initialsView.setText(StringUtils.fullName(profileData.getString("firstname"), profileData.getString("name")));

        // Deletes the locally picked picture, if one exists, so it is not uploaded.
        if (pictureFile != null && pictureFile.exists()) {
            pictureFile.delete();
        }

        // With null here, saveProfile passes no file and onDestroy has nothing to delete.
        pictureFile = null;
    }

    /**
     * Called when the profile picture is clicked.
     */
    private void onPictureClick(View view) {
        // The clicked view is not used; every click opens the same option dialog.
        showPictureOptions();
    }

    /**
     * Displays a dialog with available options for changing the profile picture.
     */
    private void showPictureOptions() {
        // The configured labels serve both as the dialog items and as the values a choice is
        // matched against.
        String takePictureOption = AppConfig.getRawString("profile_action_take_picture");
        String openGalleryOption = AppConfig.getRawString("profile_action_open_gallery");
        String deleteOption = AppConfig.getRawString("profile_action_delete");

        // The delete option appears only when there is a picture, either in the record or as an
        // existing local file. For example, with camera-roll import allowed and no picture, the
        // dialog shows two items (take, gallery); with a picture and import not allowed, it shows
        // take and delete.
        if (!profileData.has("imageurl") && (pictureFile == null || !pictureFile.exists())) {
            pictureOptions = getResources().getBoolean(R.bool.allow_import_from_camera_roll)
                    ? new CharSequence[]{ takePictureOption, openGalleryOption }
                    : new CharSequence[]{ takePictureOption };
        } else {
            pictureOptions = getResources().getBoolean(R.bool.allow_import_from_camera_roll)
                    ? new CharSequence[]{ takePictureOption, openGalleryOption, deleteOption }
                    : new CharSequence[]{ takePictureOption, deleteOption };
        }

        new AlertDialog.Builder(getActivity())
                .setItems(pictureOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is matched by its text, not by its index, because positions
                        // shift between option sets: index 1 is gallery in one set and delete in
                        // another.
                        String selected = (String) pictureOptions[which];

                        // If two configured labels were equal, the first branch that matches wins.
                        if (selected.equals(takePictureOption)) {
                            takePicture();
                        } else if (selected.equals(openGalleryOption)) {
                            openGallery();
                        } else if (selected.equals(deleteOption)) {
                            removePicture();
                        }
                    }
                })
                .show();
    }

    /**
     * Validates and saves the profile data.
     */
    private void saveProfile() {

        // An empty email is accepted; any other text must match the platform email pattern, or the
        // save stops with a toast.
        if (emailField.getText() != null) {
            String emailText = emailField.getText().toString();
            if (emailText.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(emailText).find()) {
                Toast.makeText(
                        getContext(),
                        AppConfig.getRawString("general_alert_message_provide_valid_email"),
                        Toast.LENGTH_SHORT
                ).show();
                // Returns before updateProfile, so no request is sent and no progress dialog is
                // shown.
                return;
            }
        }

        // This fragment is passed as the ProfileCallback that receives onSuccess or onFailure. The
        // record's id and eventid are sent with the field texts and the current imageurl, which
        // defaults to an empty string. pictureFile may be null when no new picture was chosen.
        PushManager.updateProfile(
                this,
                getActivity(),
                profileData.getString("id"),
                profileData.getString("eventid"),
                firstNameField.getText().toString(),
                lastNameField.getText().toString(),
                companyField.getText().toString(),
                functionField.getText().toString(),
                emailField.getText().toString(),
                phoneField.getText().toString(),
                descriptionField.getText().toString(),
                countryField.getText().toString(),
                profileData.getOrDefault("imageurl", ""),
                pictureFile
        );

        // The dialog cannot be cancelled, so the user stays on this screen until one of the
        // callbacks dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Logs the save under the record id; this runs on every save attempt that passed
        // validation, before its outcome is known.
        Tracker.Analytics.track("saveprofile", "registrant", profileData.getString("id"));
    }

    @Override
    public void onPictureReady(File file, Bitmap bitmap) {
        // Kept so saveProfile can upload it and removePicture or onDestroy can delete it.
        pictureFile = file;
        // Shows the picture and hides the initials; this is the reverse of what removePicture
        // does.
        showPicture(bitmap);
    }

    /**
     * Displays the given bitmap in the image view.
     */
    private void showPicture(Bitmap bitmap) {
        pictureView.setImageBitmap(bitmap);
        pictureView.setVisibility(View.VISIBLE);
        initialsView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view was reused, so it is already set up
        if (dataLoaded) {
            return;
        }

        // These lookups run once per created view, because a reused view returns early above and
        // keeps the fields bound earlier.
        initialsView = (TextView) getView().findViewById(R.id.initial);
        pictureView = (RoundedImageView) getView().findViewById(uk.co.chrisjenx.calligraphy.R.id.image);

        // Labels and placeholders come from configured string keys, not from the layout's text.
        EmptyStateUtils.setText(getView(), R.id.edit, "inbox_action_edit");
        ViewStyler.setLabel(getView().findViewById(R.id.picture),
                AppConfig.getRawString("profile_label_edit_profile_picture"));


        // --- Initialize EditTexts ---
        firstNameField = (EditText) getView().findViewById(R.id.et_firstname);
        lastNameField = (EditText) getView().findViewById(R.id.et_name);
        functionField = (EditText) getView().findViewById(R.id.et_function);
        companyField = (EditText) getView().findViewById(R.id.et_company);
        descriptionField = (EditText) getView().findViewById(R.id.et_description);
        countryField = (EditText) getView().findViewById(R.id.et_country);
        emailField = (EditText) getView().findViewById(R.id.et_email);
        phoneField = (EditText) getView().findViewById(R.id.et_phone);


        // --- Set placeholders ---

        EmptyStateUtils.setPlaceholder(firstNameField,"profile_placeholder_firstname");
        // Each hint is set from its configured key before populateFields fills in the values.
        EmptyStateUtils.setPlaceholder(lastNameField,"profile_placeholder_lastname");
        EmptyStateUtils.setPlaceholder(functionField,"profile_placeholder_function");
        EmptyStateUtils.setPlaceholder(companyField,"profile_placeholder_company");
        EmptyStateUtils.setPlaceholder(descriptionField,"profile_placeholder_description");
        EmptyStateUtils.setPlaceholder(countryField,"profile_placeholder_country");
        EmptyStateUtils.setPlaceholder(emailField,"profile_placeholder_email");
        EmptyStateUtils.setPlaceholder(phoneField,"profile_placeholder_phone");


        // --- Set labels ---

        EmptyStateUtils.setText(rootView, R.id.lbl_firstname,"profile_label_firstname");
        // Uses rootView, which is the same view onCreateView returned and getView() gives back.
        EmptyStateUtils.setText(rootView, R.id.lbl_name,"profile_label_lastname");
        EmptyStateUtils.setText(rootView, R.id.lbl_function,"profile_lable_function");
        EmptyStateUtils.setText(rootView, R.id.lbl_company,"profile_lable_company");
        EmptyStateUtils.setText(rootView, R.id.lbl_country,"profile_lable_country");
        EmptyStateUtils.setText(rootView, R.id.lbl_phone,"profile_label_phone");
        EmptyStateUtils.setText(rootView, R.id.lbl_email,"profile_lable_email");


        // Register analytics
        Analytics.trackScreen(
                this,
                Analytics.createEvent("90", "list", null)
        );

        // Runs last because it writes into the views found above.
        populateFields();
    }

    /**
     * Populates all profile fields with the current user profile data.
     */
    private void populateFields() {
        getArguments();
        // Replaces profileData with the current session user, which is the source for every field
        // below.
        profileData = UserSession.current(getContext());

        // Shows the remote image when the record has imageurl; otherwise hides the image and shows
        // initials built from firstname and name.
        if (profileData.has("imageurl")) {
            ImageLoader.displayImage(pictureView, profileData.getString("imageurl", false));
        } else {
            pictureView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(StringUtils.fullName(
                    profileData.getString("firstname"),
                    profileData.getString("name")
            ));
        }

        // The record uses name for the last name and phonenr for the phone.
        firstNameField.setText(profileData.getString("firstname"));
        lastNameField.setText(profileData.getString("name"));
        functionField.setText(profileData.getString("function"));
        companyField.setText(profileData.getString("company"));
        descriptionField.setText(profileData.getString("description"));
        countryField.setText(profileData.getString("country"));
        emailField.setText(profileData.getString("email"));
        phoneField.setText(profileData.getString("phonenr"));

        // A null sessionData counts as editable. In read-only mode the edit row is hidden, every
        // field is disabled, and each row whose key is missing from the record is hidden. No
        // picture click listener is attached in that mode, so the picture dialog is unreachable.
        if (sessionData != null && sessionData.isReadOnly()) {
            getView().findViewById(R.id.edit).setVisibility(View.GONE);
            firstNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            functionField.setEnabled(false);
            companyField.setEnabled(false);
            descriptionField.setEnabled(false);
            countryField.setEnabled(false);
            emailField.setEnabled(false);
            phoneField.setEnabled(false);

            if (!profileData.has("firstname")) {
                getView().findViewById(R.id.wrap_firstname).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_firstname).setVisibility(View.GONE);
            }

            if (!profileData.has("name")) {
                getView().findViewById(R.id.wrap_name).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_name).setVisibility(View.GONE);
            }

            if (!profileData.has("function")) {
                getView().findViewById(R.id.wrap_function).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_function).setVisibility(View.GONE);
            }

            // Only the wrap is hidden for company and email; no divider is hidden for them.
            if (!profileData.has("company")) {
                getView().findViewById(R.id.wrap_company).setVisibility(View.GONE);
            }

            if (!profileData.has("description")) {
                // For description, the field itself is hidden, not a wrap.
                descriptionField.setVisibility(View.GONE);
                getView().findViewById(R.id.divider_description).setVisibility(View.GONE);
            }

            if (!profileData.has("country")) {
                getView().findViewById(R.id.wrap_country).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_country).setVisibility(View.GONE);
            }

            if (!profileData.has("phonenr")) {
                getView().findViewById(R.id.wrap_phone).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_phone).setVisibility(View.GONE);
            }

            if (!profileData.has("email")) {
                getView().findViewById(R.id.wrap_email).setVisibility(View.GONE);
            }

        } else {
            // Tapping the picture area opens the picture option dialog.
            getView().findViewById(R.id.picture).setOnClickListener(v -> onPictureClick(v));
        }
    }

    @Override
    public int getImageWidth() {
        // Override of a FormFragment hook that reports a fixed size of 800 for the picture's
        // width.
        return 800;
    }

    @Override
    public int getImageHeight() {
        // Reports the same fixed size of 800 for the picture's height.
        return 800;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the options menu is built, because onCreateOptionsMenu reads the read-only
        // flag.
        sessionData = SessionLoader.load(AppConfig2.instance);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save action is added only when editing is allowed, using the same
        // null-means-editable rule as populateFields.
        if (sessionData == null || !sessionData.isReadOnly()) {
            menu.add(0, saveMenuItemId, 0,
                    AppConfig.getRawString("profile_action_save"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated once and kept across view recreation. On reuse it must be
        // detached from its old parent, because Android refuses to add a view that already has a
        // parent. dataLoaded tells onActivityCreated to skip binding again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        } else {
            dataLoaded = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the local picture once the fragment goes, whether or not it was saved; the view
        // may be reused until then.
        if (pictureFile != null && pictureFile.exists()) {
            pictureFile.delete();
        }
    }

    @Override
    public void onSuccess() {
        // On success, the progress dialog is closed and the host activity is finished, which ends
        // the edit screen. The getActivity check skips this when the fragment is detached.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the superclass, and the superclass is called in both
        // cases.
        if (item.getItemId() == saveMenuItemId) {
            saveProfile();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailure() {
        // On failure, only a toast is shown, and the screen stays open with the entered values, so
        // the user can save again.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (getActivity() != null) {
            Toast.makeText(
                    getActivity(),
                    AppConfig.getRawString("general_alert_message_something_wrong"),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
