/*
 * Builds the lead tabs for an event: every user gets a "your leads" tab, and a user whose role is
 * exactly "exhibitor admin" also gets an "all leads" tab. Both tabs are LeadTrackingFragment
 * instances, created with false and true respectively. Entries must be added before populateList,
 * and refreshAll re-runs onResume on each tab's fragment.
 */
package app.leads;

import android.os.Bundle;

import app.locale.AppConfig;
import app.tabs.ListEntry;
import app.session.UserSession;
import com.tapcrowd.app.ResponseCallback;
import com.tapcrowd.app.utils.Tracker;

public class LeadListFragment extends ResponseCallback {

    private boolean showAll = true;
    private boolean isAdmin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String role = UserSession.getRole(getContext());
        // The role match is exact and case-sensitive, and a null role leaves isAdmin false.
        if (role != null && role.equals("exhibitor admin")) {
            isAdmin = true;
        }

        entries.add(new ListEntry(LeadTrackingFragment.newInstance(eventId, false), AppConfig.getRawString("leadtracking_label_your_leads")));

        if (isAdmin)
            entries.add(new ListEntry(LeadTrackingFragment.newInstance(eventId, true), AppConfig.getRawString("leadtracking_label_all_leads")));
        populateList();
    }

    @Override
    protected void onTabSelected(int tab) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen tracking uses the "launcherid" argument, or null when it is absent.
        Tracker.analytics.trackScreen("launcher", getArgs().getString("launcherid", null));
    }

    protected void refreshAll() {
        for (ListEntry entry : entries) {
            entry.fragment.onResume();
        }
    }
}
