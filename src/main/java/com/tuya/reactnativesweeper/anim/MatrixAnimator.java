/*
 * Blends each of the nine values of a 3x3 Matrix linearly between a start and an end matrix,
 * driven by a ValueAnimator that runs from 0 to 1. The animator listens to its own updates, writes
 * each blend into one shared Matrix and hands it to the listener, then signals the end when the
 * animated value equals 1.
 */
package com.tuya.reactnativesweeper.anim;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Animates a matrix from a start value to an end value.
 */
public class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private MatrixAnimationListener listener;
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float[] currentValues = new float[9];
    /**
     * One instance is reused for every frame, so a listener that keeps a frame's value must copy
     * it.
     */
    Matrix matrix = new Matrix();

    public MatrixAnimator(Matrix startValue, Matrix endValue) {
        this(startValue, endValue, 200);
    }

    public MatrixAnimator(Matrix startValue, Matrix endValue, long duration) {
        super();
        setFloatValues(0, 1);
        setDuration(duration);
        addUpdateListener(this);
        // The values are read once here, so later changes to the passed matrices do not change the
        // animation.
        startValue.getValues(startValues);
        endValue.getValues(endValues);
    }

    public void setListener(MatrixAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        for (int i = 0; i < 9; i++) {
            // For example, start 1, end 3 and value 0.25 give 1 + 2 * 0.25 = 1.5.
            currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * value;
        }

        if (listener != null) {
            matrix.setValues(currentValues);
            listener.onAnimationUpdate(matrix);
        }

        if (value == 1 && listener != null) {
            listener.onAnimationEnd();
        }
    }

    public interface MatrixAnimationListener {

        void onAnimationUpdate(Matrix matrix);
        void onAnimationEnd();
    }

    public interface AnimationListener extends MatrixAnimationListener {
    }
}
