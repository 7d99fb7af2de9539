/*
 * Shows a full-screen ad read from the local "ad" table by the "adid" argument and closes the host
 * activity when the ad's countdown ends, when the close button is pressed, or after the image is
 * tapped. A progress bar animated from 500 down to 0 over the ad's "time" seconds is the
 * countdown. Its end and cancel callbacks both finish the activity, so the close button only has
 * to cancel the animation. The image column depends on device type, and the image is clickable
 * only when the ad has a website.
 */
package app.fullscreenad;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LinkOpener;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.Tracker;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

public class FullscreenAdFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The "adid" argument must be set and match a row, since the record is used below without
		// a null check.
		final Record record = TapcrowdDatabase.queryFirstRowWithArg("ad", "id", getArguments().getString("adid"));

		Tracker.Analytics.track("adview", "ad", record.getString("id"));

		final Activity activity = getActivity();
		((TCActivity)activity).getNavigator().clearBackStack();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootView = inflater.inflate(R.layout.fullscreen_ad, null, false);

		// The "time" column is read as whole seconds; a non-numeric value throws
		// NumberFormatException here.
		int decdepth = Integer.parseInt(record.getString("time"));

		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// With 500 steps the bar moves smoothly; for a time of 5 the animation lasts 5000 ms,
		// which is 100 steps per second.
		progressBar.setMax(500);
		progressBar.setProgress(500);

		final ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(progressBar, "progress", 500, 0);
		progressBarAnimation.setDuration(decdepth * 1000);
		progressBarAnimation.setInterpolator(new LinearInterpolator());
		progressBarAnimation.start();
		progressBarAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Uses the activity captured when the view was created rather than asking the
				// fragment again.
				if(activity != null)
				activity.finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling an Animator also calls onAnimationEnd afterwards, so finish is
				// reached through both callbacks.
				getActivity().finish();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		rootView.findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling routes the close through the animation listener instead of finishing
				// directly.
				progressBarAnimation.cancel();
			}
		});

		rootView.findViewById(R.id.closebutton)
				.setContentDescription(AppConfig.getRawString("general_alert_button_close"));

		rootView.findViewById(R.id.imageView)
				.setContentDescription(AppConfig.getRawString("general_action_fullscreen_banner"));


		String column = "image";

		// On tablets the "image_ipad" column is used only if the record has it; otherwise "image"
		// is used.
		if(AppConfig2.isTablet && record.hasKey("image_ipad")) {
			column = "image_ipad";
		}

		String imageurl = record.getString(column);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
		ImageLoader.displayImage(imageView, imageurl);

		// Without a "website" the image has no click handler. With one, a tap records an
		// "adclick", opens the URL and finishes the activity.
		if(record.hasKey("website")){
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Activity activity = getActivity();
					if(activity != null) {
						Tracker.Analytics.track("adclick", "ad", record.getString("id"));
						LinkOpener.openUrl(activity, record.getString("website"));
						activity.finish();
					}
				}
			});
		}
		return rootView;
	}
}
