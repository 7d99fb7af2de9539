/*
 * Stand-in for the device's camera barcode scanner, which can't run here: it shows no preview,
 * and scan(text) hands a code to its handler as the camera does when it reads one. After each
 * code it waits until it is restarted, as the camera's scanner does.
 */
package camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BarcodeScannerView extends FrameLayout {

    public interface ResultHandler {
        void onScanned(String text);
    }

    private ResultHandler handler;
    private boolean scanning = true;

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public void restartScanner() {
        scanning = true;
    }

    /** The camera reads this text. */
    public void scan(String text) {
        if (scanning && handler != null) {
            scanning = false;
            handler.onScanned(text);
        }
    }
}
