/*
 * Fragment that shows session and speaker screens as swipeable tabs, choosing which tabs exist
 * from module feature flags. J0 builds the tab list, looks up the container views, attaches a
 * TabsPagerAdapter to the pager and links the tab strip to it. The adapter creates an
 * AskAQuestionFragment or SpeakerListFragment for each position, and a count of zero swaps the
 * content for a not-available message. The root view is kept across onCreateView calls, and
 * viewReused makes J0 skip setup on later passes.
 */
package app.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.askaquestion.CustomViewPager;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.PagerSlidingTabStrip;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.speakers.SpeakerListFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsFragment extends BaseFragment {
    View tabsContainer;
    FrameLayout sessionListFrame;
    RelativeLayout contentLayout;
    TextView emptyText;
    CustomViewPager viewPager;
    PagerSlidingTabStrip tabStrip;

    /**
     * Tab positions follow the order in which addTabTypes adds them, so Session, when present,
     * always comes before Speaker.
     */
    public enum TabType { Session, Speaker }
    private class TabItem {
        public TabType type;
        public TabItem(final TabType type) {
            this.type = type;
        }
    }

    /**
     * With only module 40 enabled, the list is just [Speaker], so the speaker list sits at
     * position 0.
     */
    private void addTabTypes(List<TabItem> tabs) {
        if (hasSessions()) {
            tabs.add(new TabItem(TabType.Session));
        }
        if (hasSpeakers()) {
            tabs.add(new TabItem(TabType.Speaker));
        }
    }

    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        private List<TabItem> tabs;

        public TabsPagerAdapter(FragmentManager fm, List<TabItem> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            // An empty list triggers showUnavailable every time the count is read. That method
            // uses views that J0 assigns before setting this adapter.
            if (tabs.size() == 0) {
                showUnavailable();
            }
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (tabs != null && tabs.size() > position) {
                final TabItem item = tabs.get(position);
                switch (item.type) {
                    case Session: return AppConfig.getRawString(AppConfig.getRawString("agenda_title_sessions"));
                    // The speaker title comes from the first launchers row whose moduletypeid is
                    // 40, the same module that hasSpeakers checks.
                    case Speaker: return TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "40").get("title");
                }
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            final Bundle bundle = M();
            if (tabs != null && tabs.size() > position) {
                final TabItem item = tabs.get(position);
                switch (item.type) {
                    // The session fragment is handed the tab container, tab strip and pager fields
                    // as they stand when it is created.
                    case Session: return AskAQuestionFragment.newInstance(bundle, tabsContainer, tabStrip, viewPager);
                    case Speaker: return SpeakerListFragment.newInstance(bundle);
                }
            }
            return null;
        }
    }

    public TabsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle b_) {
        // The inflated view is cached and reused; a reused view is detached from its old parent first
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        }else{
            // Marks the reuse so that J0 leaves the existing tab setup alone.
            viewReused = true;
            ViewGroup p = (ViewGroup)rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void J0(final Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        // A reused view already has its tabs set up
        if (viewReused) return;

        // Tabs are decided once here from the feature flags, so a later flag change is not picked
        // up while the view is reused.
        final List<TabItem> tabs = new ArrayList<>();
        addTabTypes(tabs);

        tabsContainer = s0().findViewById(R.id.tabscontainer);
        sessionListFrame = (FrameLayout) s0().findViewById(R.id.frame_layout_session_list);
        contentLayout = (RelativeLayout) s0().findViewById(R.id.mRelativeLayout);
        emptyText = (TextView) s0().findViewById(R.id.tv_content_not_available);
        // The adapter is built only after the views above are assigned, because its getCount may
        // call showUnavailable.
        final TabsPagerAdapter adapter = new TabsPagerAdapter(N(), tabs);
        viewPager = (CustomViewPager) s0().findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        tabStrip = (PagerSlidingTabStrip) s0().findViewById(R.id.tabs);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        // Opens on the first tab, which is the session tab whenever sessions are enabled.
        viewPager.setCurrentItem(0);
        tabStrip.setupWithContainer(H(), tabsContainer);
        // The container is marked important for accessibility only after a 500 ms delay, not
        // during setup.
        tabsContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabsContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }, 500);
    }

    /**
     * Hides the tab container, session frame and content layout, and shows the not-available text
     * in their place.
     */
    private void showUnavailable() {
        tabsContainer.setVisibility(View.GONE);
        sessionListFrame.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(AppConfig.getRawString(AppConfig.getRawString(AppConstants.CONTENT_NOT_AVAILABLE)));
    }

    /**
     * Sessions count as present when either module 107 or module 10 is enabled.
     */
    private boolean hasSessions() {
        if (FeatureFlags.isModuleEnabled("107")) {
            return true;
        }
        return FeatureFlags.isModuleEnabled("10");
    }

    private boolean hasSpeakers() {
        return FeatureFlags.isModuleEnabled("40");
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        Z1(true);
    }

    @Override
    public void k1() {
        super.k1();
        // Records the launcherid argument, or null when it is absent, under the launcher key of
        // the analytics tracker.
        Tracker.analytics.setValue("launcher", M().getString("launcherid", null));
    }
}
