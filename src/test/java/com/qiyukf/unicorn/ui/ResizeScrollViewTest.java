/*
 * Checks that ResizeScrollView reports the keyboard from height changes between layouts. A shrink
 * of more than ScreenMetrics.keyboardThreshold means shown, a growth of more than it means hidden,
 * and a change of exactly the threshold reports nothing.
 */
package com.qiyukf.unicorn.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.qiyukf.nim.uikit.common.util.screen.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizeScrollViewTest {
    @Test
    public void heightChangesBeyondThresholdReportKeyboard() {
        final List<String> events = new ArrayList<>();
        ResizeScrollView view = new ResizeScrollView(RuntimeEnvironment.getApplication());
        view.listener = new ResizeScrollView.OnKeyboardListener() {
            @Override
            public void onKeyboardShown() {
                events.add("shown");
            }

            @Override
            public void onKeyboardHidden() {
                events.add("hidden");
            }
        };
        layout(view, 1800);
        // The first layout only sets the starting height; whatever it reported is dropped.
        events.clear();
        // A drop of exactly the threshold is not enough to report anything.
        layout(view, 1800 - ScreenMetrics.keyboardThreshold);
        assertEquals(0, events.size());
        // The previous height is 1800 − threshold, so this drop is 800 − threshold; it counts as
        // shown only while the threshold is below 400. Growing back by threshold + 1 then reports
        // hidden.
        layout(view, 1000);
        layout(view, 1000 + ScreenMetrics.keyboardThreshold + 1);
        assertEquals("[shown, hidden]", events.toString());
    }

    private static void layout(View view, int height) {
        // Exact specs at width 500 fix the measured size, so each call sets the height directly.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, height);
    }
}
