/*
 * Tests the JavaScript bridge that pages call through: replies are delivered on the main looper,
 * unknown methods get no reply, and page calls reach the host's title, option menu, badge, stored
 * protocols and pending routes. The last test follows the home toolbar and the page tracker across
 * the activity lifecycle, including the hidden-change event sent to the page.
 */
package com.netease.financial.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.netease.financial.R;
import com.netease.financial.base.analytics.PageTracker;
import com.netease.financial.base.route.PendingRoute;
import com.netease.financial.common.util.prefs.ProtocolPrefs;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.home.HomeActivity;
import com.netease.financial.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Test
    public void answersOnTheMainThreadAndIgnoresUnknownMethods() throws Exception {
        HomeActivity activity = Pages.startHome();
        // `postMessage` is called straight on the interface object. The reply is not there until
        // the looper is idled, which shows it is posted to the main thread rather than sent
        // inline.
        ProtocolPrefs.setProtocols("[\"p1\"]");
        ((JsBridge) shadowOf(Pages.fragment(activity).getWebView()).getJavascriptInterface(JsBridge.INTERFACE_NAME))
                .postMessage("{\"method\":\"nfs.getUserProtocols\",\"callbackId\":\"cb\"}");
        assertNull(Pages.answer(activity));
        Pages.idle();
        assertEquals("[\"p1\"]", Pages.answer(activity).getString("data"));
        // An unknown method sends nothing, so the previous reply is still the latest one.
        Pages.call(activity, "nfs.unknown", "{}");
        assertEquals("[\"p1\"]", Pages.answer(activity).getString("data"));
        Pages.call(activity, "nfs.cleanAppProtocols", "{}");
        assertTrue(Pages.answer(activity).getBoolean("success"));
        assertEquals("", ProtocolPrefs.getProtocols());
    }

    @Test
    public void pageAsksTheHostForTitleAndOptionMenu() {
        HomeActivity activity = Pages.startHome();
        Pages.call(activity, "nfs.setTitle", "{\"title\":\"账户\"}");
        assertEquals("账户", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        Pages.call(activity, "nfs.menu.hideOptionMenu", "{}");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_right).getVisibility());
        Pages.call(activity, "nfs.menu.showOptionMenu", "{}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_right).getVisibility());
    }

    @Test
    public void unreadCountRefreshesTheBadge() {
        ScanWebActivity scan = Pages.startScan("https://a.example/");
        BGABadgeTextView badge = (BGABadgeTextView) scan.findViewById(R.id.btn_right);
        Pages.call(scan, "nfs.account.setUnreadPrivateMessageCount", "{\"count\":3}");
        assertTrue(badge.isShowBadge());
        assertEquals("3", badge.getBadgeViewHelper().getBadgeText());
        Pages.call(scan, "nfs.account.setUnreadPrivateMessageCount", "{\"count\":0}");
        assertFalse(badge.isShowBadge());

        HomeActivity home = Pages.startHome();
        Pages.call(home, "nfs.account.setUnreadPrivateMessageCount", "{\"count\":3}");
        assertFalse(((BGABadgeTextView) home.findViewById(R.id.btn_right)).isShowBadge());
    }

    @Test
    public void contentLoadedRunsThePendingHomeRoute() {
        HomeActivity activity = Pages.startHome();
        assertTrue(PendingRoute.homeCreated);
        PendingRoute.url = "https://www.financial.example/route";
        PendingRoute.tabIndex = "5";
        Pages.call(activity, JsBridge.CONTENT_LOADED, "{}");
        ShadowWebView web = shadowOf(Pages.fragment(activity).getWebView());
        assertEquals("https://www.financial.example/route", web.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PendingRoute.url);
        assertNull(PendingRoute.tabIndex);

        PendingRoute.tabIndex = "0";
        Pages.call(activity, JsBridge.CONTENT_LOADED, "{}");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(0, tab.getIntExtra("tab_index", -1));
    }

    @Test
    public void homeToolbarGoesBackClosesAndTracksPages() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        Pages.idle();
        WebViewTabFragment fragment = Pages.fragment(activity);
        assertTrue(PageTracker.isStarted());
        assertEquals(fragment.getWebView().getUrl(), PageTracker.getCurrentUrl());
        ShadowWebView web = shadowOf(fragment.getWebView());
        web.pushEntryToHistory("https://www.financial.example/");
        web.pushEntryToHistory("https://www.financial.example/2");
        activity.findViewById(R.id.tv_nav_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        fragment.onHiddenChanged(true);
        Pages.idle();
        assertEquals("NfsJsBridgeEvent(\"nfs.event.hiddenChanged\", {\"hidden\":true})",
                web.getLastEvaluatedJavascript());

        activity.findViewById(R.id.tv_nav_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertFalse(PageTracker.isStarted());
    }
}
