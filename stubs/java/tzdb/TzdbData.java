/* Stand-in for the time-zone loader library: the rules read from a TZDB.dat stream, by threetenbp. */
package tzdb;

import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;

public class TzdbData {

    final TzdbZoneRulesProvider provider;

    public TzdbData(InputStream is) {
        provider = new TzdbZoneRulesProvider(is);
    }
}
