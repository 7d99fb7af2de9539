/*
 * Shows a static information page for the leaderboard. The layout is inflated first, then the
 * points label, the description text and the info image's content description are filled from
 * localized strings fetched by key through AppConfig. Once the activity exists, the screen is
 * reported to analytics under section "104" with sub-id "info" and no item id.
 */
package app.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;

import app.locale.AppConfig;

public class LeaderboardInfoFragment extends BaseFragment {
	@Override
	public View onCreateView(
			LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root;
		// Passing false for attachToRoot leaves attaching the returned view to the fragment
		// framework, which adds it to the container itself.
		root = inflater.inflate(R.layout.layout_leader_board_info, container, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView tvPoints = (TextView) view.findViewById(R.id.tv_points);
		tvPoints.setText(AppConfig.getRawString("leaderboard_label_points"));

		TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		tvDesc.setText(AppConfig.getRawString("leaderboard_label_info_text"));

		// The info image only gets an accessibility description here; its picture comes from the
		// layout.
		view.findViewById(R.id.iv_info)
				.setContentDescription(AppConfig.getRawString("general_label_image"));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Analytics.trackScreen(this, Analytics.buildScreenId("104", "info", null));
	}
}
