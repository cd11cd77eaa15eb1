/*
 * Scans a QR code with camera 0. The camera opens only once the preview surface exists and the
 * camera permission is held, so openCamera is tried both from surfaceCreated and from the
 * permission result, and whichever comes last does the opening. Frames are asked for one at a
 * time; a frame that does not decode asks for the next. The first decoded text closes the camera
 * and either opens ReportScanPrintActivity with the text as houseId or shows the text on the
 * scan_error screen.
 */
package com.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.hute.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描检测报告的二维码：报告码打开报告打印页，其他码显示扫到的内容
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 检测报告二维码的前缀 */
	private static final String REPORT_PREFIX = "lecare_report_";
	/** 相机 */
	private Camera camera;
	/** 预览画面，创建后才能打开相机 */
	private SurfaceHolder holder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (!hasCameraPermission()) {
			// Below API 23, hasCameraPermission is always true, so this runs only on newer
			// systems.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	private boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Checks the permission again instead of reading grantResults or the request code.
		if (hasCameraPermission()) {
			openCamera();
		} else {
			showToast("没有相机权限，无法扫码");
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared first, so a later permission result cannot open the camera on a destroyed
		// surface.
		holder = null;
		closeCamera();
	}

	/** 有画面和权限时打开相机，开始预览并取一帧识别 */
	private void openCamera() {
		// Makes repeated calls harmless, whichever callback arrives first.
		if (camera != null || holder == null || !hasCameraPermission()) {
			return;
		}
		try {
			camera = Camera.open(0);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			// getRotation returns 0 to 3, so this gives degrees. A camera mounted at 90 gives 90
			// in portrait (rotation 0) and 0 after one quarter turn (rotation 90).
			int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
			camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			// One frame per request; onPreviewFrame asks again after each failed decode.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that may have opened before the failure.
			closeCamera();
			showToast("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 识别一帧预览（NV21，亮度在前）；没识别出来就再取下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The frame size must match the preview size set on the camera for the luminance source to
		// read the data right.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text;
		try {
			// Uses the whole frame as the crop and reads only the leading luminance plane.
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			cam.setOneShotPreviewCallback(this);
			return;
		}
		// Released before leaving or switching layout, so no further frames arrive.
		closeCamera();
		if (text.startsWith(REPORT_PREFIX)) {
			intent = new Intent(this, ReportScanPrintActivity.class);
			intent.putExtra("houseId", text);
			startActivity(intent);
			finish();
		} else {
			// Replaces the scanning layout; with the camera closed, scanning does not resume.
			setContentView(R.layout.scan_error);
			((TextView) findViewById(R.id.error_house_id)).setText(text);
		}
	}
}
