/*
 * Opens the help screen for two roles through ProfileSteps.open and reads the title of each row in
 * its content layout. It checks the rows each role gets, and that in the moderator list the last
 * row's divider line is hidden while the one above it shows.
 */
package app.helpscreen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class HelpTest extends AppTest {

    private static List<String> titles(BaseActivity screen) {
        // Each child of R.id.content is one row, and every row must hold an R.id.title TextView;
        // otherwise the lookup or the cast fails.
        LinearLayout content = screen.findViewById(R.id.content);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            titles.add(((TextView) content.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachRoleGetsItsRowsAndTheLastRowHasNoLine() {
        BaseLauncher home = Robolectric.buildActivity(BaseLauncher.class).get();
        // The screen extra chooses the role's rows, and showlike is set, so the list is expected
        // to begin with Like.
        BaseActivity moderator = ProfileSteps.open(home, new Intent().putExtra("screen", "moderator").putExtra("showlike", true), Navigator.REQUEST_INFO);
        assertEquals(List.of("Like", "Approve", "Deny", "Send to speaker", "On screen", "Answered"), titles(moderator));
        LinearLayout content = moderator.findViewById(R.id.content);
        // Index 5 is the sixth and last moderator row, and index 4 is the row before it.
        assertEquals(View.GONE, content.getChildAt(5).findViewById(R.id.line).getVisibility());
        assertEquals(View.VISIBLE, content.getChildAt(4).findViewById(R.id.line).getVisibility());

        BaseActivity lead = ProfileSteps.open(home, new Intent().putExtra("screen", "lead"), Navigator.REQUEST_LEAD);
        assertEquals(List.of("Connection", "Light", "Reflections", "Print quality", "Type the code"), titles(lead));
    }
}
