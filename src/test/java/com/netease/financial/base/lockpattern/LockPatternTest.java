/*
 * Robolectric tests that drive the lock-pattern screens, both when a web page asks for them
 * through the bridge and when they are started directly. Page-driven tests follow one path: the
 * page call makes the host start a screen for result, `next` builds that screen from the started
 * intent, `draw` feeds it gestures, and `answer` hands its result back so the host can reply to
 * the page. Patterns are kept in `LockPatternStore` by user id, and each test uses its own id (u2,
 * u3, u4) so stored patterns from one test do not change another.
 */
package com.netease.financial.base.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.netease.financial.R;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh scan host on
     * which page calls run.
     */
    private ScanWebActivity host = Pages.startScan("https://m.example.com/");

    /**
     * Cells are numbered 0 to 8 row by row on a 3x3 grid, and each touch lands in the centre of
     * its cell; cell 5 is column 2, row 1, so it goes to (2.5 * size, 1.5 * size). The loop runs
     * one step past the end: DOWN on the first cell, MOVE on the rest, then UP repeated on the
     * last cell through the clamped index. Cells {0, 4, 8, 5} give DOWN@0, MOVE@4, MOVE@8, MOVE@5,
     * UP@5. At least one cell is needed, and the width is used for both axes, so the view is taken
     * as square.
     */
    private static void draw(Activity screen, int... cells) {
        LockPatternView view = (LockPatternView) screen.findViewById(R.id.lock_pattern_view);
        float size = view.getWidth() / 3f;
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cell % 3 + .5f) * size, (cell / 3 + .5f) * size, 0));
        }
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_lock_message)).getText().toString();
    }

    /**
     * `setup()` runs create, start and resume, and the idle step then flushes work the screen
     * posted while starting.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Pages.idle();
        return screen;
    }

    /**
     * Takes the request the host started, so a second call with nothing pending would find no
     * intent. The screen is built from that same intent so it gets the extras the host put in.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * The screen's own intent is passed as the request so the host can match the result to the
     * request code it started with; idling then lets the host's reply reach the page.
     */
    private void answer(Activity screen) {
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Pages.idle();
    }

    @Test
    public void pageCreatesPatternOnce() throws Exception {
        Pages.call(host, "nfs.showLockPatternCreateScreen", "{\"userId\":\"u2\"}");
        Activity create = next(LockPatternCreateActivity.class);
        draw(create, 0, 4, 8, 5);
        draw(create, 0, 4, 8, 5);
        answer(create);
        assertEquals("success", Pages.answer(host).getString("result"));
        assertTrue(LockPatternStore.hasPattern("u2"));

        Pages.call(host, "nfs.showLockPatternCreateScreen", "{\"userId\":\"u2\"}");
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void pageResetsPattern() throws Exception {
        LockPatternStore.savePattern("u3", Arrays.asList(0, 1, 2, 5));
        Pages.call(host, "nfs.showLockPatternResetScreen", "{\"clientId\":\"c\",\"headPortraitUrl\":\"\",\"userId\":\"u3\"}");
        Activity validate = next(LockPatternValidateActivity.class);
        assertEquals("请绘制原手势密码", ((TextView) validate.findViewById(R.id.tv_lock_prompt)).getText().toString());
        draw(validate, 0, 1, 2, 5);
        answer(validate);
        Activity create = next(LockPatternCreateActivity.class);
        draw(create, 6, 7, 8, 5);
        draw(create, 6, 7, 8, 5);
        answer(create);
        assertEquals("success", Pages.answer(host).getString("result"));
        assertTrue(LockPatternStore.checkPattern("u3", Arrays.asList(6, 7, 8, 5)));
    }

    @Test
    public void patternRules() {
        Intent intent = new Intent(host, LockPatternCreateActivity.class).putExtra("userId", "u4");
        Activity create = open(LockPatternCreateActivity.class, intent);
        draw(create, 0, 1, 2);
        assertEquals("至少连接4个点，请重试", message(create));
        draw(create, 0, 1, 2, 5);
        draw(create, 0, 1, 2, 4);
        assertEquals("两次绘制不一致，请重新绘制", message(create));
        draw(create, 3, 4, 5, 8);
        draw(create, 3, 4, 5, 8);
        assertTrue(create.isFinishing());

        intent = new Intent(host, LockPatternValidateActivity.class).putExtra("userId", "u4");
        Activity validate = open(LockPatternValidateActivity.class, intent);
        draw(validate, 0, 1, 2, 5);
        assertEquals("密码错误，请重试", message(validate));
        assertFalse(validate.isFinishing());
        draw(validate, 3, 4, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
    }
}
