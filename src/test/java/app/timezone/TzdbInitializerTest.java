/*
 * Checks that TzdbInitializer.init makes threetenbp take its zone rules from the app's own asset,
 * so that Amsterdam gives +02:00 in summer and +01:00 in winter.
 */
package app.timezone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import testsupport.AppTest;

public class TzdbInitializerTest extends AppTest {

    @Test
    public void timeZonesComeFromTheAppsTzdbAsset() {
        // Has to run before the first ZoneId lookup, because threetenbp sets up its zone providers
        // once, when a zone is first needed.
        TzdbInitializer.init(RuntimeEnvironment.getApplication());
        ZoneId amsterdam = ZoneId.of("Europe/Amsterdam");
        assertEquals("+02:00", amsterdam.getRules().getOffset(LocalDateTime.of(2027, 6, 1, 12, 0)).getId());
        assertEquals("+01:00", amsterdam.getRules().getOffset(LocalDateTime.of(2027, 1, 1, 12, 0)).getId());
    }
}
