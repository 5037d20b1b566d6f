/*
 * Opens the scanner from the main toolbar's image button and feeds CaptureActivity a synthetic
 * camera preview frame containing a QR code. It then checks that the decoded text is shown and
 * that Back finishes the screen. The frame is built with ZXing's QRCodeWriter and drawn into the
 * luminance plane by hand.
 */
package cn.galsalia.client.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import cn.galsalia.client.AppTest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valbevik.framework.ui.base.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The home tab's scan icon opens the scanner, which shows the code read from a preview frame. */
public class ScanTest extends AppTest {

    @Test
    public void scannerShowsDecodedText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar bar = main.getToolBar();
        // Clicks every ImageButton in the toolbar; the next started activity is then expected to
        // be the scanner.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

        // an NV21 preview frame whose luminance plane holds a QR code
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds one luminance byte per pixel followed by half as many chroma bytes, so the
        // buffer is width * height * 3 / 2; filling with 0xFF makes the whole luminance plane
        // white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        BitMatrix qr = new QRCodeWriter().encode("GOODS-6901234567890", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Each dark module becomes a 0 byte at row y + 20, column x + 20, leaving a
                    // 20-pixel white margin; the preview must be at least 220 pixels each way for
                    // these indices to stay in bounds.
                    frame[(y + 20) * size.width + x + 20] = 0;
                }
            }
        }
        capture.onPreviewFrame(frame, camera);
        ViewGroup screen = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // The decoded text is read from the second child of the layout's root view.
        assertEquals("GOODS-6901234567890", ((TextView) screen.getChildAt(1)).getText().toString());
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
    }
}
