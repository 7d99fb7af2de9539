/*
 * Reads, checks and changes whether the user can be discovered by others. The stored preference
 * counts as on only when it is exactly "1", and a missing key defaults to off. Changes are sent
 * through NetworkingManager.
 */
package app.push;

import android.app.Activity;
import android.content.Context;

import app.contacts.ContactSource;

import app.networking.NetworkingManager;

import com.tapcrowd.app.utils.FeatureFlags;

import session.UserSession;

public class DiscoverabilityHelper {

    public static boolean isDiscoverable(Context context) {
        return UserSession.getPreferences(context).getString("isdiscoverable", "0").equals("1");
    }

    public static boolean isPlanAllowed() {
        // Either of the two feature flags is enough to allow the plan.
        return FeatureFlags.isEnabled("101") || FeatureFlags.isEnabled("100");
    }

    public static void setDiscoverable(Activity context, final ContactSource cs, final boolean isDiscoverable) {
        new NetworkingManager(context.getApplication()).updateDiscoverable(cs, isDiscoverable);
    }
}
