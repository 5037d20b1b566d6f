/*
 * Shows a portrait camera preview and tries to decode every preview frame with zxing until one
 * gives a barcode, then shows that code's text in the overlay at the bottom. The camera is opened
 * only while a surface exists, as tracked by hasSurface. surfaceCreated, onResume and the
 * permission result can each open it, and openCamera ignores the call when a camera is already
 * held. onPause and surfaceDestroyed both release it through closeCamera, which also detaches the
 * frame callback. After a successful decode the callback is removed, so later frames are not
 * decoded while this camera stays open.
 */
package com.valbevik.framework.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫：相机预览，逐帧用 zxing 识别二维码 / 条形码，识别到后在屏幕上显示内容；返回键关闭
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private TextView resultTv;
    private Camera camera;
    /**
     * Set between surfaceCreated and surfaceDestroyed. onResume and the permission callback open
     * the camera only while it is true, because setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface;
    /**
     * One reader is reused for every frame and reset after each attempt in onPreviewFrame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait so that the 90-degree display orientation set in openCamera matches the
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        resultTv = new TextView(this);
        resultTv.setText("将二维码/条码放入框内，即可自动扫描");
        resultTv.setTextColor(Color.WHITE);
        resultTv.setBackgroundColor(0x99000000);
        resultTv.setTextSize(16);
        resultTv.setPadding(30, 30, 30, 30);
        root.addView(resultTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // The camera is not opened here; surfaceCreated makes the first openCamera call once the
        // surface exists.
        surfaceView.getHolder().addCallback(this);
        // On API 23 and later the permission is requested at run time; before that no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs whatever the grant result is. If the camera is still refused, Camera.open throws
        // and openCamera shows its failure text.
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause; onResume reopens it when the surface still exists.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // surfaceCreated and onResume can both run during the same start, and only the first of
        // them opens the camera.
        if (camera != null) {
            return;
        }
        try {
            // Opens the first back-facing camera. It throws RuntimeException when the camera is
            // busy or access is denied, which the catch below handles.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it, since setParameters rejects
            // unsupported values.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Rotates only the on-screen preview; the bytes passed to onPreviewFrame stay in
            // sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure partway through releases whatever was opened and leaves camera null, so a
            // later call can try again.
            closeCamera();
            resultTv.setText("无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is detached first so that no frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览帧（NV21）：前 width*height 字节即亮度，交给 zxing 识别；识别到后停止取帧并显示内容
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read per frame. For 640x480 the luminance source covers the first
        // 640*480 = 307200 bytes of the buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Stops frame delivery after the first hit, so a later decode cannot overwrite the
            // shown text.
            camera.setPreviewCallback(null);
            resultTv.setText(result.getText());
        } catch (ReaderException e) {
            // 本帧没有可识别的码，等下一帧
        } finally {
            // Clears the reader's state from this attempt, whether it succeeded or failed.
            reader.reset();
        }
    }
}
