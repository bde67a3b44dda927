/*
 * Tests the popup menu behind the right toolbar button and the screens it leads to: the share item
 * that follows page state, QR scanning into a scan web screen, the chat screen, the address-entry
 * dialog with its routing rules, the main browser that strips its URL prefix, and the clear icon
 * of the address field. `item` reopens the popup on every call, so each lookup sees the menu as it
 * is at that moment.
 */
package com.netease.financial.module.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.financial.R;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.qrCode.QRScannerActivity;
import com.netease.financial.testing.Pages;
import com.qiyukf.unicorn.ui.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
    /**
     * The popup is opened anew each time and the view is taken from the latest popup window, so a
     * view from an earlier call belongs to a different popup.
     */
    private static View item(Activity activity, int id) {
        activity.findViewById(R.id.btn_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void shareItemFollowsThePage() {
        FragmentActivity activity = Pages.startScan("http://x.example/");
        assertEquals(View.GONE, item(activity, R.id.btn_pop_share).getVisibility());
        Pages.call(activity, "nfs.showShareMenu", "{\"type\":0}");
        assertEquals(View.VISIBLE, item(activity, R.id.btn_pop_share).getVisibility());
        WebView web = Pages.fragment(activity).getWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://x.example/b", null);
        assertEquals(View.GONE, item(activity, R.id.btn_pop_share).getVisibility());
    }

    @Test
    public void qrResultOpensScanScreen() throws Exception {
        Activity host = Pages.startScan("http://x.example/");
        item(host, R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan.intent).setup().get();
        // The camera writes to EXTRA_OUTPUT (cache-path ".").
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Each pixel index maps to the matrix as x = i % 200, y = i / 200, so i = 201 is (1, 1).
        // Set modules become opaque black and others opaque white, and the PNG is written to the
        // cache file named by the output URI's last segment.
        BitMatrix code = new QRCodeWriter().encode("http://y.example/q", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        try (FileOutputStream stream = new FileOutputStream(new File(scanner.getCacheDir(), out.getLastPathSegment()))) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(host).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://y.example/q", opened.getStringExtra("browser_url"));
    }

    @Test
    public void chatOpens() {
        Activity activity = Pages.startScan("http://x.example/");
        item(activity, R.id.btn_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the address dialog through the popup and takes the most recent dialog.
     */
    private static Dialog dialog(Activity home) {
        item(home, R.id.btn_pop_browser).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static EditText input(Dialog dialog) {
        return (EditText) dialog.findViewById(R.id.browser_input_url);
    }

    @Test
    public void browserDialogRules() {
        FragmentActivity home = Pages.startHome();
        String loaded = "https://www.financial.example/";
        Dialog dialog = dialog(home);
        EditText input = input(dialog);
        View go = dialog.findViewById(R.id.browser_go);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("当前页面已加载，请重新输入！", ShadowToast.getTextOfLatestToast());
        input.setText("");
        go.performClick();
        assertEquals("请输入网址！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.browser_common).performClick();
        assertEquals("https://www.baidu.com/", input.getText().toString());
        dialog.findViewById(R.id.browser_close).performClick();
        assertEquals(loaded, input.getText().toString());
        assertFalse(dialog.findViewById(R.id.browser_close).isEnabled() || go.isEnabled());
        input.setText("x");
        dialog.findViewById(R.id.browser_home).performClick();
        assertEquals(loaded, input.getText().toString());
        for (String url : new String[]{"m.financial.example/p", "x.example/a", "financial.example/?target=login"}) {
            input = input(dialog(home));
            input.setText(url);
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
            Intent opened = shadowOf(home).getNextStartedActivity();
            if (url.startsWith("m.")) {
                assertNull(opened);
                assertEquals("http://" + url, shadowOf(Pages.fragment(home).getWebView()).getLastLoadedUrl());
            } else {
                assertEquals(MainBrowserActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("fc://http://" + url, opened.getStringExtra("browser_url"));
            }
        }
    }

    @Test
    public void mainBrowserLoadsStrippedUrl() {
        Intent intent = new Intent().putExtra("browser_url", "fc://http://x.example/a");
        FragmentActivity activity = Robolectric.buildActivity(MainBrowserActivity.class, intent).setup().get();
        Pages.idle();
        assertEquals("http://x.example/a", shadowOf(Pages.fragment(activity).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void clearEditTextIconAndClear() {
        EditText input = input(dialog(Pages.startHome()));
        Pages.idle();
        input.setFocusable(false);
        assertNull(input.getCompoundDrawables()[2]);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        assertNotNull(input.getCompoundDrawables()[2]);
        input.setText("");
        assertNull(input.getCompoundDrawables()[2]);
        input.setText("a");
        input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("a", input.getText().toString());
        float x = input.getWidth() - input.getPaddingRight() - 1;
        input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", input.getText().toString());
    }
}
