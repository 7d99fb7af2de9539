/*
 * Shows one user's leaderboard profile. onCreate reads the user id from the arguments and closes
 * the activity when it is empty; otherwise it starts a background task that fetches the registrant
 * record. The task holds the fragment only through a weak reference and passes the result to
 * bindUserDetails on the main thread. Binding fills the photo or initials, name, function and
 * company, an optional country button and, for anyone but the signed-in user, a report button. A
 * missing record navigates back when online or shows a connection alert when offline.
 */
package app.leaderboard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.activityFeed1.ReportUserDialog;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.RoundedImageView;

import app.locale.AppConfig;
import session.UserSession;
import app.users.UserViewModel;

import java.lang.ref.WeakReference;

public class UserDetailFragment extends BaseFragment {
	private String userId;
	private UserViewModel viewModel;

	/**
	 * Being static with a weak reference, the task does not keep a destroyed fragment alive while
	 * the fetch runs.
	 */
	private static class UserDetailTask extends AsyncTask<String, Void, Record> {
		private WeakReference<UserDetailFragment> activityRef;

		private UserDetailTask(UserDetailFragment activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected Record doInBackground(String... strings) {
			// The fragment may be gone or detached by the time the work starts; then no fetch
			// happens and null is delivered.
			UserDetailFragment fragment = activityRef.get();
			Context context = fragment == null ? null : fragment.getContext();
			if (context == null) {
				return  null;
			}
			LeaderboardLoader loader = new LeaderboardLoader();
			// strings[0] is the user id passed to execute; the application context is used for the
			// fetch instead of the fragment's.
			Record registrant = loader
					.fetchRegistrant(context.getApplicationContext(),
							strings[0]);
			return registrant;
		}

		@Override
		protected void onCancelled(Record record) {
			super.onCancelled(record);
			if (activityRef.get() == null) {
				return;
			}
			onUserLoaded(activityRef.get(), record);
		}

		@Override
		protected void onPostExecute(Record record) {
			super.onPostExecute(record);
			if (activityRef.get() == null) {
				return;
			}
			onUserLoaded(activityRef.get(), record);
		}
	}

	private UserDetailTask loadTask;

	private static void onUserLoaded(UserDetailFragment fragment, Record record) {
		fragment.bindUserDetails(record);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// userId is already set here because onCreate runs before onCreateView.
		Analytics.trackScreen(this, Analytics.buildScreenId("104", "detail", userId));
		View root = inflater.inflate(R.layout.layout_user_detail, container, false);
		return root;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		userId = getArguments().getString("id");

		if (StringUtils.isEmpty(userId)) {
			getActivity().finish();

		} else {
			// Cancels any earlier load before starting a new one, so only one task feeds this
			// fragment.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			loadTask = new UserDetailTask(this);
			loadTask.execute(userId);
		}
		// Scoped to the host activity, so the selected user stored later is shared with other
		// fragments of that activity.
		viewModel = ViewModelProviders.of(getActivity()).get(UserViewModel.class);
	}

	private void bindUserDetails(Record user) {
		// The task can finish after the view is destroyed; binding is then skipped.
		if (getView() == null) {
			return;
		}
		// A record without an "id" key is treated the same as no record.
		if (user == null || !user.hasKey("id")) {
			AppConfig2.Logger.log("TC: Leaderboard", "No data found");
			if (NetworkUtils.isOnline(getContext())) {
				goBack();
			} else {
				showConnectionError();
			}
			return;
		}

		int textColor = AppConfig.getIntValue("textcolor");
		// Swaps the loading spinner for the details panel once data is present.
		getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
		getView().findViewById(R.id.view_details).setVisibility(View.VISIBLE);

		String first = user.getString("firstname");
		String last = user.getString("name");

		if (user.hasKey("imageurl")) {
			RoundedImageView pp = (RoundedImageView)getView().findViewById(R.id.iv_profile_picture);
			ImageLoader.load(pp, user.values.get("imageurl"));
			pp.setContentDescription(AppConfig.getRawString("general_label_image"));

		} else {
			// Without an image URL, the photo view is hidden and the user's initials are shown in
			// its place.
			getView().findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
			TextView tvInitial = (TextView)getView().findViewById(R.id.tv_initial);
			tvInitial.setVisibility(View.VISIBLE);
			tvInitial.setTextColor(textColor);
			tvInitial.setText(StringUtils.initials(first, last));
		}

		TextView tvName = (TextView)getView().findViewById(R.id.tv_name);
		tvName.setTextColor(textColor);
		// First "Ann" with an empty last name gives "Ann " with a trailing space; an empty first
		// name with last "Lee" gives "Lee".
		StringBuilder nameB = new StringBuilder();
		if (!StringUtils.isEmpty(first)) {
			nameB.append(first);
			nameB.append(" ");
		}
		if (!StringUtils.isEmpty(last)) {
			nameB.append(last);
		}
		tvName.setText(nameB);

		TextView tvDetail = (TextView)getView().findViewById(R.id.tv_detail);
		tvDetail.setTextColor(textColor);
		// Function "CTO" with no company gives "CTO".
		StringBuilder detailB = new StringBuilder();
		if (!StringUtils.isEmpty(user.getString("function"))) {
			detailB.append(user.getString("function"));
		}
		// Function "CTO" with company "Foo" gives "CTO, Foo"; the separator is added only when a
		// function is already present.
		if (!StringUtils.isEmpty(user.getString("company"))) {
			if (detailB.length() > 0) {
				detailB.append(", ");
			}
			detailB.append(user.getString("company"));
		}
		tvDetail.setText(detailB.toString());

		// The country button gets a tinted flag icon and a null click listener.
		if (user.hasKey("country")) {
			ViewStyler.addActionButton(getView(),
					user.getString("country"), null,
					ViewStyler.tintedDrawable(getActivity(), R.drawable.icon_flag,
							AppConfig.getIntValue("actionImageOverlayColor")));
		}

		// Captured by the click listener below.
		final Record fUser = user;
		// The report button is offered only when the shown user's id differs from the signed-in
		// user's id.
		if (!UserSession.getUserId(getActivity()).equals(user.getString("id"))) {
			ViewStyler
					.addActionButton(getView(),
							AppConfig.getRawString("general_label_reportuser"),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The selection goes through the view model, and the dialog
									// reads the id back from it.
									getViewModel().setSelectedUser(fUser);
									new ReportUserDialog(getActivity(), getViewModel().getSelectedUserId(),
											UserDetailFragment.this.fragmentManager).show();
								}
							},
							ViewStyler
									.tintedDrawable(getActivity(), R.drawable.icon_acces_denied_white,
											AppConfig.getIntValue("actionImageOverlayColor")))
					.setBackgroundDrawable(ViewStyler.defaultBackground());
		}

		// Runs after the action buttons are added, so they are part of the view tree it receives.
		ViewStyler.applyStyles((ViewGroup)getView());
	}

	private void goBack() {
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Static entry point used by the alert's button listener to leave the screen.
	 */
	private static void exitFromDialog(UserDetailFragment fragment) {
		fragment.goBack();
	}

	private void showConnectionError() {
		ActionDialog.AlertButtonListener alertButtonListener = new ActionDialog.AlertButtonListener() {
			@Override
			public void onClick(View v, ActionDialog dialog) {
				dialog.dismiss();
				// After the alert closes, the screen is left just as in the online no-data case.
				exitFromDialog(UserDetailFragment.this);
			}
		};
		// The alert has an empty title and a single OK button.
		OptionDialog.show(getActivity(), false, "",
				AppConfig.getRawString("general_alert_message_please_check_your_connection"),
				AppConfig.getRawString("general_alert_button_ok"), alertButtonListener);
	}

	private UserViewModel getViewModel() {
		return viewModel;
	}
}
