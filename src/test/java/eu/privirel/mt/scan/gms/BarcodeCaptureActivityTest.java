/*
 * Runs the camera scan path end to end. With plan 10 downloaded, the scan button starts
 * BarcodeCaptureActivity for a result. The test then draws a Code 128 barcode into a preview frame
 * of the camera's preview size and feeds it to the preview callback. Last, it hands the capture's
 * result back to the scan screen, which must turn the seat layout green and show 1 admitted.
 */
package eu.privirel.mt.scan.gms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.TestSupport;
import eu.privirel.mt.scan.activity.BarcodeActivity;
import eu.privirel.mt.scan.activity.TestPlans;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeCaptureActivityTest.OpenedCamera.class)
public class BarcodeCaptureActivityTest {

    /** The host's camera, remembering the one the screen opened. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Set by each open, so the test can reach the camera that the capture screen opened.
         */
        static Camera last;

        @Implementation
        protected static Camera open() {
            last = ShadowCamera.open();
            return last;
        }
    }

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    @Test
    public void barcodeInACameraFrameIsScanned() throws Exception {
        TestPlans.load(true);
        BarcodeActivity scanScreen = Robolectric.buildActivity(BarcodeActivity.class, TestPlans.scanScreen(false, -1)).setup().get();
        scanScreen.findViewById(R.id.scanButton).performClick();
        // Robolectric only records the started intent, so the capture screen is built from it by
        // hand.
        Intent started = shadowOf(scanScreen).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, started).setup().get();

        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        BitMatrix code = new MultiFormatWriter().encode("1000001", BarcodeFormat.CODE_128, size.width, size.height);
        // A YUV 4:2:0 frame holds width × height luminance bytes, then half as many chroma bytes;
        // a 640 × 480 preview needs 307200 + 153600 = 460800. Filling with 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luminance is laid out row by row: bars are 0 and spaces 255, cast because byte
                // stops at 127.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(OpenedCamera.last).invokePreviewCallback(frame);

        shadowOf(scanScreen).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(Color.GREEN, ((ColorDrawable) scanScreen.findViewById(R.id.seatLayout).getBackground()).getColor());
        assertEquals("1", ((TextView) scanScreen.findViewById(R.id.admittedText)).getText().toString());
    }
}
