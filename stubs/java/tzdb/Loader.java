/*
 * Stand-in for the time-zone loader library behind app/timezone: it hands on to threetenbp's
 * ZoneRulesInitializer, which runs the loader once, the first time a time zone is needed.
 */
package tzdb;

import org.threeten.bp.zone.ZoneRulesInitializer;

public abstract class Loader {

    protected abstract void load();

    public static void execute(final Loader loader) {
        ZoneRulesInitializer.setInitializer(new ZoneRulesInitializer() {
            @Override
            protected void initializeProviders() {
                loader.load();
            }
        });
    }
}
