/*
 * Opens UrlFragment inside a BaseActivity through Navigator.createIntent with a PDF address and a
 * launcher id, then checks what it does with it. A PDF goes to the device's viewer, a missing
 * address closes the screen, and with storage permission granted a DownloadManager request for the
 * same address is queued once the permission result arrives.
 */
package app.pellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

public class UrlFragmentTest extends AppTest {

    /**
     * The address ends in a query string after the .pdf path, and the viewer and download checks
     * expect it passed on unchanged.
     */
    private static final String URL = "http://127.0.0.1/docs/programme.pdf?v=2";

    private static BaseActivity open() {
        Intent extras = new Intent().putExtra("url", URL).putExtra("launcherid", "1244");
        // The fragment is named by its canonical class name, and "Programme" is the screen title.
        Intent intent = Navigator.createIntent(RuntimeEnvironment.getApplication(), extras, UrlFragment.class.getCanonicalName(), "Programme");
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    @Test
    public void aPdfDocumentOpensInTheDevicesViewer() {
        BaseActivity activity = open();
        // Setting the screen up is enough to start the viewer; no tap is needed.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The intent carries the PDF MIME type and the full address, so the system can choose an
        // app that views PDFs.
        assertEquals("application/pdf", viewer.getType());
        assertEquals(URL, viewer.getDataString());
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        // An empty Intent carries no "url" extra, so the activity is already finishing after
        // setup.
        Intent intent = Navigator.createIntent(RuntimeEnvironment.getApplication(), new Intent(), UrlFragment.class.getCanonicalName(), "Programme");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withStorageAllowedThePdfIsDownloadedOnceTheRequestIsAnswered() {
        // Permission is granted before the activity is built so the fragment sees it from its
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity activity = open();
        // Robolectric does not answer permission requests, so the result for request code 80 is
        // handed to the activity here; the download is queued only after this call.
        activity.onRequestPermissionsResult(80, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first queued request points at the same address.
        assertEquals(URL, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
