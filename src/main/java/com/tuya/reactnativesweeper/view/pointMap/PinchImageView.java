/*
 * Lets the user zoom with a pinch and pan with a drag by changing a single image matrix that is
 * set on the view after every change. Pinch scales around the fingers' focus and keeps the scale
 * between 1 and maxScale. After each gesture step, apply maps the focus bounds through the matrix
 * and shifts the image just enough to keep the view's centre inside them. scaleTo jumps straight
 * to a zoom centred on one image point and skips that clamp.
 */
package com.tuya.reactnativesweeper.view.pointMap;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms by pinch (between 1 and the max scale) and pans by drag. Gestures keep the view's centre
 * inside the focus bounds, the part of the image that holds the map.
 */
public class PinchImageView extends AppCompatImageView {
    /**
     * The only source of truth for zoom and pan; getScale reads it back, so it must stay free of
     * rotation and skew for MSCALE_X to be the zoom.
     */
    private final Matrix imageMatrix = new Matrix();
    private float maxScale = 4f;
    /**
     * Null until setFocusBounds runs, and while it is null gestures are not clamped at all.
     */
    private RectF focusBounds;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Built before any touch can arrive, and touches always pass through this detector first
        // so it can tell when a pinch begins.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the wanted absolute scale and not the step: at scale 3 with a factor of 2
                // and a max of 4, the target is 4 and the step applied is 4/3.
                float target = Math.max(1f, Math.min(maxScale, scale * detector.getScaleFactor()));
                // Scaling about the focus point keeps the image point under the fingers in place.
                imageMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                apply(true);
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                apply(true);
                return true;
            }
        });
    }

    /**
     * Always returns true so the view goes on receiving the moves and the release that follow a
     * down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The drag detector is skipped while a pinch is in progress, so two fingers do not also
        // pan the image.
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Applies from the next gesture or scaleTo and does not rescale the current matrix; a value
     * below 1 leaves the zoom pinned at 1.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * The part of the image, in image pixels, that gestures may not move the view's centre out of.
     */
    public void setFocusBounds(float left, float right, float top, float bottom) {
        // The arguments come in left, right, top, bottom order, unlike the left, top, right,
        // bottom order of RectF, so callers must follow this signature.
        focusBounds = new RectF(left, top, right, bottom);
    }

    /**
     * Zooms to scale (capped by the max scale) with the image point (x, y) at the view's centre.
     */
    public void scaleTo(float scale, float x, float y) {
        // setScale drops any earlier translation; the following translate then puts image point
        // (x, y) at the centre: a 400 by 400 view at scale 2 with point (50, 30) gets an offset of
        // (100, 140), and 2*50+100 = 200.
        float target = Math.max(1f, Math.min(maxScale, scale));
        imageMatrix.setScale(target, target);
        // Uses the current view size, so before layout, when the size is 0, the point lands at the
        // top-left corner and not the centre.
        imageMatrix.postTranslate(getWidth() / 2f - x * target, getHeight() / 2f - y * target);
        // false skips the focus clamp, so an explicit target is shown even when it lies outside
        // the focus bounds.
        apply(false);
    }

    public float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps the bounds into view coordinates and moves by the centre's distance from the nearest
     * edge: with the mapped left at 250 and the centre at 200, dx is -50, which brings that edge
     * under the centre; inside the bounds dx is 0.
     */
    private void apply(boolean keepFocus) {
        if (keepFocus && focusBounds != null) {
            RectF bounds = new RectF();
            imageMatrix.mapRect(bounds, focusBounds);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float dx = cx < bounds.left ? cx - bounds.left : cx > bounds.right ? cx - bounds.right : 0;
            float dy = cy < bounds.top ? cy - bounds.top : cy > bounds.bottom ? cy - bounds.bottom : 0;
            imageMatrix.postTranslate(dx, dy);
        }
        // Must run after every change to the matrix, because edits made on imageMatrix alone do
        // not reach the drawn image.
        setImageMatrix(imageMatrix);
    }
}
