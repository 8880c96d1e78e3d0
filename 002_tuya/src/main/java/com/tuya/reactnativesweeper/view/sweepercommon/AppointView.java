/*
 * Draws one icon so that its bottom centre sits on a map point, and keeps it there as the map is
 * panned and zoomed. showAt takes the icon from MapStateManager and places it, either at once or
 * by dropping it from the top edge with a MatrixAnimator. postTranslate and postScale, reached
 * through Transformable, apply the same gesture deltas to two matrices. drawMatrix positions the
 * drawing in onDraw, while originMatrix only collects the gestures since the last showAt or hide,
 * so getCurrentPoint can report where the anchor now sits. Nothing is drawn until showAt finds an
 * icon, and hide clears both matrices and the anchor.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.manager.MapStateManager;

public class AppointView extends AppCompatImageView implements Transformable {

    private int width;
    private int height;
    private float scale = 1;
    private boolean visible;
    /**
     * Map point the icon marks, in the coordinates given to showAt; it is null before showAt and
     * after hide, and then getCurrentPoint returns null.
     */
    private PointF anchorPoint;
    private Bitmap bitmap;
    private Matrix drawMatrix;//实时绘制的matrix
    private Matrix originMatrix;//记录原始位置的matrix

    public AppointView(Context context) {
        this(context, null);
    }

    public AppointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawMatrix = new Matrix();
        originMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!visible){
            return;
        }
        // Maps the origin through drawMatrix to get the anchor's screen position, then places the
        // bitmap so its bottom edge centre sits on it; e.g. a 40x60 icon with the anchor at
        // (100,200) gets its top-left at (80,140). width / 2 is integer division.
        float[] values = new float[2];
        values[0] = 0;
        values[1] = 0;
        drawMatrix.mapPoints(values);
        float centerX = values[0];
        float centerY = values[1];
        float left = centerX - width / 2;
        float top = centerY - height;
        canvas.drawBitmap(bitmap, left, top, null);
    }

    public void showAt(float centerX, float centerY, boolean animate, float scale) {
        // Without an icon the method returns early, and the view keeps its previous bitmap,
        // position and visibility.
        Bitmap icon = MapStateManager.getInstance().getIcon();
        if(icon == null){
            return;
        }
        bitmap = icon;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Set back to identity, so getCurrentPoint returns exactly (centerX, centerY) until later
        // gestures move it.
        originMatrix.reset();
        anchorPoint = new PointF();
        // Stored as the zoom already applied, so the next postScale scales only by its ratio to
        // this value.
        this.scale = scale;
        anchorPoint.x = centerX;
        anchorPoint.y = centerY;
        visible = true;
        if(animate){
            // Both matrices share the x offset, so the icon falls straight down from y = 0 to the
            // anchor; each frame is copied into drawMatrix and redrawn.
            Matrix fromMatrix = new Matrix();
            fromMatrix.setTranslate(anchorPoint.x,0);
            Matrix toMatrix = new Matrix();
            toMatrix.setTranslate(anchorPoint.x,anchorPoint.y);
            MatrixAnimator animator = new MatrixAnimator(fromMatrix,toMatrix);
            animator.setListener(new MatrixAnimator.MatrixAnimationListener() {
                @Override
                public void onAnimationUpdate(Matrix matrix) {
                    drawMatrix.set(matrix);
                    invalidate();
                }

                @Override
                public void onAnimationEnd() {

                }
            });
            animator.start();
        }else {
            drawMatrix.setTranslate(anchorPoint.x, anchorPoint.y);
            invalidate();
        }

    }
    /**
     * Animate zoom to special position
     *
     * @param matrix target matrix
     */
    public void animateTo(Matrix matrix) {
        // The target is the current drawMatrix followed by the given matrix, so the argument is
        // applied on top of the present placement. originMatrix is left alone, so getCurrentPoint
        // does not follow this animation.
        Matrix toMatrix = new Matrix();
        toMatrix.set(drawMatrix);
        toMatrix.postConcat(matrix);
        MatrixAnimator animator = new MatrixAnimator(drawMatrix, toMatrix);
        animator.setListener(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                drawMatrix.set(matrix);
                invalidate();
            }

            @Override
            public void onAnimationEnd() {
                // Reset so that the next postScale treats its argument as a ratio against 1.
                scale = 1;
            }
        });
        animator.start();
    }

    @Override
    public void postTranslate(float dx, float dy) {
        drawMatrix.postTranslate(dx,dy);
        // Both matrices get the same shift so getCurrentPoint follows pans.
        originMatrix.postTranslate(dx,dy);
        invalidate();
    }

    @Override
    public void postScale(float scale, PointF pivot) {
        // The argument is an absolute zoom, and dividing it by the last stored one gives the step;
        // e.g. going from 2 to 3 scales the matrices by 1.5 around the pivot. this.scale must not
        // be zero.
        drawMatrix.postScale(scale / this.scale, scale / this.scale, pivot.x, pivot.y);
        originMatrix.postScale(scale/this.scale,scale/this.scale,pivot.x,pivot.y);
        this.scale = scale;
        invalidate();
    }

    /**
     * Hide icon
     */
    public void hide(){
        visible = false;
        drawMatrix.reset();
        originMatrix.reset();

        anchorPoint = null;
        invalidate();
    }

    public PointF getCurrentPoint() {
        if(anchorPoint == null){
            return null;
        }
        float[] values = new float[2];
        values[0] = anchorPoint.x;
        values[1] = anchorPoint.y;
        originMatrix.mapPoints(values);
        return new PointF(values[0],values[1]);
    }


}
