/*
 * Tests the image picker the page opens through `nfs.image.chooseImage` and
 * `nfs.image.previewImage`. `choose` makes the page call, presses a source button in the picker
 * dialog and returns the intent the host started; the test then plays back a gallery or camera
 * result. `localIds` waits for the page's reply, whose entries are file paths, or Base64 data for
 * a head portrait. Source files are written to the cache directory and shared through
 * `ImagePicker.AUTHORITY`, so the picker reads them through a content URI rather than a plain
 * path.
 */
package com.netease.financial.base.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.netease.financial.R;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.testing.Pages;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private ScanWebActivity a;

    @Before
    public void start() throws Exception {
        a = Pages.startScan("http://localhost/");
    }

    /**
     * Uses the most recent dialog, so it must run right after the page call that opened the
     * picker.
     */
    private Intent choose(String args, int button) {
        Pages.call(a, "nfs.image.chooseImage", args);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * Writes known text so that the file the picker copies can be matched by its content later.
     */
    private Uri picture(String name, String text) throws Exception {
        File f = new File(a.getCacheDir(), name);
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
        return FileProvider.getUriForFile(a, ImagePicker.AUTHORITY, f);
    }

    /**
     * The reply can come only after background work, so this polls up to 100 times at 20 ms (about
     * 2 s), flushing the main looper each round. If no reply has come by then, `Pages.answer`
     * still gives null and the final line throws, which fails the test.
     */
    private JSONArray localIds() throws Exception {
        for (int i = 0; i < 100 && Pages.answer(a) == null; i++) {
            Thread.sleep(20);
            Pages.idle();
        }
        return Pages.answer(a).getJSONArray("localIds");
    }

    private static String read(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void gallery() throws Exception {
        // A count of 2 asks for multiple selection. Three items are returned but only two ids come
        // back, holding the first two files in their original order.
        Intent pick = choose("{\"count\":2}", R.id.image_picker_gallery);
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", picture("a.jpg", "one"));
        clip.addItem(new ClipData.Item(picture("b.jpg", "two")));
        clip.addItem(new ClipData.Item(picture("c.jpg", "three")));
        data.setClipData(clip);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        JSONArray ids = localIds();
        assertEquals(2, ids.length());
        assertEquals(Arrays.asList("one", "two"), Arrays.asList(read(ids.getString(0)), read(ids.getString(1))));
    }

    @Test
    public void camera() throws Exception {
        // The capture intent names the output URI the picker will read. The test writes "shot"
        // there itself and returns null data, so the picker has to take the image from its own
        // output location.
        Intent capture = choose("{\"count\":2}", R.id.image_picker_camera);
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream os = a.getContentResolver().openOutputStream(out);
        os.write("shot".getBytes());
        os.close();
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("shot", read(localIds().getString(0)));
    }

    @Test
    public void headPortrait() throws Exception {
        // A single picture comes back through `setData` rather than clip data, and the
        // head-portrait reply carries encoded image data instead of a path.
        Intent pick = choose("{\"isHeadPortrait\":1}", R.id.image_picker_gallery);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("h.jpg", "face")));
        // Base64 of a JPEG (FF D8 FF), not a path
        assertTrue(localIds().getString(0).startsWith("/9j/"));
    }

    @Test
    public void preview() throws Exception {
        // Each round reopens the preview. A value of 0 means pressing back instead of clicking:
        // "again" shows the picker dialog once more and sends no reply, back replies with type 0
        // and confirm replies with type 1.
        int[] buttons = {R.id.photo_preview_again, 0, R.id.photo_preview_confirm};
        for (int b : buttons) {
            Pages.call(a, "nfs.image.previewImage", "{\"image\":\"eA==\"}");
            Intent show = shadowOf(a).getNextStartedActivityForResult().intent;
            PhotoPreviewActivity p = Robolectric.buildActivity(PhotoPreviewActivity.class, show).setup().get();
            if (b == 0) {
                p.onBackPressed();
            } else {
                p.findViewById(b).performClick();
            }
            shadowOf(a).receiveResult(show, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
            Pages.idle();
            if (b == R.id.photo_preview_again) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertNull(Pages.answer(a));
            } else {
                assertEquals(b == 0 ? 0 : 1, Pages.answer(a).getInt("type"));
            }
        }
    }
}
