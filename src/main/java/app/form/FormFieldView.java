/*
 * Builds one form field inside this FrameLayout from a database record, then exposes that field's
 * value, validation, stickiness and branching to the form screen. The constructor reads
 * formfieldtypeid and picks one of the private BaseFormField subclasses. Most subclasses inflate
 * their layout straight into this view, so each findViewById call searches only that field's own
 * views. Each public method forwards to the field and returns a fixed default when the type id
 * matched nothing. Fields report to the FormScreenFragment they hold weakly: setFieldChecked and
 * onFieldValueChanged after each change, and beginSubmit or beginReset on a last screen. The host
 * must forward activity and permission results here so the picture field can finish its camera or
 * gallery flow.
 */
package app.form;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DateUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LogUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.PermissionUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;

import activitycompat.PermissionRequester;
import app.locale.AppConfig;
import contextcompat.ContextPermissions;
import app.db.TapcrowdDatabase;
import reactive.TaskRunner;
import ui.UiScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class FormFieldView extends FrameLayout {
  /**
   * The single field built by the constructor. It is null when formfieldtypeid is empty or
   * unmapped, which is why every public method checks it before delegating.
   */
  private BaseFormField formField;
  /**
   * Labels for the picture field's option dialog. setChoices fills this just before the dialog is
   * built, and the click handler maps the tapped index back to an action by comparing label text.
   */
  private CharSequence[] choices;

  /**
   * Returns the wrapped field's isRequired result, which the email, radio and multi-check fields
   * make depend on current input; false without a field.
   */
  public boolean isInvalid() {
    if (formField != null) {
      return formField.isRequired();
    }
    return false;
  }

  /**
   * The first argument is forwarded as the request code; the picture field acts only on 777 and
   * 778 and ignores every other code.
   */
  public void onRequestPermissionsResult(int resultCode, String[] permissions, int[] grants) {
    if (formField == null) {
      return;
    }
    formField.onRequestPermissionsResult(resultCode, permissions, grants);
  }

  /**
   * Yields a JSONObject for most types, a JSONArray for the multi-check field, or null when the
   * field has nothing to submit, so callers must handle all three.
   */
  public Object getData() {
    return formField == null ? null : formField.getData2();
  }

  public String getFieldId() {
    return formField == null ? "" : formField.getFieldId2();
  }

  /**
   * Without a field this returns "0", while field types that don't branch return "" from the base
   * class, so callers can see either value for "no branch".
   */
  public String getNextScreenId() {
    if (formField == null) {
      return "0";
    }
    return formField.getNextScreenId2();
  }

  /**
   * Only the single-line, multi-line and email fields return real text here; every other type
   * returns "".
   */
  public String getStickyValue() {
    return formField == null ? "" : formField.getStickyValue2();
  }

  public boolean isSticky() {
    if (formField != null) {
      return formField.isSticky();
    }
    return false;
  }

  /**
   * Null data is ignored. Otherwise the field's restore reads back the keys its own getData2
   * writes, such as value, optionid or TimeInMillis.
   */
  public void setData(JSONObject data) {
    if (formField != null && data != null) {
      formField.restore(data);
    }
  }

  /**
   * Branching fields read this flag after each change to choose between beginSubmit and
   * beginReset.
   */
  public void setLastFormScreen(boolean isLastScreen) {
    if (formField != null) {
      formField.setLastScreen(isLastScreen);
    }
  }

  public void setStickyValue(String value) {
    if (formField == null) {
      return;
    }
    formField.setStickyValue2(value);
  }

  public void showError() {
    if (formField != null) {
      formField.showError();
    }
  }

  public boolean isValid() {
    if (formField != null) {
      return formField.isValid();
    }
    return false;
  }

  /**
   * Every result is forwarded; only the picture field acts on it, and only for its own codes 779
   * and 780.
   */
  public void onActivityResult(int requestCode, int responseCode, Intent data) {
    if (formField == null) {
      return;
    }
    formField.handleActivityResult(requestCode, responseCode, data);
  }

  public boolean hasBranching() {
    if (formField != null) {
      return formField.isBranching();
    }
    return false;
  }

  /**
   * The field is built during construction, so the fragment must already supply a context, and it
   * must be a FormScreenFragment for the field types that cast it.
   */
  public FormFieldView(Fragment fragment, Record record) {
    super(fragment.getContext());
    initField(record, fragment);
  }

  private void initField(Record record, Fragment fragment) {
    formField = createField(record, fragment);
  }

  /**
   * Maps the type id string to a field class. TitleField and DateTimeField serve several ids
   * through their int argument: "12", for example, builds a DateTimeField in mode 2, which opens
   * only the time picker. Ids not listed, such as "2" or "7", return null and leave the view
   * empty.
   */
  private BaseFormField createField(Record previewRecord, Fragment fragment) {
    String fieldTypeId = previewRecord.getString("formfieldtypeid", "", false);
    if (StringUtils.isEmpty(fieldTypeId)) {
      return null;
    }
    switch (fieldTypeId) {
      // Screen titles use a named id instead of a number and get title style 0, which is
      // left-aligned bold 20sp.
      case "TYPE_FIELD_SCREEN_TITLE":
        return new TitleField(FormFieldView.this, previewRecord, 0);
      case "1":
        return new TextInputField(FormFieldView.this, previewRecord, fragment);
      case "3":
        return new RadioButtonField(FormFieldView.this, previewRecord, fragment);
      case "4":
        return new MultiCheckBoxField(FormFieldView.this, previewRecord, fragment);
      case "5":
        return new MultiLineTextField(FormFieldView.this, previewRecord, fragment);
      case "6":
        return new SpinnerField(this, previewRecord, fragment);
      case "8":
        return new EmailField(this, previewRecord, fragment);
      case "9":
        return new DateTimeField(1, FormFieldView.this, previewRecord, fragment);
      case "10":
        // Style 3 matches no case in buildTitle, so this text keeps the TextView defaults apart
        // from colour and padding.
        return new TitleField(FormFieldView.this, previewRecord, 3);
      case "12":
        return new DateTimeField(2, FormFieldView.this, previewRecord, fragment);
      case "15":
        return new PictureField(FormFieldView.this, previewRecord, fragment);
      case "20":
        // Image fields get no fragment and never report anything back to the screen.
        return new ImageField(FormFieldView.this, previewRecord);
      case "21":
        return new TitleField(FormFieldView.this, previewRecord, 1);
      case "22":
        return new TitleField(FormFieldView.this, previewRecord, 2);
      case "23":
        return new CheckBoxField(FormFieldView.this, previewRecord, fragment);
      case "24":
        return new DateTimeField(3, FormFieldView.this, previewRecord, fragment);
    }
    return null;
  }

  /**
   * Shared defaults for every field type. Subclasses must supply only showError, getData2 and
   * isValid; the other members read the record or do nothing, so types that don't branch, stick or
   * restore can ignore them.
   */
  private abstract class BaseFormField {
    /**
     * Held weakly so that a field never keeps its fragment alive.
     */
    protected WeakReference<Fragment> fragmentRef;
    protected Record record;
    /**
     * Set through setLastFormScreen; branching fields use it to choose between beginSubmit and
     * beginReset.
     */
    protected boolean lastScreen = false;

    abstract void showError();

    abstract Object getData2();

    abstract boolean isValid();

    protected void handleActivityResult(int requestCode, int result, Intent data) {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
    }

    protected void setLastScreen(boolean isLastScreen) {
      this.lastScreen = isLastScreen;
    }

    protected boolean isBranching() {
      return false;
    }

    /**
     * Compares exactly with "1"; a missing key reads as "" and counts as not sticky.
     */
    protected boolean isSticky() {
      return this.record.getString("sticky", "", false).equals("1");
    }

    protected String getFieldId2() {
      return readId();
    }

    private String readId() {
      return record.getText("id", false);
    }

    protected void setStickyValue2(String value) {
    }

    protected String getStickyValue2() {
      return "";
    }

    protected void restore(JSONObject data) {
    }

    /**
     * True only when the record's required value is exactly "yes". The email, radio and
     * multi-check fields override this with input-dependent cases, and call super.isRequired where
     * they need the record's flag alone.
     */
    protected boolean isRequired() {
      return record.getString("required", "", false).equals("yes");
    }


    protected String getNextScreenId2() {
      return "";
    }
  }

  /**
   * Lets the user attach a photo from the camera or the gallery. A tap opens an option dialog, and
   * permission prompts may detour through onRequestPermissionsResult. The image then arrives in
   * handleActivityResult and is shrunk off the main thread before it is shown. picturePath is the
   * value that gets submitted.
   */
  private class PictureField extends BaseFormField implements OnClickListener {
    /**
     * Local file path of the current picture. Empty or null means no picture, which makes getData2
     * return null and isValid false.
     */
    private String picturePath;

    // UI-Controls
    private ImageView imageView;
    private View infoView;
    private ProgressBar progressBar;
    /**
     * Output file created before the camera is launched. It is kept apart from picturePath so a
     * capture that produces nothing leaves the current picture untouched.
     */
    private String tempPath;

    /**
     * Request codes for the permission prompts and the activity results. FormFieldView forwards
     * every result here, so these codes alone decide which step continues.
     */
    private final int cameraPermissionRequest = 777;
    private final int storagePermissionRequest = 778;
    private final int captureRequest = 779;
    private final int pickRequest = 780;

    /**
     * Builds the option list from the sources the device offers and from whether a picture already
     * exists. With no picture and only one source, the dialog is skipped and that source's
     * permission check starts at once; with both sources the user chooses. Once a picture exists,
     * a delete entry is added. With neither camera nor gallery the method returns before showing
     * anything.
     */
    private void showPictureOptions() {
      if (fragmentRef == null || fragmentRef.get() == null) {
        return;
      }
      final String takePictureLabel = AppConfig.getRawString("form_action_take_picture");
      final String openGalleryLabel = AppConfig.getRawString("form_action_open_gallery");
      final String deletePictureLabel = AppConfig.getRawString("form_action_delete");
      // The field registers with the screen fragment before any camera or gallery request starts;
      // other fragment types are skipped, not cast.
      if (fragmentRef.get() instanceof FormScreenFragment) {
        ((FormScreenFragment) fragmentRef.get()).registerField(FormFieldView.this);
      }
      // FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
      // camera counts as having none here.
      boolean devCanTakePictures =
          getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
      // Gallery import is switched by a boolean resource, so a build can drop the gallery entry
      // without changing code.
      boolean canPickFromGallery = isGalleryAllowed();
      if (!devCanTakePictures && !canPickFromGallery) {
        return;
      }
      if (StringUtils.isEmpty(picturePath)) {
        if (devCanTakePictures && canPickFromGallery) {
          setChoices(FormFieldView.this, new CharSequence[] { takePictureLabel, openGalleryLabel });
        }
        else if (devCanTakePictures) {
          checkCameraPermission();
          return;
        }
        else {
          checkStoragePermission();
          return;
        }
      }
      else {
        if (devCanTakePictures && canPickFromGallery) {
          setChoices(FormFieldView.this, new CharSequence[] { takePictureLabel, openGalleryLabel, deletePictureLabel });
        }
        else if (!devCanTakePictures && !canPickFromGallery) {
          setChoices(FormFieldView.this, new CharSequence[] { deletePictureLabel });
        }
        else if (devCanTakePictures) {
          setChoices(FormFieldView.this, new CharSequence[] { takePictureLabel, deletePictureLabel });
        }
        else {
          setChoices(FormFieldView.this, new CharSequence[] { openGalleryLabel, deletePictureLabel });
        }
      }
      // The listener compares the tapped label, not its index, because the list length varies: two
      // entries without a picture, three with one.
      AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
      mBuilder.setItems(choices, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          String choice = choices[which].toString();
          if (choice.equals(takePictureLabel)) {
            PictureField.onTakePicture(PictureField.this);
          }
          else if (choice.equals(openGalleryLabel)) {
            PictureField.onPickFromGallery(PictureField.this);
          }
          else if (choice.equals(deletePictureLabel)) {
            PictureField.onDeletePicture(PictureField.this);
          }
        }
      });
      AlertDialog mDialog = mBuilder.create();
      mDialog.show();
    }

    /**
     * When PermissionUtils reports no prompt is needed, the gallery opens at once. Otherwise it
     * opens later from onRequestPermissionsResult once code 778 is granted.
     */
    private void checkStoragePermission() {
      if (PermissionUtils.isPermissionNeeded(getContext())) {
        PermissionUtils.requestPermission(fragmentRef.get().H(), storagePermissionRequest);
      }
      else {
        pickFromGallery();
      }
    }

    /**
     * The picked image comes back through the fragment's onActivityResult with pickRequest, which
     * the host must forward to this view's onActivityResult.
     */
    private void pickFromGallery() {
      Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
      pickPhoto.setType("image/*");
      fragmentRef.get().startActivityForResult(pickPhoto, pickRequest);
    }

    private boolean isGalleryAllowed() {
      return getResources().getBoolean(R.bool.allow_import_from_camera_roll);
    }

    /**
     * Compression runs on the IO scheduler, and its result is delivered on the main thread, where
     * showPicture touches views. doOnError hides the spinner on failure, and the empty error
     * consumer passed to subscribe ends the failure there.
     */
    private void compressAndShow(String imagePath) {
      TaskRunner.fromCallable(() -> this.compressImage(imagePath))
          .subscribeOn(Schedulers.io())
          .observeOn(UiScheduler.mainThread())
          .doOnError(this::onCompressError)
          .subscribe(this::onPictureCompressed, error -> { });
    }

    private String compressImage(String imagePath) throws Exception {
      // Compression starts only at 2 MiB or more, because the integer division truncates. A
      // 2,000,000-byte file gives 1 and is left alone; 2,097,152 bytes gives 2. Each pass halves
      // width and height (4000x3000 becomes 2000x1500) and writes a PNG copy into the app's cache,
      // which picturePath then names, until it drops below 2 MiB. A picked gallery photo stays
      // as it was.
      if (1 < new File(imagePath).length() / (1024 * 1024)) {
        String source = this.picturePath;
        // The cache copy is named after the source file plus .png, so IMG_1.jpg becomes
        // IMG_1.jpg.png, and every later pass rewrites that same file.
        this.picturePath = new File(getContext().getCacheDir(), new File(source).getName() + ".png").getAbsolutePath();
        do {
          // The full bitmap is decoded only to read its size. Because source is reassigned below,
          // each pass halves the previous pass's output, not the original.
          Bitmap bitmap = BitmapFactory.decodeFile(source);
          ImageLoader.compressImage(source, this.picturePath,
              Bitmap.CompressFormat.PNG, 100, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
          source = this.picturePath;
        } while (1 < new File(this.picturePath).length() / (1024 * 1024));
      }
      // Returns the cache path when compression ran, or the unchanged original path otherwise.
      return this.picturePath;
    }

    private void onCompressError(Throwable error) {
      progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread. An empty path is not shown, but the spinner is hidden in both
     * cases.
     */
    private void onPictureCompressed(String updatedImagePath) {
      if (!StringUtils.isEmpty(updatedImagePath)) {
        showPicture(new File(updatedImagePath));
      }
      progressBar.setVisibility(View.GONE);
    }

    /**
     * Static forwarder used by the dialog listener; it only starts the storage permission check.
     */
    static void onPickFromGallery(PictureField pictureField) {
      pictureField.checkStoragePermission();
    }

    /**
     * Restores the placeholder, clears picturePath and reports the field as unchecked, then passes
     * getData2, now null, to the screen. The image file itself is not deleted.
     */
    private void clearPicture() {
      infoView.setVisibility(View.VISIBLE);
      imageView.setVisibility(View.GONE);
      imageView.setImageDrawable(null);
      picturePath = null;
      ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), false);
      ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
    }

    static void onDeletePicture(PictureField pictureField) {
      pictureField.clearPicture();
    }

    /**
     * Runs two checks in order. If NetworkUtils.isGranted says no, the platform self-check runs,
     * and any result other than 0 (PERMISSION_GRANTED) prompts with code 777. Otherwise, and after
     * a later grant, the picture is taken directly.
     */
    private void checkCameraPermission() {
      if (!NetworkUtils.isGranted(FormFieldView.this.getContext(), "CAMERA")) {
        int permissionCheck = ContextPermissions.checkSelfPermission(FormFieldView.this.getContext(), Manifest.permission.CAMERA);
        if (permissionCheck != 0) {
          String[] permissions = new String[] { Manifest.permission.CAMERA };
          PermissionRequester.requestPermissions(fragmentRef.get().H(), permissions, cameraPermissionRequest);
        }
        else {
          takePicture();
        }
      }
      else {
        takePicture();
      }
    }

    /**
     * Creates an empty file in the shared Pictures directory and passes its URI as EXTRA_OUTPUT,
     * so the camera writes the full photo there and not into the result intent. The name starts
     * with a ddMMyyyyHHmmss timestamp, and createTempFile adds random digits, so two shots in the
     * same second still get different names.
     */
    private void takePicture() {
      try {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
        String timeStamp = format.format(new Date());
        File file = File.createTempFile(timeStamp, ".png", mediaStorageDir);
        tempPath = file.getAbsolutePath();
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          imageUri = FileProvider.getUriForFile(FormFieldView.this.getContext(), FormFieldView.this.getContext().getPackageName() + ".fileprovider", file);
        }
        else {
          imageUri = Uri.fromFile(file);
        }
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The grant flags let the camera app read and write the content URI it is handed.
        pictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragmentRef.get().startActivityForResult(pictureIntent, captureRequest);
      }
      catch (Exception e) {
        String error = AppConfig.getRawString("general_alert_message_something_wrong");
        Toast.makeText(FormFieldView.this.getContext(), error, Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Called after the camera file has been decoded in the background. Only a non-null bitmap
     * promotes tempPath to picturePath and starts compression.
     */
    private void onBitmapDecoded(Bitmap bitmap) {
      if (bitmap != null) {
        picturePath = tempPath;
        compressAndShow(picturePath);
      }
    }

    static void onTakePicture(PictureField pictureField) {
      pictureField.checkCameraPermission();
    }

    /**
     * Inflates into the parent, which is this FormFieldView, so the lookups below search this
     * field's own layout. The info panel is the tap target while there is no picture; the image
     * view replaces it once one is shown, and both open the option dialog.
     */
    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_image_field, parent);

      // Set the label and the field image
      TextView textLabel = findViewById(R.id.tv_label);
      textLabel.setTextColor(AppConfig.getIntValue("textcolor"));
      textLabel.setVisibility(View.VISIBLE);
      String label = record.getString("label", "", false);
      if (isRequired()) {
        textLabel.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        textLabel.setText(label);
      }
      imageView = FormFieldView.this.findViewById(R.id.iv_image_field);
      infoView = FormFieldView.this.findViewById(R.id.ll_picture_field_info);
      infoView.setBackgroundColor(Color.parseColor("#F4F6F8"));
      infoView.setVisibility(View.VISIBLE);
      TextView infoText = FormFieldView.this.findViewById(R.id.tv_picture_field_info);
      String selectPicture = AppConfig.getRawString("form_label_select_picture");
      infoText.setText(selectPicture);
      infoView.setOnClickListener(this);
      imageView.setOnClickListener(this);
      infoView.setContentDescription(selectPicture);
      imageView.setContentDescription(AppConfig.getRawString("general_label_image"));
      progressBar = findViewById(R.id.pb_loading);
    }

    /**
     * Reads the image size with inJustDecodeBounds, which fills outWidth and outHeight without
     * allocating pixels. An image narrower than the screen's width in dp loads unscaled; a wider
     * one is scaled to the full pixel width. Last, it marks the field checked and reports the new
     * value to the screen.
     */
    private void showPicture(File file) {
      Uri uri = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(FormFieldView.this.getContext(), FormFieldView.this.getContext().getPackageName() + ".fileprovider", file);
      }
      else {
        uri = Uri.fromFile(file);
      }
      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      bitmapOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
      int imageHeight = bitmapOptions.outHeight;
      int imageWidth = bitmapOptions.outWidth;
      infoView.setVisibility(View.GONE);
      imageView.setVisibility(View.VISIBLE);
      imageView.setPadding(0, 0, 0, 0);
      WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      float dpWidth = metrics.widthPixels / metrics.density;
      // A zero dp width falls back to an unscaled load, so the scaling below never divides by
      // zero.
      if (0.0f < dpWidth) {
        if (dpWidth > imageWidth) {
          ImageLoader.setImageUri(imageView, uri);
        }
        else {
          // Height keeps the aspect ratio at full screen width. On a 1080 px screen at density 3,
          // dpWidth is 360. A 4000x3000 photo gives 4000/360 ≈ 11.11, then 3000/11.11 = 270, then
          // 270 × 3 = 810 px, so it loads at 1080x810.
          int height = Math.round(imageHeight / (imageWidth / dpWidth) * metrics.density);
          ImageLoader.setImageUriScaled(imageView, uri, height, metrics.widthPixels);
        }
      }
      else {
        ImageLoader.setImageUri(imageView, uri);
      }
      ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), true);
      ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
    }

    /**
     * Shows the stored path directly, without compressing. showPicture marks the field checked
     * whether or not the file still exists.
     */
    protected void restore(JSONObject data) {
      picturePath = data.optString("value", "");
      showPicture(new File(picturePath));
    }

    /**
     * Results other than RESULT_OK are dropped before the request code is looked at.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }
      if (requestCode == captureRequest) {
        if (StringUtils.isEmpty(tempPath)) {
          return;
        }
        File tempFile = new File(tempPath);
        // A missing or zero-length output file clears tempPath and stops, so nothing empty is
        // decoded.
        if (!tempFile.exists() || (0 >= tempFile.length())) {
          tempPath = null;
          return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // ImageLoader decodes the file asynchronously, and onBitmapDecoded continues into
        // compression. The spinner shown here is hidden by the compression callbacks.
        ImageLoader.loadBitmapAsync(tempPath, this::onBitmapDecoded);
      }
      else if (requestCode == pickRequest) {
        // When the picked URI resolves to no file path, its content is copied into the cache and
        // the copy's path is used. If that also fails, a toast appears and the field stays as it
        // was.
        Uri imageUri = data.getData();
        String imagePath = ImageLoader.getPathFromUri(FormFieldView.this.getContext(), imageUri);
        if (StringUtils.isEmpty(imagePath)) {
          Uri uri = ImageLoader.copyToCache(FormFieldView.this.getContext().getApplicationContext(), imageUri);
          imagePath = ImageLoader.getPathFromUri(FormFieldView.this.getContext(), uri);
          if (StringUtils.isEmpty(imagePath)) {
            String error = AppConfig.getRawString("general_alert_message_something_wrong");
            Toast.makeText(FormFieldView.this.getContext(), error, Toast.LENGTH_SHORT).show();
            return;
          }
        }
        File file = new File(imagePath);
        // A resolved path whose file doesn't exist is ignored without any message.
        if (file.exists()) {
          progressBar.setVisibility(View.VISIBLE);
          picturePath = imagePath;
          compressAndShow(picturePath);
        }
      }
    }

    public void onClick(View view) {
      showPictureOptions();
    }

    /**
     * The value sent is the local file path, not the image bytes; the KEY_FORM_ENCODE_FIELD_VALUE
     * flag travels in the same object.
     */
    JSONObject getData2() {
      if (StringUtils.isEmpty(picturePath)) {
        return null;
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("KEY_FORM_ENCODE_FIELD_VALUE", true);
        json.put("value", picturePath);
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Picture Input Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    boolean isValid() {
      return !StringUtils.isEmpty(picturePath);
    }

    /**
     * Shows the shared error strip and message. #1AD0021B is the strip's red with alpha 0x1A,
     * which is 26 of 255, about 10% opacity, behind the text.
     */
    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
      if (requestCode != cameraPermissionRequest && requestCode != storagePermissionRequest) {
        return;
      }
      // A null or empty grants array, as delivered for an interrupted request, counts as denied.
      // Any single denied entry stops it too.
      boolean accepted = grants != null && grants.length > 0;
      if (grants != null) {
        for (int grant : grants) {
          if (grant != PackageManager.PERMISSION_GRANTED) {
            accepted = false;
            break;
          }
        }
      }
      if (!accepted) {
        return;
      }
      // A grant continues the flow directly, code 777 to the camera and 778 to the gallery, so the
      // user doesn't need to tap again.
      if (cameraPermissionRequest == requestCode) {
        takePicture();
      }
      else {
        pickFromGallery();
      }
    }

    /**
     * buildView doesn't read fragmentRef; only later click handlers and results do.
     */
    private PictureField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      this.fragmentRef = new WeakReference<>(fragment);
      buildView(parent);
    }
  }

  /**
   * Shows a static image whose URL is the record's label. The bitmap is downloaded in the
   * background only to learn its size. ImageLoader then fills the view from the same URL, scaled
   * to the screen width when the image is wider.
   */
  private class ImageField extends BaseFormField implements BackgroundTaskUtil.TaskCallback {
    private ImageView imageView;


    /**
     * An empty URL inflates nothing and leaves this FormFieldView empty.
     */
    private void buildImage(ViewGroup parent) {
      String imageUrl = record.getText("label", false);
      if (StringUtils.isEmpty(imageUrl)) {
        return;
      }
      // Inflates with the application context instead of the view's own context, so these views
      // resolve styles from the application's theme.
      LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.layout_form_image_field, parent);
      imageView = FormFieldView.this.findViewById(R.id.iv_image_field);
      imageView.setVisibility(View.VISIBLE);
      imageView.setPadding(0, 0, 0, 0);
      String imageLabel = AppConfig.getRawString("general_label_image");
      imageView.setContentDescription(imageLabel);
      // The task id string is passed back to every callback, but nothing here branches on it.
      BackgroundTaskUtil.execute(ImageField.this, "DownloadImageTask", imageUrl);
    }

    void showError() {
    }

    /**
     * Runs on the background thread; data is the URL string given to execute.
     */
    public Object runInBackground(String taskId, Object data) {
      return ImageLoader.downloadBitmap((String) data);
    }

    /**
     * Supplies the context the background helper asks for by delegating to the enclosing view.
     */
    public Context getContext() {
      return FormFieldView.this.getContext();
    }

    /**
     * A null or non-Bitmap result, as from a failed download, leaves the image view blank. The
     * width rule matches PictureField.showPicture: the image's pixel width is compared with the
     * screen's width in dp.
     */
    public void onPostExecute(String taskId, Object output) {
      if (output != null && output instanceof Bitmap) {
        Bitmap bitmap = (Bitmap) output;
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float dpWidth = metrics.widthPixels / metrics.density;
        if (0.0f < dpWidth) {
          // A 300 px wide image on a 360 dp screen loads unscaled; a 1200x900 one at density 3 is
          // scaled to 1080x810.
          if (dpWidth > imageWidth) {
            ImageLoader.loadImage(imageView, record.getText("label", false), R.drawable.form_picture);
          }
          else {
            int height = Math.round(imageHeight / (imageWidth / dpWidth) * metrics.density);
            ImageLoader.loadImageScaled(imageView, record.getText("label", false), height, metrics.widthPixels, R.drawable.form_picture);
          }
        }
        else {
          ImageLoader.showImage(imageView, record.getText("label", false));
        }
      }
    }

    /**
     * Both callbacks are empty, so a failed download shows nothing and reports no error.
     */
    public void onError(String taskId) {
    }
    public void onSuccess(String taskId, Object output) {
    }

    /**
     * Submits nothing and always passes validation, so an image never blocks a screen.
     */
    JSONObject getData2() {
      return null;
    }

    boolean isValid() {
      return true;
    }

    private ImageField(ViewGroup parent, Record record) {
      this.record = record;
      buildImage(parent);
    }
  }

  /**
   * A read-only text box that opens platform pickers. Mode 1 picks a date, mode 2 a time, and mode
   * 3 a date followed by a time. The chosen moment lives in calendar and the formatted text in
   * editText, and both are submitted.
   */
  private class DateTimeField extends BaseFormField {
    /**
     * Null until a picker is used or restore runs; while it is null, getData2 returns null even if
     * editText shows a default value.
     */
    private Calendar calendar;
    private int pickerMode;
    private EditText editText;

    /**
     * Must run after buildView because it reads editText. Required fields report their initial
     * checked state, and every later text change is reported; for this field, text changes come
     * only from pickers or restore.
     */
    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      if (isRequired()) {
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editText.getText().toString()));
      }
      editText.addTextChangedListener(new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
          if (isRequired()) {
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editable.toString()));
          }
          ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
        }
      });
    }

    static Calendar getCalendar(DateTimeField dateTimeField) {
      return dateTimeField.calendar;
    }

    /**
     * Reuses calendar when present, so in mode 3 the date picked first survives and only the hour
     * and minute are overwritten. The dialog opens at the calendar's current hour and minute.
     */
    private void showTimePicker() {
      if (calendar == null) {
        calendar = Calendar.getInstance();
      }
      TimePickerDialog.OnTimeSetListener mListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
          calendar.set(Calendar.MINUTE, minute);
          Date selectedDate = new Date(calendar.getTimeInMillis());
          // Mode 3 formats date and time together; every other mode formats the time alone.
          if (3 == pickerMode) {
            String text = DateUtils.formatDateTime(FormFieldView.this.getContext(), selectedDate);
            editText.setText(text);
          }
          else {
            String text = DateUtils.formatTime(FormFieldView.this.getContext(), selectedDate);
            editText.setText(text);
          }
        }
      };
      OptionDialog.showTimePicker(FormFieldView.this.getContext(), mListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Always starts from a fresh Calendar set to now, so the dialog opens on today, not on a date
     * picked earlier.
     */
    private void showDatePicker() {
      calendar = Calendar.getInstance();
      DatePickerDialog.OnDateSetListener mListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
          // The picker's month is zero-based like Calendar.MONTH, so January arrives as 0. The
          // time of day stays at the moment the dialog opened.
          calendar.set(year, month, dayOfMonth);
          if (3 == pickerMode) {
            // In mode 3 the text is written only once the time picker returns.
            openTimePicker(DateTimeField.this);
          }
          else {
            Date selectedDate = new Date(calendar.getTimeInMillis());
            String text = DateUtils.formatDate(FormFieldView.this.getContext(), selectedDate);
            editText.setText(text);
          }
        }
      };
      DatePickerDialog mPickerDialog = new DatePickerDialog(FormFieldView.this.getContext(), mListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      mPickerDialog.show();
    }

    static EditText getEditText(DateTimeField dateTimeField) {
      return dateTimeField.editText;
    }

    /**
     * The EditText is non-focusable with a hidden cursor, so a tap fires its click listener
     * instead of raising the keyboard, and the listener opens the picker for pickerMode. A
     * defaultvalue is shown as text but is not parsed into calendar.
     */
    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_text_input_field, parent);

      // Set the label and the field input
      TextView textLabel = FormFieldView.this.findViewById(R.id.tv_label);
      textLabel.setTextColor(AppConfig.getIntValue("textcolor"));
      String label = record.getString("label", "", false);
      if (isRequired()) {
        textLabel.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        textLabel.setText(label);
      }
      editText = FormFieldView.this.findViewById(R.id.et_input);
      editText.setCursorVisible(false);
      if (record.hasKey("placeholder")) {
        editText.setHint(record.getText("placeholder", false));
      }
      if (record.hasKey("defaultvalue")) {
        editText.setText(record.getText("defaultvalue", false));
      }
      editText.setFocusable(false);
      editText.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          switch (pickerMode) {
            case 1:
              DateTimeField.openDatePicker(DateTimeField.this);
              break;
            case 2:
              DateTimeField.openTimePicker(DateTimeField.this);
              break;
            case 3:
              DateTimeField.openDatePicker(DateTimeField.this);
              break;
          }
        }
      });
      editText.setContentDescription(label);
    }

    static void openDatePicker(DateTimeField dateTimeField) {
      dateTimeField.showDatePicker();
    }

    static void openTimePicker(DateTimeField dateTimeField) {
      dateTimeField.showTimePicker();
    }

    /**
     * Reads TimeInMillis, defaulting to now when absent, and removes that key from the caller's
     * JSONObject before restoring the visible text. Setting the text fires the watcher, so the
     * screen hears of the restored value.
     */
    protected void restore(JSONObject data) {
      calendar = Calendar.getInstance();
      calendar.setTimeInMillis(data.optLong("TimeInMillis", Calendar.getInstance().getTimeInMillis()));
      data.remove("TimeInMillis");
      editText.setText(data.optString("value", ""));
    }

    boolean isValid() {
      if (isRequired()) {
        return !StringUtils.isEmpty(editText.getText().toString());
      }
      return true;
    }

    /**
     * Sends both the display text and the epoch milliseconds; restore reads TimeInMillis back, so
     * the two stay in step across a save and restore.
     */
    JSONObject getData2() {
      if (calendar == null) {
        return null;
      }
      String value = editText.getText().toString();
      if (StringUtils.isEmpty(value)) {
        return null;
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("TimeInMillis", calendar.getTimeInMillis());
        json.put("value", value);
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Text Input Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    private DateTimeField(int pickerMode, ViewGroup parent, Record record, Fragment fragment) {
      this.pickerMode = pickerMode;
      this.record = record;
      buildView(parent);
      bindFragment(fragment);
    }
  }

  /**
   * Free-text email input checked against Patterns.EMAIL_ADDRESS. Non-empty text that doesn't
   * match makes isRequired true and isValid false, so the field blocks its screen even when the
   * record marks it optional.
   */
  private class EmailField extends BaseFormField {
	private EditText editText;

    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_text_input_field, parent);

      // Set the label and the field input
      TextView textLabel = FormFieldView.this.findViewById(R.id.tv_label);
      textLabel.setTextColor(AppConfig.getIntValue("textcolor"));
      String label = record.getString("label", "", false);
      // Uses super.isRequired so the asterisk reflects only the record's flag; editText is still
      // null at this point in any case.
      if (super.isRequired()) {
        textLabel.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        textLabel.setText(label);
      }
      editText = FormFieldView.this.findViewById(R.id.et_input);
      // Caps input at 250 characters and requests the email keyboard variant.
      editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      if (record.hasKey("placeholder")) {
        editText.setHint(record.getText("placeholder", false));
      }
      if (record.hasKey("defaultvalue")) {
        editText.setText(record.getText("defaultvalue", false));
      }
      editText.setContentDescription(label);
    }

    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      if (super.isRequired()) {
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editText.getText().toString()));
      }
      editText.addTextChangedListener(new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Each edit sets the checked state from the record's flag alone, passes the new value to
        // the screen and hides any error shown earlier, so the message clears as soon as the user
        // types.
        public void afterTextChanged(Editable editable) {
          if (EmailField.super.isRequired()) {
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editable.toString()));
          }
          ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
          findViewById(R.id.view_error).setVisibility(GONE);
          findViewById(R.id.tv_error).setVisibility(GONE);
        }
      });
    }

    protected void restore(JSONObject data) {
      editText.setText(data.optString("value", ""));
    }

    JSONObject getData2() {
      String value = editText.getText().toString();
      if (StringUtils.isEmpty(value)) {
        return null;
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("value", value);
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Email Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    protected boolean isRequired() {
      if (editText != null) {
        String text = editText.getText().toString();
        if (!StringUtils.isEmpty(text) && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
          return true;
        }
      }
      return super.isRequired();
    }

    protected String getStickyValue2() {
      return editText.getText().toString();
    }

    /**
     * An empty optional field passes and an empty required one fails; any non-empty text must
     * match the pattern.
     */
    boolean isValid() {
      String text = editText.getText().toString();
      if ((!StringUtils.isEmpty(text) && !Patterns.EMAIL_ADDRESS.matcher(text).matches())) {
        return false;
      }
      if (super.isRequired()) {
        return !StringUtils.isEmpty(text);
      }
      return true;
    }

    protected void setStickyValue2(String value) {
      editText.setText(value);
    }

    /**
     * Always shows the invalid-email message, including when a required field is simply empty.
     */
    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_invalid_email").toUpperCase());
    }

    private EmailField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      buildView(parent);
      bindFragment(fragment);
    }
  }

  /**
   * Single choice from a dialog list of the field's options, shown in a read-only text box. The
   * chosen option's text is what gets submitted, and also what getNextScreenId2 uses to find the
   * next screen.
   */
  private class SpinnerField extends BaseFormField {
	private EditText editText;

    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      if (isRequired()) {
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editText.getText().toString()));
      }
      editText.addTextChangedListener(new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
          if (isRequired()) {
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editable.toString()));
          }
          ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
          // On the last screen, a non-empty choice on a branching field calls beginSubmit and
          // stops; any other change there, including an empty text, calls beginReset. On other
          // screens neither is called.
          if (!StringUtils.isEmpty(editable.toString()) && (lastScreen && isBranching())) {
            ((FormScreenFragment) fragmentRef.get()).beginSubmit();
            return;
          }
          if (lastScreen) {
            ((FormScreenFragment) fragmentRef.get()).beginReset();
          }
        }
      });
    }

    /**
     * Creates a new TextView for every row and ignores convertView. Sizes are raw pixels: at least
     * 200 px tall, with 60 px padding on each side.
     */
    private class OptionArrayAdapter extends ArrayAdapter<String> {
      /**
       * -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
       */
      private android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-1, -2);

      private int textColor = AppConfig.getIntValue("textcolor");

      public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(getItem(position));
        textView.setMinHeight(200);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(60, 0, 60, 0);
        textView.setTextColor(textColor);
        ViewStyler.applyStyle(textView);
        return textView;
      }

      private OptionArrayAdapter(Context context, int resource, List<String> values) {
        super(context, resource, values);
      }
    }

    static EditText getEditText(SpinnerField spinnerField) {
      return spinnerField.editText;
    }

    static void openOptions(SpinnerField spinnerField) {
      spinnerField.showOptionsDialog();
    }

    private void showOptionsDialog() {
      // Adding 0 to sortorder makes SQLite compare it as a number, so in this descending order 10
      // comes before 9 instead of after it, as text order would put it.
      List<Record> optionsList = TapcrowdDatabase.queryList("formfieldoptions", "formfieldid", record.getString("id", "", false), "sortorder +0 DESC");
      // With no options, no dialog opens and the field can't receive a value.
      if (optionsList.isEmpty()) {
        return;
      }
      List<String> dataList = new ArrayList<>(optionsList.size());
      for (Record optionRecord : optionsList) {
        dataList.add(optionRecord.getText("value", false));
      }
      AlertDialog.Builder mBuilder = new AlertDialog.Builder(FormFieldView.this.getContext());
      ListView listView = new ListView(FormFieldView.this.getContext());
      mBuilder.setView(listView);
      final AlertDialog mDialog = mBuilder.create();
      final OptionArrayAdapter adapter = new OptionArrayAdapter(FormFieldView.this.getContext(), android.R.layout.simple_spinner_item, dataList);
      listView.setAdapter(adapter);
      // Setting the text fires the watcher from bindFragment, which carries the choice to the
      // screen; the dialog closes right after.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          String selectedItem = adapter.getItem(position);
          SpinnerField.getEditText(SpinnerField.this).setText(selectedItem);
          mDialog.dismiss();
        }
      });
      mDialog.show();
    }

    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_text_input_field, parent);

      // Set the label and the field input
      TextView labelView = FormFieldView.this.findViewById(R.id.tv_label);
      labelView.setTextColor(AppConfig.getIntValue("textcolor"));
      String label = record.getString("label", "", false);
      if (isRequired()) {
        labelView.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        labelView.setText(label);
      }
      editText = FormFieldView.this.findViewById(R.id.et_input);
      // The hidden cursor and the setFocusable(false) below make taps open the option dialog
      // instead of the keyboard; up to 5 lines leave room for a long option.
      editText.setCursorVisible(false);
      if (record.hasKey("placeholder")) {
        editText.setHint(record.getText("placeholder", false));
      }
      if (record.hasKey("defaultvalue")) {
        editText.setText(record.getText("defaultvalue", false));
      }
      editText.setFocusable(false);
      editText.setMaxLines(5);
      editText.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          SpinnerField.openOptions(SpinnerField.this);
        }
      });
      editText.setContentDescription(label);
    }

    protected void restore(JSONObject data) {
      editText.setText(data.optString("value", ""));
    }

    /**
     * True when any option of this field has a formflow_nextscreenid other than "0".
     */
    protected boolean isBranching() {
      return hasBranchingOptionFor(FormFieldView.this, record.getText("id", false));
    }

    JSONObject getData2() {
      String text = editText.getText().toString();
      if (StringUtils.isEmpty(text)) {
        return null;
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("value", text);
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Radio Button Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    /**
     * Looks up the option whose value equals the displayed text; empty text queries the field's
     * first option row by id alone.
     */
    protected String getNextScreenId2() {
      String optionValue = editText.getText().toString();
      return getNextScreenIdFor(FormFieldView.this, record.getText("id", false), optionValue);
    }

    boolean isValid() {
      String text = editText.getText().toString();
      return !StringUtils.isEmpty(text);
    }

    private SpinnerField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      buildView(parent);
      bindFragment(fragment);
    }
  }

  /**
   * A non-input heading whose text is the record's defaultvalue. It submits nothing and always
   * passes validation.
   */
  private class TitleField extends BaseFormField {
    private void buildTitle(ViewGroup parent, int pickerValue) {
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      TextView textTitle = new TextView(FormFieldView.this.getContext());
      textTitle.setTextColor(AppConfig.getIntValue("textcolor"));
      textTitle.setLayoutParams(layoutParams);
      // Style 0 is left-aligned bold 20sp, 1 centred bold 19sp, and 2 centred regular 18sp; any
      // other value keeps the TextView's default gravity and size.
      switch (pickerValue) {
        case 0:
          textTitle.setGravity(Gravity.LEFT);
          textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
          textTitle.setTypeface(null, Typeface.BOLD);
          break;
        case 1:
          textTitle.setGravity(Gravity.CENTER);
          textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
          textTitle.setTypeface(null, Typeface.BOLD);
          break;
        case 2:
          textTitle.setGravity(Gravity.CENTER);
          textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
          break;
        default:
          break;
      }
      int padding = ViewStyler.dpToPx(12);
      textTitle.setPadding(padding, padding, padding, padding);
      textTitle.setText(record.values.get("defaultvalue"));
      ViewStyler.applyStyleWithText(textTitle, record.values.get("defaultvalue"));
      // Inserted at index 0 of the parent, which is this FormFieldView, so it sits before any
      // other child.
      parent.addView(textTitle, 0);
    }

    void showError() {
    }

    JSONObject getData2() {
      return null;
    }

    boolean isValid() {
      return true;
    }

    private TitleField(ViewGroup parent, Record record, int pickerValue) {
      this.record = record;
      buildTitle(parent, pickerValue);
    }
  }

  /**
   * One choice among database options, one of which may be an "other" row with free text. Each
   * option icon holds its option Record as its plain tag. It also holds a Boolean under its own
   * view id as key: true for real taps, and false while restore replays a tap. That flag decides
   * whether the keyboard is raised and whether the screen is told of the change.
   */
  private class RadioButtonField extends BaseFormField implements OnClickListener {
    private List<ImageView> options = new ArrayList<>();
    /**
     * Icon of the chosen option, with its label below; both stay null until a tap or a matching
     * default picks an option.
     */
    private ImageView selectedImage;
    private TextView selectedText;
    private EditText otherEditText;
    private ImageView otherIcon;
    private TextView labelView;
    private Drawable checkDrawable;
    /**
     * The watcher currently attached to the other box. It is kept so that reselecting other can
     * remove it before adding a new one, which stops callbacks from stacking.
     */
    private TextWatcher otherWatcher;

    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_radio_button_field, parent);

      // Set the label and options
      labelView = (TextView) findViewById(R.id.tv_label);
      int textColor = AppConfig.getIntValue("textcolor");
      labelView.setTextColor(textColor);
      String label = record.getString("label", "", false);
      if (super.isRequired()) {
        labelView.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        labelView.setText(label);
      }
      // Options arrive in numeric descending sortorder, as in SpinnerField; without options, no
      // rows are built.
      List<Record> optionList = TapcrowdDatabase.queryList("formfieldoptions", "formfieldid", record.getText("id", false), "sortorder +0 DESC");
      if (optionList.isEmpty()) {
        return;
      }
      LinearLayout optionsLayout = findViewById(R.id.ll_radio_field);
      for (Record optionRecord : optionList) {
        // An option flagged isotheroption="1" uses the other row already in the layout instead of
        // an inflated row.
        if (optionRecord.getString("isotheroption", "0", false).equals("1")) {
          addOtherOption(optionRecord);
        }
        else {
          // Inflated with a null root, so the row is not attached yet; addView below appends it
          // after the earlier rows.
          View v = LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_checkbox_field, null);
          String checkBoxValue = optionRecord.getText("value", false);
          TextView tv = (TextView) v.findViewById(R.id.tv_check_box_value);
          tv.setText(checkBoxValue);
          tv.setTextColor(textColor);
          ImageView checkIcon = (ImageView) v.findViewById(R.id.cb_field);
          checkIcon.setContentDescription(checkBoxValue);
          checkIcon.setTag(optionRecord);
          // The keyed tag uses the icon's own id as its key; true marks taps as user-driven until
          // restore briefly flips it.
          checkIcon.setTag(checkIcon.getId(), true);
          v.setOnClickListener(this);
          options.add(checkIcon);
          // The option whose text equals the record's defaultvalue starts selected, bold and with
          // the tinted check.
          if (record.hasKey("defaultvalue") && checkBoxValue.equals(record.getText("defaultvalue", false))) {
            tv.setTypeface(null, Typeface.BOLD);
            ViewStyler.applyStyle(tv);
            checkIcon.setSelected(true);
            checkIcon.setImageDrawable(checkDrawable);
            selectedImage = checkIcon;
            selectedText = tv;
          }
          else {
            checkIcon.setSelected(false);
          }
          optionsLayout.addView(v);
        }
      }
      // Only a default selection is reported here, and this works because the constructor runs
      // bindFragment before buildView.
      if (fragmentRef != null && fragmentRef.get() != null && selectedImage != null && super.isRequired()) {
        Record selectedOption = (Record) selectedImage.getTag();
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(selectedOption.getText("value", false)));
      }
    }

    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * The other box stays disabled until the other option is chosen, and its text is capped at 250
     * characters.
     */
    private void addOtherOption(Record optionRecord) {
      View v = findViewById(R.id.ll_other);
      v.setVisibility(VISIBLE);
      otherIcon = v.findViewById(R.id.iv_other);
      otherEditText = v.findViewById(R.id.et_other);
      String otherLabel = AppConfig.getRawString("form_place_holder_other");
      otherEditText.setHint(otherLabel);
      otherEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
      otherEditText.setEnabled(false);
      otherIcon.setTag(optionRecord);
      otherIcon.setTag(otherIcon.getId(), true);
      options.add(otherIcon);
      v.setOnClickListener(this);
      otherIcon.setContentDescription(otherLabel);
      otherEditText.setContentDescription(otherLabel);
    }

    /**
     * Same last-screen rule as SpinnerField: a selected branching field on the last screen calls
     * beginSubmit, and any other change on the last screen calls beginReset.
     */
    private void notifyListener() {
      if (selectedImage.isSelected() && (lastScreen && isBranching())) {
        ((FormScreenFragment) fragmentRef.get()).beginSubmit();
        return;
      }
      if (lastScreen) {
        ((FormScreenFragment) fragmentRef.get()).beginReset();
      }
    }

    /**
     * Finds the icon whose option id equals optionid and clears its user flag, so the replayed
     * onClick raises no keyboard and sends no value change. It then restores the other text if
     * needed and sets the flag back. An empty optionid restores nothing.
     */
    protected void restore(JSONObject data) {
      String optionId = data.optString("optionid", "");
      if (StringUtils.isEmpty(optionId)) {
        return;
      }
      for (ImageView optionView : options) {
        Record optionRecord = (Record) optionView.getTag();
        if (optionId.equals(optionRecord.getText("id", false))) {
          optionView.setTag(optionView.getId(), false);
          onClick((View) optionView.getParent());
          if (optionRecord.getString("isotheroption", "0", false).equals("1")) {
            otherEditText.setText(data.optString("value", ""));
            otherEditText.clearFocus();
          }
          optionView.setTag(optionView.getId(), true);
        }
      }
    }

    protected boolean isBranching() {
      return hasBranchingOptionFor(FormFieldView.this, record.getText("id", false));
    }

    /**
     * The clicked view is an option row: an inflated row holds cb_field, while the other row holds
     * iv_other. Tapping the selected option again returns early, so the choice can move to another
     * option but can't be cleared.
     */
    public void onClick(View view) {
      // Check box icon layout
      ImageView checkIcon = (ImageView) view.findViewById(R.id.cb_field);
      if (checkIcon == null) {
        checkIcon = (ImageView) view.findViewById(R.id.iv_other);
      }
      if (checkIcon != null) {
        if (checkIcon.isSelected()) {
          // Reached when the icon is already selected but not yet recorded; it becomes the current
          // choice without being toggled.
          if (selectedImage == null) {
            selectedImage = checkIcon;
            ViewGroup checkBoxLayout = (ViewGroup) selectedImage.getParent();
            selectedText = checkBoxLayout.findViewById(R.id.tv_check_box_value);
            if (selectedText != null) {
              selectedText.setTypeface(null, Typeface.BOLD);
            }
            ViewStyler.applyStyle(selectedText);
          }
          return;
        }
        // Clears the previous choice's icon and bold label before the new option is selected.
        if (selectedImage != null) {
          selectedImage.setSelected(false);
          selectedImage.setImageResource(R.drawable.checkbox_unchecked);
          if (selectedText != null) {
            selectedText.setTypeface(null, Typeface.NORMAL);
          }
          ViewStyler.applyStyle(selectedText);
        }
        checkIcon.setSelected(!checkIcon.isSelected());
        if (checkIcon.isSelected()) {
          checkIcon.setImageDrawable(checkDrawable);
          selectedImage = checkIcon;
          selectedText = (TextView) view.findViewById(R.id.tv_check_box_value);
          if (selectedText != null) {
            selectedText.setTypeface(null, Typeface.BOLD);
          }
          ViewStyler.applyStyle(selectedText);
        }
        else {
          checkIcon.setImageResource(R.drawable.checkbox_unchecked);
        }
        // Choosing other enables its box; on a real tap the box also takes focus and shows the
        // keyboard with SHOW_IMPLICIT.
        if (R.id.iv_other == checkIcon.getId()) {
          if (checkIcon.isSelected()) {
            otherEditText.setEnabled(true);
            if ((boolean) checkIcon.getTag(checkIcon.getId())) {
              otherEditText.requestFocus();
              InputMethodManager imm = (InputMethodManager) FormFieldView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(otherEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            final ImageView clicked = checkIcon;
            // Removing the old watcher first keeps repeated choices of other from stacking
            // listeners that would each report every keystroke.
            if (otherWatcher != null) {
              otherEditText.removeTextChangedListener(otherWatcher);
            }
            otherWatcher = new TextWatcher() {
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              }

              public void onTextChanged(CharSequence s, int start, int before, int count) {
              }

              // Each keystroke in the other box sets the checked state from whether text exists.
              // It sends the value only when the last selection was a real tap, and it hides the
              // error strip.
              public void afterTextChanged(Editable s) {
                ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(s.toString()));
                if ((boolean) clicked.getTag(clicked.getId())) {
                  ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
                }
                findViewById(R.id.view_error).setVisibility(GONE);
                findViewById(R.id.tv_error).setVisibility(GONE);
              }
            };
            otherEditText.addTextChangedListener(otherWatcher);
          }
          else {
            // Unticking other disables the box but keeps its text; getData2 skips that text once
            // otherIcon is unselected.
            otherEditText.setEnabled(false);
            findViewById(R.id.view_error).setVisibility(GONE);
            findViewById(R.id.tv_error).setVisibility(GONE);
          }
        }
        else if (otherEditText != null) {
          otherEditText.setEnabled(false);
          findViewById(R.id.view_error).setVisibility(GONE);
          findViewById(R.id.tv_error).setVisibility(GONE);
        }
      }
      // Nothing is reported when the fragment is gone.
      if (fragmentRef != null && fragmentRef.get() != null) {
        // For a required field, the checked state is the selection itself, or the other text when
        // other is chosen. For an optional field with an other row, choosing other adds the
        // asterisk and makes text necessary; choosing anything else counts as checked.
        if (super.isRequired()) {
          if (selectedImage == null || R.id.iv_other != selectedImage.getId()) ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), selectedImage != null);
          else ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(otherEditText.getText().toString()));
        }
        else if (otherIcon != null) {
          String labelText = record.getString("label", "", false);
          if (otherIcon.isSelected()) {
            labelView.setText(buildRequiredLabelFor(FormFieldView.this, labelText));
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(otherEditText.getText().toString()));
          }
          else {
            labelView.setText(labelText);
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), true);
          }
        }
        // The instanceof test guards the unboxing: only icons tagged in buildView or
        // addOtherOption carry the Boolean.
        if (checkIcon != null && checkIcon.getTag(checkIcon.getId()) instanceof Boolean && (boolean) checkIcon.getTag(checkIcon.getId())) {
          ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
        }
        notifyListener();
      }
    }

    /**
     * Becomes true while other is chosen with empty text, so the field reports itself required
     * even when the record doesn't.
     */
    protected boolean isRequired() {
      if (otherIcon != null && otherIcon.isSelected() && StringUtils.isEmpty(otherEditText.getText().toString())) {
        return true;
      }
      return super.isRequired();
    }


    /**
     * Empty other text fails first. After that, a required field needs other text or a selection,
     * and an optional field always passes.
     */
    boolean isValid() {
      if (otherIcon != null && otherIcon.isSelected() && StringUtils.isEmpty(otherEditText.getText().toString())) {
        return false;
      }
      if (super.isRequired()) {
        if (otherIcon != null && otherIcon.isSelected()) {
          return !StringUtils.isEmpty(otherEditText.getText().toString());
        }
        return selectedImage != null;
      }
      return true;
    }

    void showError() {
      View errorView = findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = (TextView) findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    /**
     * The other option sends the typed text with the other option's id. A normal option sends its
     * stored value and id, and the result is null when nothing is chosen or that value is empty.
     * Choosing other and typing "Blue" gives value "Blue" with the other row's optionid.
     */
    JSONObject getData2() {
      String value, id;
      if (otherIcon != null && otherIcon.isSelected()) {
        value = otherEditText.getText().toString();
        Record otherRecord = (Record) otherIcon.getTag();
        id = otherRecord.getText("id", false);
      }
      else {
        if (selectedImage == null) {
          return null;
        }
        Record optionData = (Record) selectedImage.getTag();
        if (StringUtils.isEmpty(optionData.getText("value", false))) {
          return null;
        }
        value = optionData.getText("value", false);
        id = optionData.getText("id", false);
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", this.record.getText("id", false));
        json.put("value", value);
        json.put("optionid", id);
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Radio Button Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    /**
     * Looks up the branch by the selected option's stored value; for other, that is the other
     * option's stored value, never the typed text.
     */
    protected String getNextScreenId2() {
      if (selectedImage != null) {
        Record selectedOption = (Record) selectedImage.getTag();
        return getNextScreenIdFor(FormFieldView.this, record.getText("id", false), selectedOption.getText("value", false));
      }
      return "";
    }

    /**
     * checkDrawable and fragmentRef are set before buildView because a default option needs the
     * tinted drawable and the initial checked report needs the fragment.
     */
    private RadioButtonField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      checkDrawable = ViewStyler.getTintedDrawable(parent.getContext(), R.drawable.ic_radio_check, AppConfig.getIntValue("actionImageOverlayColor"));
      bindFragment(fragment);
      buildView(parent);
    }
  }

  /**
   * Free text over five visible lines, up to 500 characters. It is submitted through
   * StringUtils.encode and read back through StringUtils.decode.
   */
  private class MultiLineTextField extends BaseFormField {
	private EditText editText;

    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_text_input_field, parent);

      // Set the label and the field input
      TextView textLabel = FormFieldView.this.findViewById(R.id.tv_label);
      textLabel.setTextColor(AppConfig.getIntValue("textcolor"));
      String label = record.getString("label", "", false);
      if (isRequired()) {
        textLabel.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        textLabel.setText(label);
      }
      editText = FormFieldView.this.findViewById(R.id.et_input);
      editText.setMaxLines(5);
      editText.setLines(5);
      // Top-left gravity starts the text on the first line instead of centring it vertically.
      editText.setGravity(Gravity.TOP | Gravity.LEFT);
      editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
      if (record.hasKey("placeholder")) {
        editText.setHint(record.getText("placeholder", false));
      }
      if (record.hasKey("defaultvalue")) {
        editText.setText(record.getText("defaultvalue", false));
      }
      editText.setContentDescription(label);
    }

    /**
     * Must run after buildView because it reads editText. Required fields report their initial
     * checked state from any default text, and every later edit updates that state and sends the
     * value.
     */
    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      if (isRequired()) {
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editText.getText().toString()));
      }
      editText.addTextChangedListener(new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
          if (isRequired()) {
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editable.toString()));
          }
          ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
        }
      });
    }

    /**
     * Each %20 becomes + before decoding, so a stored value using either escape for a space
     * reaches StringUtils.decode in one form. An empty value leaves any default text in place.
     */
    protected void restore(JSONObject data) {
      String value = data.optString("value", "");
      if (!StringUtils.isEmpty(value)) {
        value = value.replace("%20", "+");
        editText.setText(StringUtils.decode(value));
      }
    }

    /**
     * The sticky value is the raw text, not the encoded form that getData2 sends.
     */
    protected String getStickyValue2() {
      return editText.getText().toString();
    }

    /**
     * Optional fields always pass; required ones need at least one character.
     */
    boolean isValid() {
      return !isRequired() || !StringUtils.isEmpty(editText.getText().toString());
    }

    JSONObject getData2() {
      String value = editText.getText().toString();
      if (StringUtils.isEmpty(value)) {
        return null;
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("value", StringUtils.encode(value));
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Text Input Multi Line Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    protected void setStickyValue2(String value) {
      editText.setText(value);
    }

    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = (TextView) FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    private MultiLineTextField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      buildView(parent);
      bindFragment(fragment);
    }
  }

  /**
   * A single tick box whose value is "1" or "0". Its layout is inflated into this FormFieldView,
   * and inflate returns the root it attaches to, so v is the FormFieldView itself and a tap
   * anywhere on it toggles the box.
   */
  private class CheckBoxField extends BaseFormField implements OnClickListener {
	private ImageView checkIcon;
	private TextView labelView;
    private Drawable checkDrawable;

    private void buildView(ViewGroup parent) {
      View v = LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_checkbox_field, parent);

      // Set the label and options
      int textColor = AppConfig.getIntValue("textcolor");
      int tintColor = AppConfig.getIntValue("actionImageOverlayColor");
      // The check drawable is tinted with actionImageOverlayColor and swapped in whenever the box
      // is ticked.
      checkDrawable = ViewStyler.getTintedDrawable(parent.getContext(), R.drawable.ic_check, tintColor);
      labelView = (TextView) findViewById(R.id.tv_check_box_value);
      checkIcon = (ImageView) findViewById(R.id.cb_field);
      String label = record.getString("label", "", false);
      if (!StringUtils.isEmpty(label)) {
        if (isRequired()) {
          labelView.setText(buildRequiredLabelFor(FormFieldView.this, label));
        }
        else {
          labelView.setText(label);
        }
      }
      labelView.setTextColor(textColor);
      checkIcon.setSelected(false);
      checkIcon.setContentDescription(record.getRaw("label", ""));
      v.setOnClickListener(this);
    }

    /**
     * Runs after buildView, which reports nothing to the screen, so no initial checked state is
     * sent for this field.
     */
    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Same last-screen rule as the other branching fields: ticked and branching calls beginSubmit,
     * and any other change on the last screen calls beginReset.
     */
    private void notifyListener() {
      if (checkIcon.isSelected() && (lastScreen && isBranching())) {
        ((FormScreenFragment) fragmentRef.get()).beginSubmit();
        return;
      }
      if (lastScreen) {
        ((FormScreenFragment) fragmentRef.get()).beginReset();
      }
    }

    /**
     * Only "1" acts, and it toggles through onClick, so the box must still be unticked when
     * restore runs. A missing value defaults to "0" and leaves the box alone.
     */
    protected void restore(JSONObject data) {
      String value = data.optString("value", "0");
      if (value.equals("1")) {
        onClick(checkIcon);
      }
    }

    protected boolean isBranching() {
      return hasBranchingOptionFor(FormFieldView.this, record.getText("id", false));
    }

    /**
     * Ignores the view argument and flips the single icon, making the label bold when ticked. With
     * a live fragment, it then reports the checked state (required boxes only), the value and the
     * last-screen rule, in that order.
     */
    public void onClick(View view) {
      checkIcon.setSelected(!checkIcon.isSelected());
      if (checkIcon.isSelected()) {
        labelView.setTypeface(null, Typeface.BOLD);
        checkIcon.setImageDrawable(checkDrawable);
      }
      else {
        labelView.setTypeface(null, Typeface.NORMAL);
        checkIcon.setImageResource(R.drawable.checkbox_unchecked);
      }
      if (fragmentRef != null && fragmentRef.get() != null) {
        if (isRequired()) {
          ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), checkIcon.isSelected());
        }
        ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
        notifyListener();
        ViewStyler.applyStyle(labelView);
      }
    }

    boolean isValid() {
      return checkIcon.isSelected();
    }

    /**
     * Uses the check-box layout's own error views, view_error_cb and tv_error_cb, not the shared
     * ones.
     */
    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error_cb);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = FormFieldView.this.findViewById(R.id.tv_error_cb);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    /**
     * Always returns an object, so an unticked box still submits "0".
     */
    JSONObject getData2() {
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("value", checkIcon.isSelected() ? "1" : "0");
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Check Box Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    /**
     * Passes an empty value, so the next screen comes from the field's first option row whatever
     * the box state.
     */
    protected String getNextScreenId2() {
      return getNextScreenIdFor(FormFieldView.this, record.getText("id", false), "");
    }

    private CheckBoxField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      buildView(parent);
      bindFragment(fragment);
    }
  }

  /**
   * Any number of database options plus an optional "other" row. selectedOptions holds the Records
   * of ticked normal options; the other choice is tracked by otherIcon's selected state and its
   * text. getData2 merges both into one JSONArray. The same Boolean keyed tag as in
   * RadioButtonField separates real taps from restore replays.
   */
  private class MultiCheckBoxField extends BaseFormField implements OnClickListener {
    private List<Record> selectedOptions = new ArrayList<>();
    private TextView labelView;
    private List<ImageView> optionIcons = new ArrayList<>();
    private EditText otherEditText;
    private ImageView otherIcon;
    private int overlayColor;
    private Drawable checkDrawable;
    private TextWatcher otherWatcher;

    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    private void addOtherOption(Record optionRecord) {
      View v = findViewById(R.id.ll_other);
      v.setVisibility(VISIBLE);
      otherIcon = v.findViewById(R.id.iv_other);
      otherEditText = v.findViewById(R.id.et_other);
      String otherLabel = AppConfig.getRawString("form_place_holder_other");
      otherEditText.setHint(otherLabel);
      otherEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
      otherEditText.setEnabled(false);
      otherIcon.setTag(optionRecord);
      otherIcon.setTag(otherIcon.getId(), true);
      optionIcons.add(otherIcon);
      v.setOnClickListener(this);
      otherIcon.setContentDescription(otherLabel);
      otherEditText.setContentDescription(otherLabel);
    }

    /**
     * Static forwarder that gives the other-box watcher the live selection list.
     */
    static List getSelectedOptions(MultiCheckBoxField checkBoxField) {
      return checkBoxField.selectedOptions;
    }

    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_multi_checkbox_field, parent);

      // Set the label and options
      int textColor = AppConfig.getIntValue("textcolor");
      labelView = (TextView) findViewById(R.id.tv_label);
      labelView.setTextColor(AppConfig.getIntValue("textcolor"));
      String label = record.getString("label", "", false);
      if (super.isRequired()) {
        labelView.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        labelView.setText(label);
      }
      ViewGroup layoutField = (LinearLayout) findViewById(R.id.ll_checkbox_field);
      List<Record> optionList = TapcrowdDatabase.queryList("formfieldoptions", "formfieldid", record.getText("id", false), "sortorder +0 DESC");
      if (optionList.isEmpty()) {
        return;
      }
      for (Record optionData : optionList) {
        if (optionData.getString("isotheroption", "0", false).equals("1")) {
          addOtherOption(optionData);
        }
        else {
          View v = LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_checkbox_field, null);
          String checkBoxValue = optionData.getText("value", false);
          TextView tv = (TextView) v.findViewById(R.id.tv_check_box_value);
          tv.setText(checkBoxValue);
          tv.setTextColor(textColor);
          ImageView checkIcon = (ImageView) v.findViewById(R.id.cb_field);
          checkIcon.setTag(optionData);
          checkIcon.setTag(checkIcon.getId(), true);
          checkIcon.setContentDescription(checkBoxValue);
          optionIcons.add(checkIcon);
          // Each option whose value equals defaultvalue starts ticked, bold and recorded in
          // selectedOptions.
          if (record.hasKey("defaultvalue") && checkBoxValue.equals(record.getText("defaultvalue", false))) {
            checkIcon.setSelected(true);
            checkIcon.setImageDrawable(checkDrawable);
            tv.setTypeface(null, Typeface.BOLD);
            ViewStyler.applyStyle(tv);
            selectedOptions.add(optionData);
          }
          else {
            checkIcon.setSelected(false);
          }
          v.setOnClickListener(this);
          layoutField.addView(v);
        }
      }
      // Relies on bindFragment having run first; a required field counts as checked when a default
      // option was ticked.
      if (fragmentRef != null && fragmentRef.get() != null && super.isRequired()) {
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !selectedOptions.isEmpty());
      }
    }

    /**
     * Each call restores only the one option named by optionid, clearing its user flag during the
     * replayed tap as in RadioButtonField.
     */
    protected void restore(JSONObject data) {
      String optionId = data.optString("optionid", "");
      if (StringUtils.isEmpty(optionId)) {
        return;
      }
      for (ImageView optionView : optionIcons) {
        Record optionRecord = (Record) optionView.getTag();
        if (optionId.equals(optionRecord.getText("id", false))) {
          optionView.setTag(optionView.getId(), false);
          onClick((View) optionView.getParent());
          if (optionRecord.getString("isotheroption", "0", false).equals("1")) {
            otherEditText.setText(data.optString("value", ""));
            otherEditText.clearFocus();
          }
          optionView.setTag(optionView.getId(), true);
        }
      }
    }

    /**
     * Unlike the single-choice field, every tap flips the icon. When the clicked row has no
     * cb_field, the other icon is looked up across the whole view, since the layout has a single
     * other row.
     */
    public void onClick(View view) {
      // Check box icon layout
      ImageView checkIcon = (ImageView) view.findViewById(R.id.cb_field);
      if (checkIcon == null) {
        checkIcon = (ImageView) findViewById(R.id.iv_other);
      }
      if (checkIcon != null) {
        TextView labelView = view.findViewById(R.id.tv_check_box_value);
        checkIcon.setSelected(!checkIcon.isSelected());
        if (checkIcon.isSelected()) {
          checkIcon.setImageDrawable(checkDrawable);
          if (labelView != null) {
            labelView.setTypeface(null, Typeface.BOLD);
          }
        }
        else {
          checkIcon.setImageResource(R.drawable.checkbox_unchecked);
          if (labelView != null) {
            labelView.setTypeface(null, Typeface.NORMAL);
          }
        }
        ViewStyler.applyStyle(labelView);
        // The other option is never added to selectedOptions; getData2 and isValid read its text
        // directly.
        if (R.id.iv_other == checkIcon.getId()) {
          if (checkIcon.isSelected()) {
            otherEditText.setEnabled(true);
            if ((boolean) checkIcon.getTag(checkIcon.getId())) {
              otherEditText.requestFocus();
              InputMethodManager imm = (InputMethodManager) FormFieldView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(otherEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            final ImageView clicked = checkIcon;
            if (otherWatcher != null) {
              otherEditText.removeTextChangedListener(otherWatcher);
            }
            otherWatcher = new TextWatcher() {
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              }

              public void onTextChanged(CharSequence s, int start, int before, int count) {
              }

              public void afterTextChanged(Editable s) {
                // For a required field, empty other text falls back to whether any normal option
                // is ticked, and non-empty text counts as checked. For an optional field, the text
                // alone decides.
                if (MultiCheckBoxField.super.isRequired()) {
                  boolean empty = StringUtils.isEmpty(s.toString());
                  if (empty) {
                    ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false),
                        !MultiCheckBoxField.getSelectedOptions(MultiCheckBoxField.this).isEmpty());
                  }
                  else {
                    ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !empty);
                  }
                }
                else {
                  ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(s.toString()));
                }

                if ((boolean) clicked.getTag(clicked.getId())) {
                  ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
                }
                findViewById(R.id.view_error).setVisibility(GONE);
                findViewById(R.id.tv_error).setVisibility(GONE);
              }
            };
            otherEditText.addTextChangedListener(otherWatcher);
          }
          else {
            otherEditText.setEnabled(false);
            findViewById(R.id.view_error).setVisibility(GONE);
            findViewById(R.id.tv_error).setVisibility(GONE);
          }
        }
        else if (checkIcon.isSelected()) {
          selectedOptions.add((Record) checkIcon.getTag());
        }
        else {
          // Removes the Record that ticking added, matched through equals against the same tag
          // object.
          selectedOptions.remove(checkIcon.getTag());
        }
      }
      // Recomputes the checked state after each tap: a required field is checked by non-empty
      // other text or by any ticked normal option.
      if (super.isRequired()) {
        if (otherIcon != null && otherIcon.isSelected() && !StringUtils.isEmpty(otherEditText.getText().toString())) {
          ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), true);
        }
        else {
          ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !selectedOptions.isEmpty());
        }
      }
      else if (otherIcon != null) {
        // For an optional field with an other row, ticking other adds the asterisk and makes text
        // necessary, and unticking restores the plain label and counts as checked.
        String labelText = record.getRaw("label", "");
        if (otherIcon.isSelected()) {
          labelView.setText(buildRequiredLabelFor(FormFieldView.this, labelText));
          ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(otherEditText.getText().toString()));
        }
        else {
          labelView.setText(labelText);
          ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), true);
        }
      }
      if (checkIcon != null && checkIcon.getTag(checkIcon.getId()) instanceof Boolean && (boolean) checkIcon.getTag(checkIcon.getId())) {
        ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
      }
    }

    protected boolean isRequired() {
      if (otherIcon != null && otherIcon.isSelected() && StringUtils.isEmpty(otherEditText.getText().toString())) {
        return true;
      }
      return super.isRequired();
    }

    /**
     * Empty other text fails first. After that, a required field needs other text when other is
     * ticked, or else at least one normal option; an optional field always passes.
     */
    boolean isValid() {
      if (otherIcon != null && otherIcon.isSelected() && StringUtils.isEmpty(otherEditText.getText().toString())) {
        return false;
      }
      if (super.isRequired()) {
        if (otherIcon == null) {
          return !selectedOptions.isEmpty();
        }
        if (otherIcon.isSelected()) {
          return !StringUtils.isEmpty(otherEditText.getText().toString());
        }
        return !selectedOptions.isEmpty();
      }
      return true;
    }

    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = (TextView) FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    /**
     * Ticking options A and B and typing "xyz" under other yields three objects: A, B, then other
     * with its own optionid. Other without text is left out, and an empty array is returned as
     * null.
     */
    JSONArray getData2() {
      JSONArray jsonArray = new JSONArray();
      try {
        if (!selectedOptions.isEmpty()) {
          for (Record optionData : selectedOptions) {
            String value = optionData.getText("value", false);
            JSONObject obj = new JSONObject();
            obj.put("formfieldid", record.getText("id", false));
            obj.put("value", value);
            obj.put("optionid", optionData.getText("id", false));
            jsonArray.put(obj);
          }
        }
        if (otherIcon != null && otherIcon.isSelected() && !StringUtils.isEmpty(otherEditText.getText().toString())) {
          Record optionRecord = (Record) otherIcon.getTag();
          JSONObject object = new JSONObject();
          object.put("formfieldid", record.getText("id", false));
          object.put("value", otherEditText.getText().toString());
          object.put("optionid", optionRecord.getText("id", false));
          jsonArray.put(object);
        }
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Multi Check Box Field", "Error while getting JSON : " + e.getMessage());
      }
      return jsonArray.length() > 0 ? jsonArray : null;
    }

    /**
     * The tinted drawable and fragmentRef are set before buildView because default ticks use the
     * drawable and the initial checked report needs the fragment.
     */
    private MultiCheckBoxField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      overlayColor = AppConfig.getIntValue("actionImageOverlayColor");
      checkDrawable = ViewStyler.getTintedDrawable(parent.getContext(), R.drawable.ic_check, overlayColor);
      bindFragment(fragment);
      buildView(parent);
    }
  }

  /**
   * Single-line free text up to 250 characters, encoded on submit and decoded on restore like the
   * multi-line field.
   */
  private class TextInputField extends BaseFormField {
	private EditText editText;

    private void buildView(ViewGroup parent) {
      LayoutInflater.from(FormFieldView.this.getContext()).inflate(R.layout.layout_form_text_input_field, parent);

      // Set the label and the field input
      TextView textLabel = FormFieldView.this.findViewById(R.id.tv_label);
      textLabel.setTextColor(AppConfig.getIntValue("textcolor"));
      String label = record.getString("label", "", false);
      if (isRequired()) {
        textLabel.setText(buildRequiredLabelFor(FormFieldView.this, label));
      }
      else {
        textLabel.setText(label);
      }
      editText = FormFieldView.this.findViewById(R.id.et_input);
      editText.setContentDescription(label);
      editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
      if (record.hasKey("placeholder")) {
        editText.setHint(record.getText("placeholder", false));
      }
      if (record.hasKey("defaultvalue")) {
        editText.setText(record.getText("defaultvalue", false));
      }
      editText.setMaxLines(1);
    }

    /**
     * Must run after buildView because it reads editText. Restore and setStickyValue also fire
     * this watcher, because both set the text.
     */
    private void bindFragment(Fragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      if (isRequired()) {
        ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editText.getText().toString()));
      }
      editText.addTextChangedListener(new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
          if (isRequired()) {
            ((FormScreenFragment) fragmentRef.get()).setFieldChecked(record.getText("id", false), !StringUtils.isEmpty(editable.toString()));
          }
          ((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(record, getData2());
        }
      });
    }

    /**
     * Applies the same %20 handling and decode as the multi-line field; an empty stored value
     * keeps any default text.
     */
    protected void restore(JSONObject data) {
      String value = data.optString("value", "");
      if (!StringUtils.isEmpty(value)) {
        value = value.replace("%20", "+");
        editText.setText(StringUtils.decode(value));
      }
    }

    protected String getStickyValue2() {
      return editText.getText().toString();
    }


    /**
     * Optional fields always pass; required ones need at least one character.
     */
    boolean isValid() {
      return !isRequired() || !StringUtils.isEmpty(editText.getText().toString());
    }

    /**
     * An empty box submits nothing: the result is null, not an empty value.
     */
    JSONObject getData2() {
      String value = editText.getText().toString();
      if (StringUtils.isEmpty(value)) {
        return null;
      }
      try {
        JSONObject json = new JSONObject();
        json.put("formfieldid", record.getText("id", false));
        json.put("value", StringUtils.encode(value));
        return json;
      }
      catch (JSONException e) {
        LogUtils.Logger.error("Form : Text Input Field", "Error while getting JSON : " + e.getMessage());
      }
      return null;
    }

    protected void setStickyValue2(String value) {
      editText.setText(value);
    }

    void showError() {
      View errorView = FormFieldView.this.findViewById(R.id.view_error);
      errorView.setVisibility(View.VISIBLE);
      errorView.setBackgroundColor(Color.parseColor("#D0021B"));
      TextView errorText = FormFieldView.this.findViewById(R.id.tv_error);
      errorText.setVisibility(View.VISIBLE);
      errorText.setTextColor(Color.parseColor("#D0021B"));
      errorText.setBackgroundColor(Color.parseColor("#1AD0021B"));
      errorText.setText(AppConfig.getRawString("form_error_required").toUpperCase());
    }

    private TextInputField(ViewGroup parent, Record record, Fragment fragment) {
      this.record = record;
      buildView(parent);
      bindFragment(fragment);
    }
  }

  /**
   * Appends a red asterisk to the label, so "Name" becomes "Name*" with the colour span covering
   * index 4 to 5 only. SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted
   * at either edge.
   */
  private SpannableStringBuilder buildRequiredLabel(String label) {
    SpannableStringBuilder spannable = new SpannableStringBuilder();
    spannable.append(label);
    int spanStart = spannable.length();
    spannable.append("*");
    int spanEnd = spannable.length();
    spannable.setSpan(new ForegroundColorSpan(Color.RED), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  /**
   * Static bridges to the private helpers; the inner field classes call them with
   * FormFieldView.this.
   */
  static boolean hasBranchingOptionFor(FormFieldView formFieldView, String formFieldId) {
    return formFieldView.hasBranchingOption(formFieldId);
  }

  /**
   * Builds a parameterised query that matches field and value when a value is given, or else takes
   * the field's first option row. It returns that row's formflow_nextscreenid, or "0" when the
   * column is absent. With options Yes→"5" and No→"0", the value "Yes" returns "5".
   */
  private String nextScreenIdForOption(String fieldId, String optionValue) {
    String where;
    String[] args;
    if (StringUtils.isEmpty(optionValue)) {
      where = "formfieldid=?";
      args = new String[] { fieldId };
    }
    else {
      where = "formfieldid=? AND value=?";
      args = new String[] { fieldId, optionValue };
    }
    Record optionData = TapcrowdDatabase.queryFirstRow("formfieldoptions", where, args);
    return optionData.getString("formflow_nextscreenid", "0", false);
  }

  /**
   * Scans every option row of the field and returns true at the first formflow_nextscreenid other
   * than "0". A field with no options, or with only "0" entries, doesn't branch.
   */
  private boolean hasBranchingOption(String fieldId) {
    List<Record> optionList = TapcrowdDatabase.queryListByColumn("formfieldoptions", "formfieldid", fieldId);
    for (Record optionRecord : optionList) {
      String nextId = optionRecord.getString("formflow_nextscreenid", "0", false);
      if (!nextId.equals("0")) {
        return true;
      }
    }
    return false;
  }

  static SpannableStringBuilder buildRequiredLabelFor(FormFieldView formFieldView, String label) {
    return formFieldView.buildRequiredLabel(label);
  }

  static String getNextScreenIdFor(FormFieldView formFieldView, String formFieldId, String optionValue) {
    return formFieldView.nextScreenIdForOption(formFieldId, optionValue);
  }

  static CharSequence[] getChoices(FormFieldView formFieldView) {
    return formFieldView.choices;
  }

  /**
   * The parameter shadows the class name; the method only stores the array for the next option
   * dialog.
   */
  static void setChoices(FormFieldView FormFieldView, CharSequence[] sequence) {
    FormFieldView.choices = sequence;
  }

  /**
   * False when createField returned null because the type id was empty or unmapped.
   */
  public boolean hasField() {
    return formField != null;
  }
}
