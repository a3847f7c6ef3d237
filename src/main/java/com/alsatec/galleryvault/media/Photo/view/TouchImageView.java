/*
 * Displays a picture through three matrices. fitMatrix fits and centres the drawable in the padded
 * view, zoomMatrix holds the user's pinch, double-tap and drag changes in view coordinates, and
 * drawMatrix is their product passed to setImageMatrix. Every change goes through applyMatrix,
 * which also shifts zoomMatrix so a picture smaller than the view stays centred and a larger one
 * leaves no gap at an edge. scale tracks the zoom between 1 and MAX_SCALE and decides whether
 * drags move the picture and whether the parent may take the touch.
 */
package com.alsatec.galleryvault.media.Photo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers or a double tap and moved while zoomed.
 * At scale 1 the picture fits the view, centred. A single tap is reported to the click listener.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Always equal to the zoom held in zoomMatrix; at 1 zoomMatrix is the identity.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // super is called because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector keep reporting taps, double taps and
                // scrolls for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The confirmed single tap waits out the double-tap timeout, so a double tap never
                // also triggers a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom above 1 goes back to fit, and fit zooms to 2x
                // around the tapped point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fit scale a drag moves nothing, and onTouchEvent then leaves the gesture free
                // for the parent.
                if (scale <= 1f) {
                    return false;
                }
                // GestureDetector reports distances as previous minus current position, so they
                // are negated to move the picture with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return scale;
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null) {
            // Called from ImageView's constructor, before this class's fields exist.
            return;
        }
        // A new picture always starts unzoomed and is refitted to the view.
        scale = 1f;
        zoomMatrix.reset();
        updateFitMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Zooming needs the matrix scale type; other types are ignored.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, which is zero before the first layout.
        updateFitMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A zoomed picture keeps the gesture from the pager around it.
        if (getParent() != null) {
            // Two-finger gestures are also held back from the parent, so a pinch that starts at
            // fit scale is not taken over by it.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f) {
            return false;
        }
        RectF bounds = getImageBounds();
        // Scrolling is reported only while the zoomed picture still extends past that edge, so a
        // swipe at the edge can go to the parent.
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The result is clamped and only the remaining ratio is applied: at scale 3 a factor of 2
        // targets 6, is clamped to 4, and applies 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        scale = target;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        // Back at 1 the matrix is cleared so leftover translations and rounding cannot leave the
        // picture off-centre.
        if (scale == 1f) {
            zoomMatrix.reset();
        }
        applyMatrix();
    }

    private void updateFitMatrix() {
        fitMatrix.reset();
        Drawable drawable = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or without a sized drawable, fitMatrix stays the identity until
        // onSizeChanged or a new drawable refits it.
        if (drawable != null && viewW > 0 && viewH > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            fitMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture from leaving gaps at the edges it covers. */
    private void applyMatrix() {
        drawMatrix.set(fitMatrix);
        // postConcat applies the zoom after the fit, so gesture focus points and drag distances
        // act in view coordinates.
        drawMatrix.postConcat(zoomMatrix);
        RectF bounds = mapBounds(drawMatrix);
        if (bounds != null) {
            float dx = edgeShift(bounds.left, bounds.right, getWidth());
            float dy = edgeShift(bounds.top, bounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The correction is written into zoomMatrix too, so the next gesture starts from
                // the corrected position.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift for one axis: a 400-wide picture at 100..500 in a 1080 view moves by 240
     * to be centred; a 2000-wide one at 50..2050 moves by -50 so its left edge meets the view.
     */
    private static float edgeShift(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF getImageBounds() {
        // Measures the matrix last built by applyMatrix; with no drawable it is an empty
        // rectangle.
        RectF bounds = mapBounds(drawMatrix);
        return bounds == null ? new RectF() : bounds;
    }

    private RectF mapBounds(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // mapRect gives the bounds of the drawable's intrinsic rectangle in view coordinates.
        matrix.mapRect(rect);
        return rect;
    }
}
