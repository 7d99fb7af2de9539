/*
 * Opens the push settings screen from the home of event "11", switches push off in the first row
 * and checks that every record agrees. The local pushtoken row, the server's pushtokens table and
 * PushUtil must all show push disabled for event "12", and the stored token must be the device's
 * push token.
 */
package app.permissions;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.PushUtil;

import org.junit.Test;

import testsupport.AppTest;

public class PushSettingsTest extends AppTest {

    @Test
    public void turningAnEventsPushOffRegistersTheDeviceAndTellsTheServer() {
        BaseActivity screen = ProfileSteps.open(HomeScreenTest.start("11"), new Intent(), Navigator.PUSH_SETTINGS);
        ListView list = screen.findViewById(android.R.id.list);
        // One row per event, three in all; row 0 belongs to event "12", as the later checks show.
        assertEquals(3, list.getAdapter().getCount());
        // The row view is built straight from the adapter instead of taken from the list's
        // children, since only its switch is needed.
        View expo = list.getAdapter().getView(0, null, list);
        SwitchCompat pushSwitch = expo.findViewById(R.id.switchView);
        assertEquals(true, pushSwitch.isChecked());

        pushSwitch.setChecked(false);
        // The change is written later, so the local row is awaited before the server copy is
        // checked.
        await(() -> "0".equals(TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", "12").get("enabled")));
        assertEquals(View.VISIBLE, pushSwitch.getVisibility());
        assertEquals("0", server.first("pushtokens", "eventid", "12").get("enabled").getAsString());
        Record token = TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", "12");
        assertEquals(PushUtil.getPushToken(screen), token.get("token"));
        assertEquals(false, PushUtil.isPushEnabled("12"));
    }
}
