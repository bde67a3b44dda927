/*
 * Detects the soft keyboard opening or closing by comparing this scroll view's last laid-out
 * height with the height offered in each measure pass, and reports each change to an optional
 * listener. It also takes every touch event without passing it to ScrollView's own touch handling.
 */
package com.qiyukf.unicorn.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.qiyukf.nim.uikit.common.util.screen.ScreenMetrics;

public class ResizeScrollView extends ScrollView {

    public OnKeyboardListener listener;
    private int keyboardHeight;

    public ResizeScrollView(Context context) {
        super(context);
    }

    public ResizeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnKeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyKeyboardState(boolean shown) {
        if (listener != null) {
            if (shown) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    @TargetApi(21)
    public ResizeScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // A height drop beyond the threshold means the soft keyboard opened; a rise beyond it means it closed.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // This is the height from the previous layout, 0 before the first one, so the first
        // measure reports a hide whenever the offered height exceeds the threshold.
        int height = getHeight();
        if (height > ScreenMetrics.keyboardThreshold + heightSize) {
            // With a threshold of 200, a view 1800 tall offered 1000 gives 800.
            this.keyboardHeight = height - heightSize;
            notifyKeyboardState(true);
        } else if (height + ScreenMetrics.keyboardThreshold < heightSize) {
            notifyKeyboardState(false);
        }
        // Callbacks run before measuring, inside the measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true without calling super.
        return true;
    }
}
