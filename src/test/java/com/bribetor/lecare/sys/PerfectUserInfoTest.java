/*
 * Robolectric tests drive the profile-completion screen against a fresh in-process server, signed
 * in as 13900139000. Each test clicks the screen's views, answers the activities it starts and
 * checks either the next screen or the server's user row. The row is fetched once in setUp and
 * then read directly after the screen's requests. The tests therefore rely on find returning the
 * stored row itself rather than a copy. The screen's controller is built in setUp and must be
 * destroyed in tearDown.
 */
package com.bribetor.lecare.sys;

import static com.bribetor.lecare.LoginActivityTest.nextStarted;
import static com.bribetor.lecare.sys.RegisterActivityTest.code;
import static com.bribetor.lecare.sys.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.utils.Cache;
import com.bribetor.utils.Function_Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import lehealth.server.LehealthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerfectUserInfoTest {

    private LehealthServer server;
    /**
     * The server's own row for the signed-in account, read after each flow to see what the screen
     * sent.
     */
    private Map<String, Object> user;
    private ActivityController<PerfectUserInfo> controller;
    private PerfectUserInfo perfect;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.signIn("13900139000", "123456");
        user = server.find("users", "account", "13900139000");
        // Storage is marked mounted before the image folder is used, since the photo file below is
        // written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File old = new File(Function_Utility.getImagePath(), "old.jpg"); // a photo kept on the card: the server's is not fetched
        // An empty file is enough here: only its path is stored, not its contents.
        new FileOutputStream(old).close();
        Cache.userinfo.setLocalPhoto(old.getPath());
        // setup() runs create, start and resume, so the views are laid out and clickable.
        controller = Robolectric.buildActivity(PerfectUserInfo.class).setup();
        perfect = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy(); // stops the code countdown's timer
    }

    @Test
    public void completesTheProfileAndTheServerHoldsIt() throws Exception {
        type(perfect, R.id.user_name, "孙丽");
        perfect.findViewById(R.id.female_radio).performClick();
        perfect.findViewById(R.id.user_birthday).performClick();
        // The date picker opens as a popup window, so it is found through the application's shadow
        // rather than the activity.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) picker.getContentView().findViewById(R.id.year)).setValue(1992);
        picker.getContentView().findViewById(R.id.date_ok_btn).performClick();

        type(perfect, R.id.user_phone, "13900139000");
        perfect.findViewById(R.id.get_sms_code).performClick();
        // The code request is asynchronous, so the test waits for its toast before reading the
        // code the server made.
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        type(perfect, R.id.sms_code, code(server, "13900139000"));
        perfect.findViewById(R.id.btn_ok).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(perfect));
        // Locked on the server's data so these reads do not race the server thread that writes the
        // row.
        synchronized (server.data()) {
            assertEquals("孙丽", user.get("name"));
            assertEquals("女", user.get("sex"));
            assertEquals("1992-01-01", user.get("birthday"));
            assertEquals("13900139000", user.get("telephone"));
            assertEquals("0", user.get("addInfo"));
        }
    }

    @Test
    public void aChangedPhoneIsSavedOnlyWithTheCodeSentToIt() throws Exception {
        // A second account signs in over the first; its row has id "2", which the checks below
        // look up.
        TestSupport.signIn("13800138000", "123456");
        ActivityController<PerfectUserInfo> other = Robolectric.buildActivity(PerfectUserInfo.class).setup();
        PerfectUserInfo phone = other.get();
        type(phone, R.id.user_phone, "13600000009");
        phone.findViewById(R.id.get_sms_code).performClick();
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Appending a digit always yields a code that differs from the one sent.
        type(phone, R.id.sms_code, code(server, "13600000009") + "1");
        phone.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitUntil(() -> "验证码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        // After the mismatch the stored phone must still be the old one.
        assertEquals("13800138000", server.find("users", "id", "2").get("telephone"));

        type(phone, R.id.sms_code, code(server, "13600000009"));
        phone.findViewById(R.id.btn_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(phone));
        assertEquals("13600000009", server.find("users", "id", "2").get("telephone"));
        // Only the setUp controller is destroyed in tearDown, so this one is destroyed here.
        other.destroy();
    }

    @Test
    public void aCameraPhotoIsCroppedOnce() {
        perfect.findViewById(R.id.user_headImg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 手机拍照
        // The camera's result carries no data; the screen must go on to the crop step.
        shadowOf(perfect).receiveResult(shadowOf(perfect).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("com.android.camera.action.CROP", shadowOf(perfect).getNextStartedActivity().getAction());
        // A second read finds nothing, proving the crop was started only once for one camera
        // result.
        assertNull(shadowOf(perfect).getNextStartedActivity());
    }

    @Test
    public void skipOpensMainAndTheProfileIsNoLongerAsked() throws Exception {
        perfect.findViewById(R.id.skp_tv).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(perfect));
        assertEquals("0", user.get("addInfo"));
    }

    @Test
    public void aCroppedGalleryPhotoIsUploadedAndItsPathKept() throws Exception {
        perfect.findViewById(R.id.user_headImg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 手机相册
        Intent pick = shadowOf(perfect).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(perfect).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(perfect).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 250x250 bitmap in the "data" extra plays the crop screen's answer.
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(perfect).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The upload is asynchronous and the row's headImg starts empty, so a non-empty value
        // marks the server's answer.
        TestSupport.waitUntil(() -> !"".equals(user.get("headImg")));
        String path = Cache.userinfo.getLocalPhoto();
        assertTrue(new File(path).exists());
        // The new photo path must be both in the cache and in the WALK_SETTING preferences under
        // USER_LOCAL_PHOTO.
        assertEquals(path, perfect.getSharedPreferences("WALK_SETTING", 0).getString("USER_LOCAL_PHOTO", null));
    }
}
