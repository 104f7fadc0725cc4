package com.brasavel.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.SymbolSet;

import java.io.IOException;
import java.util.List;

/**
 * Shows the back camera's preview and scans every preview frame for a code. Codes found go to
 * ScanCodeCallback.onScanSymbols; when it accepts them the preview stops. A camera that cannot be
 * opened or started is reported through onCameraError. resume opens the camera, pause and release
 * give it back.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final ScanCodeCallback callback;
    private final ImageScanner scanner = new ImageScanner();
    private Camera camera;
    private boolean surfaceReady;

    public interface ScanCodeCallback {
        /**
         * Returns true when one of the codes was used, which ends the scanning.
         */
        boolean onScanSymbols(SymbolSet syms);

        void onCameraError();
    }

    public CameraPreview(Context context, ScanCodeCallback callback) {
        super(context);
        this.callback = callback;
        getHolder().addCallback(this);
    }

    public void resume() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            callback.onCameraError();
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        if (surfaceReady) {
            startPreview();
        }
    }

    public void pause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        pause();
        getHolder().removeCallback(this);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            pause();
            callback.onCameraError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The frame is NV21: its first width * height bytes are the grey plane that the scanner reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        if (scanner.scanImage(image) > 0 && callback.onScanSymbols(scanner.getResults())) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }
}
