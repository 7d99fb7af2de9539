/* Stand-in for the time-zone loader library: registers loaded rules with threetenbp. */
package tzdb;

import org.threeten.bp.zone.ZoneRulesProvider;

public final class ProviderRegistry {

    public static void register(TzdbData data) {
        ZoneRulesProvider.registerProvider(data.provider);
    }
}
