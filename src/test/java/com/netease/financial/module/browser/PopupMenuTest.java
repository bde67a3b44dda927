package com.netease.financial.module.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.netease.financial.R;
import com.netease.financial.testing.Pages;
import com.qiyukf.unicorn.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
    private View openMenu(android.app.Activity activity) {
        activity.findViewById(R.id.btn_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void shareItemFollowsThePage() {
        com.netease.financial.module.browser.scan.ScanWebActivity activity = Pages.startScan("http://x.example/");
        assertEquals(View.GONE, openMenu(activity).findViewById(R.id.btn_pop_share).getVisibility());
        Pages.call(activity, "nfs.showShareMenu", "{\"type\":0}");
        assertEquals(View.VISIBLE, openMenu(activity).findViewById(R.id.btn_pop_share).getVisibility());
        WebView web = Pages.fragment(activity).getWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://x.example/b", null);
        assertEquals(View.GONE, openMenu(activity).findViewById(R.id.btn_pop_share).getVisibility());
    }

    @Test
    public void chatOpensTheChatScreen() {
        android.app.Activity activity = Pages.startScan("http://x.example/");
        openMenu(activity).findViewById(R.id.btn_chat).performClick();
        assertEquals(ChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainBrowserLoadsTheUrlWithoutTheMark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainBrowserActivity.class)
                .putExtra("browser_url", "fc://http://x.example/a");
        MainBrowserActivity activity = Robolectric.buildActivity(MainBrowserActivity.class, intent).setup().get();
        Pages.idle();
        assertEquals("http://x.example/a", shadowOf(Pages.fragment(activity).getWebView()).getLastLoadedUrl());
    }
}
