/*
 * Drives the page's image-recognition and face-capture bridge calls from start to finish on a scan
 * screen. Each call goes through Pages.call, and the camera or liveness screen it starts is
 * answered by hand. The JSON the page receives is then read back with Pages.answer. The OCR
 * class's static recognition answer acts as the cloud reply: scan sets it just before delivering
 * the camera result, and tearDown clears it so no test inherits another's reply. When a scan is
 * cancelled or fails, the tests check toasts because the page gets no answer.
 */
package com.netease.financial.module.web;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.face.FaceLivenessExpActivity;
import com.netease.financial.testing.Pages;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly started scan
     * page with Pages.startScan's singletons reset.
     */
    private final ScanWebActivity page = Pages.startScan("http://localhost/");

    @After
    public void tearDown() {
        // The answer is static in OCR, so without this a later test that never sets it would still
        // get this test's reply instead of an error.
        OCR.setRecognitionAnswer(null);
    }

    /** Camera shoots (cancels for ""), then the cloud answers. */
    private JSONObject scan(String method, String args, String cloud) throws Exception {
        // Both permissions are granted up front so the call goes straight to the camera;
        // permissionsFirst covers the request path.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Pages.call(page, method, args);
        // The call must have started the camera for a result; this same intent is handed back
        // below so the result matches that request.
        Intent shot = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), shot.getComponent().getClassName());
        // The shot itself is a 4x4 JPEG written to files/pic.jpg before the result is delivered,
        // so recognition has a picture to read.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "pic.jpg"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Must come before receiveResult: OCR copies the static answer when recognition starts,
        // which happens while the result is handled. Null makes recognition fail with an error.
        OCR.setRecognitionAnswer(cloud);
        // An empty string means the user backed out, so the result is RESULT_CANCELED and no
        // recognition runs. Any other value, null included, returns RESULT_OK with the request's
        // contentType echoed back.
        shadowOf(page).receiveResult(shot, "".equals(cloud) ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("contentType", shot.getStringExtra("contentType")));
        // OCR posts its callbacks to the main looper, so they only run here.
        Pages.idle();
        // May be null when the last evaluated script is not a callback for this call, as after a
        // cancel or a failure.
        return Pages.answer(page);
    }

    @Test
    public void frontCard() throws Exception {
        // Type 1 is the front side: name and ID number come from their words_result keys, and the
        // picture comes back as a non-empty string.
        JSONObject a = scan("nfs.image.recognizeIDcard", "{\"type\":1}",
                "{\"words_result\":{\"姓名\":{\"words\":\"张三\"},\"公民身份号码\":{\"words\":\"110101\"}}}");
        assertEquals("张三", a.getString("kCardItemName"));
        assertEquals("110101", a.getString("kCardItemIDNumber"));
        assertFalse(a.getString("kOpenSDKCardResultTypeImage").isEmpty());
    }

    @Test
    public void backCardAndFailures() throws Exception {
        // Three outcomes in turn on one page: a cancelled camera, an OCR error from a null answer,
        // then back-side replies. Each scan asks again from scratch.
        scan("nfs.image.recognizeIDcard", "{\"type\":2}", "");
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        scan("nfs.image.recognizeIDcard", "{\"type\":2}", null);
        // Only the prefix is fixed; the error's message follows it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("扫描失败："));
        JSONObject a = scan("nfs.image.recognizeIDcard", "{\"type\":2}", "{\"words_result\":{"
                + "\"签发机关\":{\"words\":\"某局\"},\"签发日期\":{\"words\":\"2010\"},\"失效日期\":{\"words\":\"2030\"}}}");
        assertEquals("某局", a.getString("kCardItemIssueAuthority"));
        // Validity joins the two dates with a hyphen: 2010 and 2030 give 2010-2030.
        assertEquals("2010-2030", a.getString("kCardItemValidity"));
        // With the sign date missing, validity is empty even though the expiry date is there.
        a = scan("nfs.image.recognizeIDcard", "{\"type\":2}", "{\"words_result\":{\"失效日期\":{\"words\":\"2030\"}}}");
        assertEquals("", a.getString("kCardItemValidity"));
    }

    @Test
    public void vehicle() throws Exception {
        // A reply with no words_result gives a toast asking to scan again instead of an answer.
        scan("nfs.image.recognizeVehicle", "{}", "{}");
        assertEquals("扫描数据为空，请重新扫描", ShadowToast.getTextOfLatestToast());
        JSONObject a = scan("nfs.image.recognizeVehicle", "{}",
                "{\"words_result\":{\"号牌号码\":{\"words\":\"浙A1\"},\"所有人\":{\"words\":\"李四\"}}}");
        assertEquals("浙A1", a.getString("kVehicleCardItemPlateNumber"));
        assertEquals("李四", a.getString("kVehicleCardItemOwner"));
    }

    @Test
    public void permissionsFirst() {
        // Permissions are asked one at a time, camera first. With none granted the request starts
        // with CAMERA, and once CAMERA is held the next call asks for storage.
        Pages.call(page, "nfs.image.recognizeIDcard", "{\"type\":1}");
        assertEquals(CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA);
        Pages.call(page, "nfs.image.recognizeIDcard", "{\"type\":1}");
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // After a denial the vehicle path asks again, with request code 200.
        shadowOf(app).denyPermissions(CAMERA);
        Pages.call(page, "nfs.image.recognizeVehicle", "{}");
        assertEquals(200, shadowOf(page).getLastRequestedPermission().requestCode);
        Object asked = shadowOf(page).getLastRequestedPermission();
        // Once a rationale is due, a dialog is shown instead of a new request, so the last request
        // must still be the one kept above.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Pages.call(page, "nfs.image.recognizeVehicle", "{}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(asked, shadowOf(page).getLastRequestedPermission());
    }

    /**
     * Null status means the liveness screen was backed out of. Otherwise the app's liveness
     * activity is built from the very intent the page started and is fed one finished result, and
     * the result it set is handed back to the page.
     */
    private JSONObject face(FaceStatusEnum status) throws Exception {
        Pages.call(page, "nfs.app.captureFaceService", "{}");
        Intent start = shadowOf(page).getNextStartedActivityForResult().intent;
        if (status == null) {
            shadowOf(page).receiveResult(start, Activity.RESULT_CANCELED, null);
        } else {
            FaceLivenessExpActivity engine = Robolectric.buildActivity(FaceLivenessExpActivity.class, start)
                    .setup().get();
            HashMap<String, String> images = new HashMap<>();
            // One image under the key best; faceOk expects its value back as images[0].img.
            images.put("best", "aW1n");
            engine.onLivenessCompletion(status, "", images);
            // Result code and data are whatever the liveness activity set in onLivenessCompletion.
            shadowOf(page).receiveResult(start, shadowOf(engine).getResultCode(),
                    shadowOf(engine).getResultIntent());
        }
        Pages.idle();
        return Pages.answer(page);
    }

    @Test
    public void faceOk() throws Exception {
        JSONObject a = face(FaceStatusEnum.OK);
        assertEquals("1", a.getString("result"));
        assertEquals("aW1n", a.getJSONArray("images").getJSONObject(0).getString("img"));
    }

    @Test
    public void faceTimeoutOrCancel() throws Exception {
        assertEquals("0", face(FaceStatusEnum.Error_DetectTimeout).getString("result"));
        assertEquals("检测超时，请重试", ShadowToast.getTextOfLatestToast());
        // Clears the timeout toast so the count below proves that a cancel shows none.
        ShadowToast.reset();
        assertEquals("0", face(null).getString("result"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
