/*
 * onTouchEvent collects cells as the finger passes over circles, using cellAt to map a point to an
 * index and skipping cells already taken. When the finger lifts, it hands a copy of the list to
 * the listener. Each new cell calls invalidate, and onDraw then paints taken cells with
 * selectedPaint and the rest as grey outlines.
 */
package com.netease.financial.base.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square 3x3 grid of circles; a touch path across them gives the cells' indices 0..8 in order.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    /**
     * Cells of the current drawing. The list is kept after the finger lifts, so the pattern stays
     * shown until the next touch down clears it.
     */
    private final List<Integer> pattern = new ArrayList<>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        circlePaint.setColor(Color.GRAY);
        selectedPaint.setColor(Color.rgb(0xC6, 0x2F, 0x2F));
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides take the smaller measured side, so the grid is square; cellSize therefore
        // needs only the width.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return getWidth() / 3f;
    }

    private float radius() {
        // The radius is a quarter of a cell, so each circle spans half its cell, and touches in
        // the gaps between circles add nothing.
        return cellSize() / 4f;
    }

    /** The cell whose circle holds the point, or -1. */
    private int cellAt(float x, float y) {
        float size = cellSize();
        // Example: a width of 300 gives 100px cells; the point (150, 250) is column 1, row 2, at
        // the circle's centre, so it maps to cell 7.
        int col = (int) (x / size);
        int row = (int) (y / size);
        // Negative coordinates are tested directly, because a cast truncates toward zero: (int)
        // -0.5 is 0, which would pass the column check.
        if (x < 0 || y < 0 || col > 2 || row > 2) {
            return -1;
        }
        float dx = x - (col + 0.5f) * size;
        float dy = y - (row + 0.5f) * size;
        // Distances are compared squared, which avoids a square root. The index is row-major, from
        // 0 at the top left to 8 at the bottom right.
        return dx * dx + dy * dy <= radius() * radius() ? row * 3 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCell(event.getX(), event.getY());
                if (!pattern.isEmpty() && listener != null) {
                    // A copy is passed, so the listener's list survives the next touch down
                    // clearing this one. A lift that touched no circle reports nothing.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, go to View; the cells gathered so far stay
                // in the list and are not reported.
                return super.onTouchEvent(event);
        }
    }

    private void addCell(float x, float y) {
        int cell = cellAt(x, y);
        if (cell >= 0 && !pattern.contains(cell)) {
            pattern.add(cell);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        for (int i = 0; i < 9; i++) {
            float cx = (i % 3 + 0.5f) * size;
            float cy = (i / 3 + 0.5f) * size;
            canvas.drawCircle(cx, cy, radius(), pattern.contains(i) ? selectedPaint : circlePaint);
        }
    }
}
