/*
 * Handles barcode scans for check-in or check-out inside a parent fragment and has no layout of
 * its own. newInstance sets the parent and the mode. onActivityCreated builds the CheckinManager
 * that scanCode and onEvent need, and finds the parent's popup container. The callback looks up
 * the registrant, shows a colored banner with their name, status and categories, and can open a
 * detail screen. Denied scans are shown in the parent's error view instead.
 */
package app.checkin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ScanUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;

import app.checkin2.CheckinManager;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import java.util.List;

import scan.ScanEvent;

public class CheckInScanFragment extends BaseFragment {

	private CheckinManager checkinManager;
	private String parentType;
	private String parentId;
	private String scanMode;
	private boolean isCheckinType;
	private ViewGroup viewGroup;

	/**
	 * Banner backgrounds. Check-in and fast scan use the same value.
	 */
	private int checkInColor = Color.parseColor("#997ED321");
	private int alreadyCheckedInColor = Color.parseColor("#99F5A623");
	private int checkOutColor = Color.parseColor("#99EC1C19");
	private int fastScanColor = Color.parseColor("#997ED321");

	/**
	 * Menu item id for the info button, checked in onOptionsItemSelected.
	 */
	private int INFO_ID = 65;

	public CheckInScanFragment() {
	}

	/**
	 * Parent and mode are set directly on the instance fields and used later when
	 * onActivityCreated builds the CheckinManager.
	 */
	public static CheckInScanFragment newInstance(String parentType, String parentId, boolean isCheckinType) {
		CheckInScanFragment scanFragment = new CheckInScanFragment();
		scanFragment.parentType = parentType;
		scanFragment.parentId = parentId;
		scanFragment.isCheckinType = isCheckinType;
		return scanFragment;
	}

	/**
	 * Needs onActivityCreated to have run first, since checkinManager is only created there. The
	 * check-in type calls checkIn, and the other type goes through checkInAfterAccessCheck. Both
	 * report to checkinCallback.
	 */
	public void scanCode(String code) {
		if (isCheckinType) {
			checkinManager.checkIn(code, checkinCallback);
		} else {
			checkinManager.checkInAfterAccessCheck(code, checkinCallback);
		}
	}

	public void setScanMode(String scanMode) {
		this.scanMode = scanMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;// Use getParentFragment().getView()
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkinManager = new CheckinManager(getActivity(), parentType, parentId);

		// Banners go into the parent fragment's popupcontainer, so this fragment only works when
		// attached under a parent that has a view.
		viewGroup = getParentFragment().getView().findViewById(R.id.popupcontainer);

		checkinManager.release();

		Toast.makeText(getActivity(), AppConfig.getRawString("scanner_label_tap_to_focus"), Toast.LENGTH_SHORT).show();

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem info = menu.add(0, INFO_ID, 0, "info");
		info.setIcon(R.drawable.icon_question_nav);
		info.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == INFO_ID) {
			Intent i = new Intent();
			i.putExtra("screen", "checkin");
			Navigator.openScreen(getActivity(), i, Navigator.SCREEN_INFO, AppConfig.getRawString("leadtracking_label_explain_navbar_title"));
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ignores results once the fragment is detached, because the work below needs an Activity.
	 */
	private CheckinManager.CheckinCallback checkinCallback = new CheckinManager.CheckinCallback() {
		@Override
		public void onResult(@NonNull String scancode, boolean alreadyCheckedIn) {
			if (getActivity() == null) { return; }

			String code = scancode;
			// Strips the prefix so that all four spellings can be matched. For "usr123", code
			// becomes "123", usrCode "usr123" and USRCode "USR123". replace removes every
			// occurrence, not just the leading one.
			if (code.indexOf("usr") == 0) {
				code = code.replace("usr", "");
			}
			if (scancode.indexOf("USR") == 0) {
				code = code.replace("USR", "");
			}

			String usrCode = "usr" + code;
			String USRCode = "USR" + code;

			// Matches any of the four forms. The first three are escaped literals and the last is
			// bound as an argument. If the registrant table has no row with an id, the lookup is
			// repeated in tmp_registrant.
			Record record = TapcrowdDatabase.queryFirstRowWithArg("registrant",
					"scancode == '" + escapeSqlLiteral(scancode) + "' OR " +
							"scancode == '" + escapeSqlLiteral(code) + "' OR " +
							"scancode == '" + escapeSqlLiteral(usrCode) + "' OR " +
							"scancode", USRCode);
			if (!record.has("id")) {
				record = TapcrowdDatabase.queryFirstRowWithArg("tmp_registrant",
						"scancode == '" + escapeSqlLiteral(scancode) + "' OR " +
								"scancode == '" + escapeSqlLiteral(code) + "' OR " +
								"scancode == '" + escapeSqlLiteral(usrCode) + "' OR " +
								"scancode", USRCode);
			}

			String registrantName;
			// Without a first or last name, the raw scan code is shown as the name.
			if (record.has("name") || record.has("firstname")) {
				registrantName = StringUtils.joinName(record.getString("firstname"),
						record.getString("name"));
			} else {
				registrantName = scancode;
			}

			String checkMsg;
			if (isCheckinType) {
				checkMsg = alreadyCheckedIn ? AppConfig.getRawString("checkin_label_alreadychecked_in") : AppConfig.getRawString("checkin_label_checked_in");
			} else {
				checkMsg = AppConfig.getRawString("checkin_label_checked_out");
			}

			registrantName += " " + checkMsg;

			// Category names are joined with ", ", so two categories give "A, B" on a second line.
			// The whole message is then uppercased.
			List<Record> categoryList = TapcrowdDatabase.queryListByColumn("registrantcategory",
					"registrantid", record.getString("id"));
			String categoryName = "";
			for (int i = 0; i < categoryList.size(); i++) {
				if (!categoryName.equals("")) {
					categoryName += ", ";
				}
				categoryName += categoryList.get(i).getString("name");
			}

			String posmsg = registrantName;
			if (!categoryName.equals("")) {
				posmsg += "\n" + categoryName;
			}

			posmsg = posmsg.toUpperCase();

			Intent intent = new Intent();
			intent.putExtra("id", record.getString("id"));
			intent.putExtra("parenttype", parentType);
			intent.putExtra("parentid", parentId);

			if (isCheckinType) {
				if (alreadyCheckedIn) {
					displayUiNotification(posmsg, alreadyCheckedInColor);
					intent.putExtra("result", "RESULT_ALREADY_CHECK_IN");
				} else {
					displayUiNotification(posmsg, checkInColor);
					intent.putExtra("result", "RESULT_CHECK_IN_SUCCESS");
				}
			} else {

				// Writes over checkOutColor for the rest of the fragment's life, which also
				// changes the tint of the denied icon in onDenied.
				if ("fastscan".equals(scanMode)) {
					checkOutColor = fastScanColor;
				}

				displayUiNotification(posmsg, checkOutColor);
				intent.putExtra("result", "RESULT_CHECK_OUT_SUCCESS");
			}

			// Only "scanwithdetailpages" mode opens the detail screen with the intent built above.
			// Other modes just show the banner.
			if ("scanwithdetailpages".equals(scanMode)) {
				Navigator.openScreen(getActivity(), intent, Navigator.REQUEST_DETAIL, AppConfig.getRawString("checkin_title_detail"));
			} else {
				AppConfig2.Logger.log("CheckIn Scan", "Skipping checkIn Type as its not with detail");
			}
		}

		@Override
		public void onAllowed() {
			OptionDialog.show(getActivity(), false, "", AppConfig.getRawString("general_alert_message_please_check_your_connection"));
		}

		@Override
		public void onDenied(@NonNull String scancode, @NonNull String regId, @NonNull String errmsg) {
			if (getActivity() == null) { return; }

			Fragment fragment = getParentFragment();
			if (fragment != null) {
				if ("scanwithdetailpages".equals(scanMode) && ("Invalid registrant".equals(errmsg) || "RESULT_INVALID_REGISTRANT".equals(errmsg))) {
					Intent intent = new Intent();
					intent.putExtra("id", regId);
					intent.putExtra("result", "RESULT_INVALID_REGISTRANT");
					intent.putExtra("error", errmsg);
					Navigator.openScreen(getActivity(), intent, Navigator.REQUEST_DETAIL, AppConfig.getRawString("checkin_title_detail"));
				} else {
					String errorMsg = "Invalid registrant".equals(errmsg) || "RESULT_INVALID_REGISTRANT".equals(errmsg) ?
							AppConfig.getRawString("checkin_label_invalid_code") : AppConfig.getRawString("checkin_label_access_denied");

					View rootView = fragment.getView();
					if (rootView != null) {
						View errorView = rootView.findViewById(R.id.view_error);
						if (errorView != null) {
							((TextView) errorView.findViewById(R.id.error_msg)).setText(errmsg);
							((ImageView) errorView.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.getTintedDrawable(
									getActivity(), R.drawable.icon_acces_denied, checkOutColor));
							errorView.setVisibility(View.VISIBLE);
							((TextView) errorView.findViewById(R.id.error_msg)).setText(errorMsg);
							errorView.findViewById(R.id.bt_close_error).setVisibility(View.GONE);
						}
					}
				}
			}

		}
	};

	/**
	 * Shows a banner that a background thread removes after 4000 ms on the UI thread. If viewGroup
	 * is null, the banner is inflated but never added.
	 */
	private void displayUiNotification(final String msg, final int bgcolor) {

		final TextView textBar = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_scan_result, viewGroup, false);
		textBar.setText(msg);
		textBar.setBackgroundColor(bgcolor);

		if (viewGroup != null) {

			viewGroup.addView(textBar);

			// Remove after 4 seconds
			new Thread() {
				@Override public void run() {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
					}

					Activity activity = getActivity();
					if (activity != null && viewGroup != null && textBar != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								viewGroup.removeView(textBar);
							}
						});
					}
				}
			}.start();

			// Keeps at most four banners. Adding a fifth makes the count 5, so the oldest one at
			// index 0 is removed.
			if (viewGroup.getChildCount() > 4) {
				viewGroup.removeViewAt(0);
			}
		}

	}

	/**
	 * For example, O'Neil becomes O''Neil.
	 */
	private static String escapeSqlLiteral(String value) {
		// Double single quotes so scanned text stays inside the SQL string literal
		return value.replace("'", "''");
	}

	/**
	 * Turns a scan event into its code with ScanUtils and handles it like a direct scanCode call.
	 */
	public void onEvent(ScanEvent event) {
		scanCode(ScanUtils.getScanCode(event));
	}
}
