/*
 * Opens the form confirmation screen through a Navigator intent that carries a ConfirmationText
 * extra, then checks that the text is shown and that the done button finishes the activity.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

public class SuccessFormFragmentTest extends AppTest {

    @Test
    public void showsTheFormsConfirmationAndDoneCloses() {
        Intent extras = new Intent().putExtra("ConfirmationText", "Thank you for your feedback!");
        // createIntent wraps the extras together with the fragment's class name and a title, so
        // BaseActivity builds the fragment from the intent alone.
        Intent intent = Navigator.createIntent(RuntimeEnvironment.getApplication(), extras, SuccessFormFragment.class.getCanonicalName(), "Complete");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        assertEquals("Thank you for your feedback!", ((TextView) activity.findViewById(R.id.tv_form_success)).getText().toString());
        activity.findViewById(R.id.bt_done).performClick();
        // isFinishing is checked rather than destruction, since finish only marks the activity
        // under Robolectric.
        assertTrue(activity.isFinishing());
    }
}
