/*
 * Robolectric tests cover the QR-scan-and-print flow. The capture screen sees a code in a
 * synthetic camera frame, and the report screen loads the report, lists its sections and sends a
 * print job. surfaceReady runs the preview surface's callbacks as the window would. frame then
 * pushes one NV21 image through the camera's preview callback. That camera is read from the
 * activity by reflection, so the activity must already have opened it, which needs the camera
 * permission and the surface. ShadowCamera gets one camera in setUp so there is a camera to open.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;
import java.util.Map;

import lehealth.server.LehealthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanPrintTest {
    private LehealthServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
        // Registers camera 0, so the activity finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** The preview surface comes up, as the window would make it. */
    private static void surfaceReady(CaptureActivity capture) {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Each callback the activity put on the holder hears surfaceCreated, as if the window had
        // made the surface.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
    }

    /** The camera hands the activity one NV21 preview frame (640x480) showing the QR code of text, or nothing. */
    private static void frame(CaptureActivity capture, String text) throws Exception {
        // NV21 holds 640x480 luma bytes followed by half as many chroma bytes: 307200 + 153600 =
        // 460800.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Chroma 128 is neutral, so the image is grey; luma 230 then makes a light background.
        java.util.Arrays.fill(nv21, (byte) 128);
        java.util.Arrays.fill(nv21, 0, 640 * 480, (byte) 230);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Modules are dark (20) or light (230). The 300x300 code is centred, since
                    // (640-300)/2 = 170 and (480-300)/2 = 90.
                    nv21[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 20 : 230);
                }
            }
        }
        // Reads the activity's private camera field, so this only works after the camera was
        // opened.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void scannedReportShowsItsSectionsAndPrints() throws Exception {
        // The grant comes before start, so no permission request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
        surfaceReady(capture);
        frame(capture, "lecare_report_20240520001");
        // The screen finishes right after the frame, so decoding happens within the preview
        // callback.
        assertTrue(capture.isFinishing());
        Intent next = shadowOf(capture).getNextStartedActivity();
        // The extra carries the whole scanned text; the print job below holds it without the
        // lecare_report_ prefix.
        assertEquals("lecare_report_20240520001", next.getStringExtra("houseId"));

        final ReportScanPrintActivity report = Robolectric.buildActivity(ReportScanPrintActivity.class, next).setup().get();
        final LinearLayout content = (LinearLayout) report.findViewById(R.id.contentInfo);
        // The report loads asynchronously; rows appear only once the server answers.
        TestSupport.waitUntil(() -> content.getChildCount() > 0);
        assertEquals("张伟", ((TextView) report.findViewById(R.id.nameTv)).getText().toString());
        // equList of that check: 1,2,3,4,5,7,8,11,15,17, each measured that day
        assertEquals(10, content.getChildCount());
        assertEquals("145", ((TextView) content.getChildAt(0).findViewById(R.id.sbpTv)).getText().toString());

        report.findViewById(R.id.btn_print_Tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要打印该报告吗？", ((TextView) ask.findViewById(R.id.alert_msg)).getText().toString());
        ask.findViewById(R.id.alert_id_ok).performClick();
        // Confirming the dialog sends the print job, and the screen closes once it is answered.
        TestSupport.waitUntil(report::isFinishing);
        List<Map<String, Object>> jobs = server.table("printJobs");
        assertEquals(1, jobs.size());
        assertEquals("20240520001", jobs.get(0).get("houseId"));
        // The report is stored as JSON text, so the section's systolic value appears as a quoted
        // string.
        assertTrue(jobs.get(0).get("reportContent").toString().contains("\"sbp\":\"145\""));
    }

    @Test
    public void asksForTheCameraAndShowsAnotherCodeAsAnError() throws Exception {
        CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
        surfaceReady(capture);
        // With no grant, the screen asked for the camera permission when the surface came up.
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Calls the result callback as the system would; 0 is PERMISSION_GRANTED.
        capture.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { 0 });

        // A blank frame holds no code and must change nothing; the next frame's text is not a
        // report, so it is shown as an error.
        frame(capture, null);
        frame(capture, "http://example.com/x");
        assertEquals("http://example.com/x", ((TextView) capture.findViewById(R.id.error_house_id)).getText().toString());
    }

    @Test
    public void unknownReportShowsTheServersMessage() throws Exception {
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), ReportScanPrintActivity.class)
                .putExtra("houseId", "lecare_report_999");
        Robolectric.buildActivity(ReportScanPrintActivity.class, scanned).setup();
        // An unknown report id brings the server's message as a toast.
        TestSupport.waitUntil(() -> "未找到该检测报告".equals(ShadowToast.getTextOfLatestToast()));
    }
}
