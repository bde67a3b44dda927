/*
 * Covers the scan web screen from start to close: it loads the URL from its intent, sets the scan
 * title with the right button and close shown, loads the URL of a new intent into the same web
 * view, and uses back for web history before finishing. The last step checks that recreating the
 * screen leaves it with a single fragment.
 */
package com.netease.financial.module.browser.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.financial.R;
import com.netease.financial.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScanWebActivityTest {
    @Test
    public void loadsUrlTakesNewIntentsGoesBackAndCloses() {
        ScanWebActivity activity = Pages.startScan("https://a.example/1");
        ScanWebFragment fragment = (ScanWebFragment) Pages.fragment(activity);
        ShadowWebView web = shadowOf(fragment.getWebView());
        assertEquals("https://a.example/1", web.getLastLoadedUrl());
        assertEquals("扫一扫", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_right).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nav_close).getVisibility());
        assertNotNull(activity.presenter);
        assertNotNull(fragment.presenter);

        // A new intent reuses the running screen and its web view instead of starting another.
        Intent next = new Intent().putExtra("browser_url", "https://a.example/2");
        activity.onNewIntent(next);
        assertEquals("https://a.example/2", web.getLastLoadedUrl());

        // With two history entries the first back goes back one page and keeps the screen open.
        // The second back finds no history left and finishes the screen.
        web.pushEntryToHistory("https://a.example/1");
        web.pushEntryToHistory("https://a.example/2");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        ScanWebActivity other = Pages.startScan("https://a.example/1");
        other.findViewById(R.id.tv_nav_close).performClick();
        assertTrue(other.isFinishing());
        // Recreating must reuse the restored fragment; adding a new one would give two.
        activity = Robolectric.buildActivity(ScanWebActivity.class, activity.getIntent()).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
