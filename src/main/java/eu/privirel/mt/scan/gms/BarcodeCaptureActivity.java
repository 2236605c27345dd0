/*
 * onResume opens the camera and, when the "AutoFocus" and "UseFlash" extras ask for it, sets
 * continuous focus and the torch. The preview starts once the surface exists. Each preview frame
 * is handed to ZXing. On the first successful decode the frame callback is removed and the
 * activity finishes with SUCCESS and a Barcode extra. onPause releases the camera, so every resume
 * opens it afresh.
 */
package eu.privirel.mt.scan.gms;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview that decodes each frame and returns the first barcode found as the extra
 * "Barcode". Back returns no data.
 */
@SuppressWarnings("deprecation")
public class BarcodeCaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final Logger LOG = LoggerFactory.getLogger(BarcodeCaptureActivity.class);

    /**
     * One reader serves every frame; it is reset after each frame, whether the frame decoded or
     * not.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private SurfaceView preview;

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() returns null when the device has no back-facing camera, and the activity
        // then closes without a result.
        camera = Camera.open();
        if (camera == null) {
            finish();
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // Each mode is set only when its extra asks for it and the camera lists it as supported;
        // otherwise the camera's default stays.
        if (getIntent().getBooleanExtra("AutoFocus", false) && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = params.getSupportedFlashModes();
        if (getIntent().getBooleanExtra("UseFlash", false) && flashModes != null
                && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        camera.setParameters(params);
        camera.setPreviewCallback(this);
        // The surface callback is added only after a camera was opened and is removed in onPause
        // before the release. surfaceCreated therefore runs only while a camera is held.
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the surface callback first keeps later surface events from reaching a camera
        // that is being released.
        preview.getHolder().removeCallback(this);
        if (camera != null) {
            // The frame callback is cleared before stopping and releasing, so no frame arrives for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // If the display cannot be attached, the preview never starts and no frames are
            // decoded; the failure is only logged.
            LOG.error("Camera preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Frames come as NV21; the first width x height bytes are the luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame, from offset 0,0 at the full preview size, with no
        // mirroring. For example, a 640 x 480 preview reads the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Cleared at once, so frames still queued do not decode a second result while the
            // activity finishes.
            camera.setPreviewCallback(null);
            Intent result = new Intent();
            result.putExtra("Barcode", new Barcode(text));
            setResult(CommonStatusCodes.SUCCESS, result);
            finish();
        } catch (NotFoundException e) {
            // no barcode in this frame: wait for the next one
        } finally {
            reader.reset();
        }
    }
}
