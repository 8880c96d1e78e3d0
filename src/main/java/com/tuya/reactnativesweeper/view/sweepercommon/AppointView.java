/*
 * Draws a single marker icon at a chosen map point and keeps it aligned while the map is panned,
 * zoomed or reset. addPoint stores the point, resets outerMatrix and then either animates
 * allMatrix from the top edge down to the point or jumps straight there. The MatrixView pan and
 * zoom calls post the same change to both matrices, and getCurrentPoint maps the stored point
 * through outerMatrix to report where the marker now sits. Nothing is drawn until addPoint
 * succeeds, and remove hides the marker again.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;

/**
 * 指定清扫 View.
 */
public class AppointView extends AppCompatImageView implements MatrixView {

    private static final String TAG = AppointView.class.getSimpleName();

    private Bitmap bitmap;

    /**
     * Icon size in pixels, read from the bitmap in addPoint and used in onDraw to anchor the icon.
     */
    private int width;

    private int height;

    /**
     * 缩放比
     */
    private float preScale = 1f;

    /**
     * 指定扫位置
     */
    private PointF mAppointPoint;

    /**
     * allMatrix places the icon on screen, including the drop animation. outerMatrix holds only
     * pan and zoom since addPoint, so getCurrentPoint can map mAppointPoint.
     */
    private Matrix allMatrix;

    /**
     * 外部变化的矩阵.
     */
    private Matrix outerMatrix;

    /**
     * Set by addPoint and cleared by remove. onDraw draws only while it is true, so it never draws
     * before a bitmap has been set.
     */
    private boolean isEdit;

    public AppointView(Context context) {
        this(context, null);
    }

    public AppointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allMatrix = new Matrix();
        outerMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isEdit) {
            return;
        }
        // The icon's anchor is wherever allMatrix sends the origin. The icon is centred
        // horizontally on that anchor with its bottom edge on it, so a 40x60 icon anchored at
        // (100,200) is drawn from (80,140).
        float[] floats = new float[]{0, 0};
        allMatrix.mapPoints(floats);
        float left = floats[0] - width / 2;
        float top = floats[1] - height;
        canvas.drawBitmap(bitmap, left, top, null);
    }

    public void addPoint(float x, float y, boolean needAnimator, float preScale) {
        // Without an icon from the state manager the call does nothing, and any previous marker
        // stays as it was.
        Bitmap icon = SweeperMapStateManager.getInstance().getAppointIcon();
        if (null == icon) {
            return;
        }
        bitmap = icon;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // outerMatrix restarts from identity, so getCurrentPoint counts only the pans, zooms and
        // resets made after this point was set.
        outerMatrix.reset();
        mAppointPoint = new PointF();
        // preScale is taken from the caller so that the next postScale applies only the change
        // from the current zoom.
        this.preScale = preScale;
        mAppointPoint.x = x;
        mAppointPoint.y = y;
        isEdit = true;
        if (needAnimator) {
            Matrix startMx = new Matrix();
            // The animation drops the icon from the top edge (y 0) straight down to its point,
            // keeping the same x.
            startMx.setTranslate(mAppointPoint.x, 0);

            Matrix endMx = new Matrix();
            endMx.setTranslate(mAppointPoint.x, mAppointPoint.y);

            MatrixAnimator animator = new MatrixAnimator(startMx, endMx);
            animator.setListener(new MatrixAnimator.AnimationListener() {
                @Override
                public void onAnimationUpdate(Matrix matrix) {
                    allMatrix.set(matrix);
                    invalidate();
                }

                @Override
                public void onAnimationEnd() {
                }
            });
            animator.start();
        } else {
            allMatrix.setTranslate(mAppointPoint.x, mAppointPoint.y);
            invalidate();
        }
    }

    /**
     * Animates the marker to its position under the extra matrix. outerMatrix takes the change at
     * once, so getCurrentPoint already reports the final point while the animation runs. preScale
     * returns to 1 only when the animation ends.
     */
    public void reset(Matrix matrix) {
        Matrix endMatrix = new Matrix();
        endMatrix.set(allMatrix);
        endMatrix.postConcat(matrix);
        outerMatrix.postConcat(matrix);
        MatrixAnimator matrixAnimator = new MatrixAnimator(allMatrix, endMatrix);
        matrixAnimator.setListener(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                allMatrix.set(matrix);
                invalidate();
            }

            @Override
            public void onAnimationEnd() {
                preScale = 1f;
            }
        });
        matrixAnimator.start();
    }

    @Override
    public void postTranslate(float x, float y) {
        allMatrix.postTranslate(x, y);
        outerMatrix.postTranslate(x, y);
        invalidate();
    }

    @Override
    public void postScale(float fx, PointF pointF) {
        // fx is the overall zoom, so dividing by preScale applies only the change since the last
        // call. Example: with preScale 1.5 and fx 2, a scale of about 1.33 is posted about pointF,
        // and preScale becomes 2.
        allMatrix.postScale(fx / preScale, fx / preScale, pointF.x, pointF.y);
        outerMatrix.postScale(fx / preScale, fx / preScale, pointF.x, pointF.y);
        preScale = fx;
        invalidate();
    }

    public void remove() {
        isEdit = false;
        allMatrix.reset();
        outerMatrix.reset();
        mAppointPoint = null;
        invalidate();
    }

    /**
     * Returns null before any point is set and after remove. Otherwise it returns the point as
     * moved by the pans, zooms and resets since addPoint, without the drop animation.
     */
    public PointF getCurrentPoint() {
        if (null == mAppointPoint) {
            return null;
        }
        float[] floats = new float[]{mAppointPoint.x, mAppointPoint.y};
        outerMatrix.mapPoints(floats);
        return new PointF(floats[0], floats[1]);
    }
}
