/*
 * Tests the share paths on the home screen: the toolbar share button answering a page's
 * `onMenuShare` callback, the share panel filled with page data, the popup-menu share item, and a
 * screenshot share of the web view. `press` clicks a button in the latest dialog and unwraps the
 * system chooser to reach the send intent, so each test checks both that intent and the result the
 * page gets back.
 */
package com.netease.financial.base.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.financial.R;
import com.netease.financial.base.share.dialog.*;
import com.netease.financial.module.home.HomeActivity;
import com.netease.financial.testing.Pages;

import java.io.File;
import java.lang.reflect.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    HomeActivity home = Pages.startHome();
    /**
     * This is the URL of the page the home screen loaded; shares with no link or title fall back
     * to it.
     */
    String url = Pages.fragment(home).getWebView().getUrl();

    /**
     * Returns null when the click starts nothing, as with cancel. Reading the started activity
     * uses it up, so each share needs its own press.
     */
    Intent press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Pages.idle();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * `showShareMenu` only sets up the menu. The popup is opened from the right toolbar button and
     * its share item clicked, so later dialogs come from that click.
     */
    void popupShare(String menu) {
        Pages.call(home, "nfs.showShareMenu", menu);
        home.findViewById(R.id.btn_right).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pop_share).performClick();
        Pages.idle();
    }

    @Test
    public void menuShareCallbackAnsweredByToolbarShare() throws Exception {
        Pages.call(home, "nfs.menu.onMenuShare", "{\"title\":\"T\"}");
        home.findViewById(R.id.btn_share).performClick();
        assertNull(press(R.id.share_cancel));
        assertEquals("cancel", Pages.answer(home).getString("result"));
        home.findViewById(R.id.btn_share).performClick();
        Intent send = press(R.id.share_confirm);
        assertEquals("text/plain", send.getType());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("success", Pages.answer(home).getString("result"));
    }

    @Test
    public void sharePanelSharesThePageData() throws Exception {
        // Chat text and share link are joined with a newline into EXTRA_TEXT, and the title
        // becomes the subject.
        Pages.call(home, "nfs.app.sharepanel.withData",
                "{\"title\":\"T\",\"chat\":\"C\",\"imgSrc\":\"\",\"shareLink\":\"L\"}");
        Intent send = press(R.id.share_confirm);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C\nL", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("success", Pages.answer(home).getString("result"));
    }

    @Test
    public void popupShareOfType0OpensShareDialog() {
        popupShare("{\"type\":0,\"title\":\"T\",\"chat\":\"C\",\"imgSrc\":\"\",\"shareLink\":\"L\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertEquals("C\nL", press(R.id.share_confirm).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void popupShareOfOtherTypeSharesScreenshot() throws Exception {
        // The web view's provider is swapped for a proxy that reports a content height of 30 and a
        // scale of 1 and passes every other call to the real provider. The screenshot height is
        // therefore 30 * 1 = 30 pixels, which is checked at the end.
        final WebView web = Pages.fragment(home).getWebView();
        final Object real = ReflectionHelpers.getField(web, "mProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(),
                real.getClass().getInterfaces(), new InvocationHandler() {
                    @Override
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        String n = m.getName();
                        return n.equals("getContentHeight") ? 30 : n.equals("getScale") ? 1f : m.invoke(real, a);
                    }
                }));
        // Registers a page callback first so the screenshot share has a caller to answer "success"
        // to.
        Pages.call(home, "nfs.menu.onMenuShare", "{}");
        popupShare("{\"type\":1}");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog stays up until the page reports `screenshotReady`. Before that the
        // right edge is set to 20, giving the view a nonzero width for the bitmap.
        assertTrue(loading instanceof ShareLoadingDialog && loading.isShowing());
        ReflectionHelpers.setField(web, "mRight", 20);
        Pages.call(home, "nfs.app.screenshotReady", "{}");
        assertFalse(loading.isShowing());
        Intent send = press(R.id.share_confirm);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.netease.financial.fileprovider", uri.getAuthority());
        File file = new File(home.getCacheDir(), uri.getLastPathSegment());
        assertEquals(30, BitmapFactory.decodeFile(file.getPath()).getHeight());
        assertEquals("success", Pages.answer(home).getString("result"));
    }

    @Test
    public void shareDataRules() throws Exception {
        // With no chat, EXTRA_TEXT is the link alone. With empty data, the subject falls back to
        // the page URL.
        Pages.call(home, "nfs.app.sharepanel.withData", "{\"title\":\"T\",\"shareLink\":\"L\"}");
        Intent send = press(R.id.share_confirm);
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("L", send.getStringExtra(Intent.EXTRA_TEXT));
        Pages.call(home, "nfs.app.sharepanel.withData", "{}");
        assertEquals(url, press(R.id.share_confirm).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
