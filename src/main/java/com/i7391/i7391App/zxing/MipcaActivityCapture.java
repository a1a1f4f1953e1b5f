/*
 * Shows the camera preview on a full-screen SurfaceView and hands every preview frame to one
 * QRCodeReader until a frame decodes. On the first decoded text the camera is released, the text
 * is dispatched, and the activity finishes. The camera is opened only in surfaceCreated. It is
 * released in onPause and surfaceDestroyed, and onResume reopens it when the surface outlived the
 * pause. The camera field is null whenever no camera is held, and releaseCamera and onResume both
 * rely on that.
 */
package com.i7391.i7391App.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.WebViewActivity;
import com.i7391.i7391App.util.UriRouter;

/**
 * 扫描二维码：相机预览逐帧解码，网址在 WebView 打开，i7391app:// 链接交给 UriRouter
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that onResume can reopen the camera on the same surface after onPause released
        // it.
        surfaceHolder = holder;
        // Any failure while opening or starting the preview, including Camera.open returning null
        // when there is no back camera, ends in the toast and finish.
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface does not exist yet, so the holder is null and
        // surfaceCreated opens the camera itself, which avoids a second open.
        if (camera == null && surfaceHolder != null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // The luminance source covers the whole frame, unmirrored: a 640×480 preview crops (0,
            // 0, 640, 480).
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Released before dispatching so that no later frame decodes the same code again and
            // starts a second screen.
            releaseCamera();
            if (text.startsWith("http")) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("KEY_WEBVIEW_LOADURL", text);
                startActivity(intent);
            } else {
                UriRouter.route(this, Uri.parse(text), true);
            }
            finish();
        } catch (ReaderException e) {
            // 本帧没有二维码，等下一帧
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview and release, so onPreviewFrame is not
            // called against a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
