/*
 * Checks what one HomeActivity gets from its toolbar base class. The screen is registered with
 * ScreenSecurityManager by class name, and the back and title texts take their colours and title.
 * The back arrow is the nav_back drawable, and PushAgent tracks the activity only while it is
 * resumed.
 */
package com.netease.financial.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.netease.financial.R;
import com.netease.financial.base.push.PushAgent;
import com.netease.financial.base.security.ScreenSecurityManager;
import com.netease.financial.module.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ToolbarBaseActivityTest {
    @Test
    public void registersScreenAppliesThemeAndReportsResumePause() {
        // setup runs create, start and resume, so the activity already counts as resumed when
        // PushAgent is checked below.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        assertTrue(ScreenSecurityManager.isRegistered(HomeActivity.class.getName()));

        TextView back = (TextView) activity.findViewById(R.id.tv_nav_back);
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        assertEquals(activity.getResources().getColor(R.color.toolbar_text), back.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.toolbar_title), title.getCurrentTextColor());
        assertEquals("金融", title.getText().toString());
        // Index 0 of the compound drawables is the one to the left of the text.
        BitmapDrawable icon = (BitmapDrawable) back.getCompoundDrawables()[0];
        assertNotNull(icon);
        // Proves the drawable was loaded from R.drawable.nav_back, not just that some bitmap is
        // there.
        assertEquals(R.drawable.nav_back, shadowOf(icon).getCreatedFromResId());

        assertEquals(activity, PushAgent.getResumedActivity());
        // Pausing must clear the tracked activity.
        controller.pause();
        assertNull(PushAgent.getResumedActivity());
    }
}
