/*
 * Shows a two-page tabbed screen of question lists. onCreateView inflates the layout once and
 * afterwards returns the same root view, detached from any old parent. J0 wires a CustomViewPager
 * to a TabsPagerAdapter and a PagerSlidingTabStrip, but skips this when viewReused has been set.
 * The adapter creates the two list fragments on demand, caches them in this fragment's fields and
 * hands each one the pager and the tab container. k1 reports a launcher view to Tracker.Analytics
 * using the "launcherid" argument.
 */
package app.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.askaquestion.CustomViewPager;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.PagerSlidingTabStrip;
import app.locale.AppConfig;

public class TabsFragment2 extends BaseFragment {

	View tabsContainer;

	CustomViewPager viewPager;
	PagerSlidingTabStrip tabStrip;

	/**
	 * Both page fragments are cached here, so getItem returns the same instance for a position
	 * instead of building a new one each time the pager asks.
	 */
	private QuestionListFragment2 firstFragment;
	private QuestionListFragment secondFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
		} else {
			// The view is reused: detach it from its previous parent first
			viewReused = true;
			// A view can have only one parent, so adding it again while it is still attached to
			// its old container would throw.
			if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void P0(Bundle savedInstanceState)
	{
		super.P0(savedInstanceState);
		Z1(true);
	}

	@Override
	public void J0(Bundle savedInstanceState) {
		super.J0(savedInstanceState);
		
		// A reused view still holds the pager, adapter and tab strip from the first run, so
		// setting them up again is skipped.
		if (viewReused) return;
		
		Bundle args = M(); 
		TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(N(), args);
		viewPager = (CustomViewPager) s0().findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip) s0().findViewById(R.id.tabs);
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(viewPager);

		tabsContainer = s0().findViewById(R.id.tabscontainer);
		viewPager.setCurrentItem(0);

		tabStrip.bndfqwwpoeqirpv(H(), tabsContainer);
		// With only two pages, a limit of 1 keeps the other page alive, so both lists stay built
		// while the user switches tabs.
		viewPager.setOffscreenPageLimit(1);

		// The container becomes important for accessibility only about 500 ms after setup, posted
		// to the container's own message queue.
		tabsContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				tabsContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}, 500);
	}

	@Override
	public void k1() {
		super.k1();

		// If the arguments lack "launcherid", the null default is passed on as the tracked id.
		Tracker.Analytics.trackView("launcher", M().getString("launcherid",null));
	}

	public class TabsPagerAdapter extends FragmentStatePagerAdapter {

		public TabsPagerAdapter(FragmentManager supportFragmentManager, Bundle args) {
			super(supportFragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Any position other than 0 or 1 falls through the switch and yields a null title.
			CharSequence title = null;

			switch (pos) {
				case 0:
					title = AppConfig.getRawString(AppConstants.FIRST_TAB_KEY);
					break;
				case 1:
					title = AppConfig.getRawString(AppConstants.SECOND_TAB_KEY);
					break;
			}

			return title;
		}

		@Override
		public Fragment getItem(int pos) {
			// Position 0 gets a QuestionListFragment2 and position 1 a QuestionListFragment, each
			// built once with its page index, the pager and the tab container; other positions
			// return null.
			Fragment f = null;

			switch (pos) {
				case 0:
					if(getFirstFragment() == null) {
						setFirstFragment(QuestionListFragment2.newInstance(M(), 0, viewPager, tabsContainer));
					}
					f = getFirstFragment();
					break;
				case 1:
					if(getSecondFragment() == null) {
						setSecondFragment(QuestionListFragment.newInstance(M(), 1, viewPager, tabsContainer));
					}
					f = getSecondFragment();
					break;
			}

			return f;
		}

	}


	private QuestionListFragment2 getFirstFragment() {
		return firstFragment;
	}

	private QuestionListFragment getSecondFragment() {
		return secondFragment;
	}

	private void setFirstFragment(QuestionListFragment2 firstFragment) {
		this.firstFragment = firstFragment;
	}

	private void setSecondFragment(QuestionListFragment secondFragment) {
		this.secondFragment = secondFragment;
	}
}
