/*
 * Records, in order, the cells a finger passes over and draws the result. Touch events feed hit(),
 * which marks a cell both in the ordered pattern list and in the selected grid. onDraw reads both
 * of them to enlarge joined dots and link them with lines. Every new press starts from a cleared
 * pattern, and the listener is told only on lift and only if at least one cell was joined.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. The finger joins cells; lifting it reports the pattern to the listener, and
 * getPatternString() gives the joined cells as "row-column" ids separated by "&".
 */
public class PatternView extends View {

    /** Called when the finger is lifted after joining at least one cell. */
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private static final int SIZE = 3;

    /**
     * Holds cells in the order they were joined, each as {row, column}. It is kept in step with
     * selected, which lets hit() skip a cell that was already joined.
     */
    private final List<int[]> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean tactileFeedback = true;
    /**
     * These hold the latest touch point and whether the finger is still down. onDraw uses them for
     * the loose line from the last joined cell to the finger.
     */
    private float touchX, touchY;
    private boolean drawing;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
        // The stroke is 6 dp in pixels; for example, a density of 3 gives an 18 px line.
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * Empties the list and the grid together so they stay in step, and ends the trailing line.
     * Touch handling also calls it on every press and on cancel.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int[] cell : pattern) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(cell[0]).append('-').append(cell[1]);
        }
        return sb.toString();
    }

    /**
     * The content area inside the padding is split into three. For example, a 300 px wide view
     * with 15 px padding on each side gives 90 px cells.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    /**
     * With the 90 px cells above and 15 px left padding, column 1 is centred at 15 + 1.5 * 90 =
     * 150 px.
     */
    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** Adds the cell under (x, y) when the point is within a third of a cell of its centre. */
    private void hit(float x, float y) {
        // With 90 px cells the radius is 30 px, and a point counts if it is within 30 px of a
        // centre on each axis. These squares never overlap, so a point adds at most one cell, and
        // points in the gaps add none.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // A joined cell is never added twice, so crossing back over it leaves the pattern
                // unchanged.
                if (!selected[row][column]
                        && Math.abs(x - centerX(column)) <= radius && Math.abs(y - centerY(row)) <= radius) {
                    selected[row][column] = true;
                    pattern.add(new int[]{row, column});
                    if (tactileFeedback) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so it does not consume the gesture.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // The batched historical points are tested first, in order, so a fast swipe still
                // joins a cell it crossed between two move events, and in the right order.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // The lift point is tested as well. drawing is then cleared so onDraw drops the
                // loose line, and a press that joined no cell does not reach the listener.
                hit(touchX, touchY);
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture wipes the pattern without telling the listener.
                clearPattern();
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot radius is a tenth of the smaller cell size, and it is doubled for joined cells.
        float dot = Math.min(cellWidth(), cellHeight()) / 10f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                canvas.drawCircle(centerX(column), centerY(row), selected[row][column] ? dot * 2 : dot, dotPaint);
            }
        }
        for (int i = 1; i < pattern.size(); i++) {
            int[] a = pattern.get(i - 1);
            int[] b = pattern.get(i);
            canvas.drawLine(centerX(a[1]), centerY(a[0]), centerX(b[1]), centerY(b[0]), linePaint);
        }
        // The loose segment is drawn only while the finger is down and after a first cell has been
        // joined.
        if (drawing && !pattern.isEmpty()) {
            int[] last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last[1]), centerY(last[0]), touchX, touchY, linePaint);
        }
    }
}
