/*
 * Opens the travel details screen for an attendee signed in to event 11. It checks that the hotel,
 * flight and information rows show in that order with the downloaded values and that the
 * no-content view stays hidden.
 */
package traveldetails;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;

import testsupport.AppTest;

public class TravelDetailsTest extends AppTest {

    /**
     * Throws if the row has no view with this id or that view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theAttendeesHotelFlightAndInformationShowInTheirOrder() {
        // Renaming the server's first travel detail lets the test tell when the screen shows data
        // from this download.
        server.table("traveldetails").get(0).getAsJsonObject().addProperty("name", "Harbour Hotel (downloaded)");
        BaseActivity screen = ProfileSteps.open(ProfileSteps.homeSignedIn("11"), new Intent(), Navigator.TRAVEL_DETAILS);
        LinearLayout rows = screen.findViewById(R.id.travel_detail_container);
        // Waits for both the three rows and the downloaded name, as a row count alone could be met
        // before the download's values are shown.
        await(() -> rows.getChildCount() == 3 && text(rows.getChildAt(0), R.id.title).contains("downloaded"));
        assertEquals("Harbour Hotel (downloaded)", text(rows.getChildAt(0), R.id.title));
        assertEquals("Lisbon to Amsterdam", text(rows.getChildAt(1), R.id.title));
        assertEquals("Tern Air", text(rows.getChildAt(1), R.id.cell_2_text));
        assertEquals("A shuttle leaves the hotel at 8:15 each morning.", text(rows.getChildAt(2), R.id.information_text));
        // With rows shown, the no-content view must be gone and not merely invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.no_content).getVisibility());
    }
}
