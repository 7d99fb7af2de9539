/*
 * Opens the exhibitor picker for event 11 from the home screen. It builds the picker from the
 * recorded intent, checks that the picker lists the two placed exhibitors, and checks that tapping
 * one hands its id back.
 */
package app.bravano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.groups.GroupsTest;
import app.launcher.HomeScreenTest;
import testsupport.AppTest;

public class ExhibitorListFragmentTest extends AppTest {

    @Test
    public void pickerListsPlacedExhibitorsAndHandsBackTheTappedOne() {
        Activity home = HomeScreenTest.start("11");
        Navigator.openForResult(home, new Intent().putExtra("eventid", "11"), Navigator.EXHIBITOR_PICKER, "", 101);
        // Robolectric records the start instead of launching it, so the picker is built from the
        // recorded intent. Request code 101 must arrive unchanged.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, request.intent).setup().get();
        ListView list = GroupsTest.list(picker);
        assertEquals(List.of("Acme Robots", "Bits & Co"), GroupsTest.titles(list));

        // Position 1 is the second title, "Bits & Co". The picker finishes with RESULT_OK and
        // returns that row's id, 1202.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1202", shadowOf(picker).getResultIntent().getStringExtra("id"));
    }
}
