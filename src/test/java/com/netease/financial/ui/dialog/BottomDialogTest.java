/*
 * Shows a BottomDialog over a bare activity and checks three things: its window is pinned to the
 * bottom, it spans the screen width, and a touch outside cancels it.
 */
package com.netease.financial.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {
    @Test
    public void sitsAtBottomFullWidthAndCancelsOutside() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BottomDialog dialog = new BottomDialog(a);
        View content = new View(a);
        dialog.setContentView(content);
        dialog.show();
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        // Full width is checked through the content view: its minimum width must equal the
        // display's width in pixels once the dialog is shown.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, content.getMinimumWidth());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
    }
}
