package app.pellevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

public class UrlFragmentTest extends AppTest {

    @Test
    public void aPdfDocumentOpensInTheDevicesViewer() {
        String url = "http://127.0.0.1/docs/programme.pdf?v=2";
        Intent extras = new Intent().putExtra("url", url).putExtra("launcherid", "201");
        Intent intent = Navigator.createIntent(RuntimeEnvironment.getApplication(), extras, UrlFragment.class.getCanonicalName(), "Programme");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(url, viewer.getDataString());
    }
}
