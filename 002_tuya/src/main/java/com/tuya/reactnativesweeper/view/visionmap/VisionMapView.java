/*
 * Shows a map as a stack of layers drawn in a fixed order, each with the same transformMatrix,
 * which maps radius-scaled map units to view pixels. updateTransform rebuilds that matrix as
 * animationMatrix followed by outMatrix. Pan and pinch gestures add to outMatrix, animateTransform
 * drives animationMatrix, and animateOutMatrix eases outMatrix back to identity. Gestures are
 * ignored until setRadius gives a non-zero value. Each setter hands data to one layer, and most
 * request a redraw; toViewPoint and toMapPoint convert between map units and view pixels.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.reactnativesweeper.view.sweepercommon.Transformable;
import com.tuya.reactnativesweeper.view.visionmap.layer.GlobalLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.HistoryLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.InitPointLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.Layer;
import com.tuya.reactnativesweeper.view.visionmap.layer.MarkerLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.PathLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.PointIconLayer;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

public class VisionMapView extends AppCompatImageView implements Transformable {


    private GlobalLayer mapLayer;
    private PathLayer pathLayer;
    private HistoryLayer historyLayer;
    private MarkerLayer currentIconLayer;
    private InitPointLayer pileLayer;//充电桩
    private PointIconLayer initPointLayer;//初始点
    /**
     * Twice the value passed to setRadius; it multiplies map units into pixels before
     * transformMatrix is applied, and zero means not ready.
     */
    private float radius;


    private List<Layer> layers;

    /**
     * Final matrix used for drawing and point conversion; it is only recomputed by
     * updateTransform, never edited directly.
     */
    private Matrix transformMatrix;;
    /**
     * Driven by animateTransform; applied before outMatrix.
     */
    private Matrix animationMatrix;

    /**
     * Accumulates pan and pinch gestures; animateOutMatrix eases it back to identity.
     */
    private Matrix outMatrix;

    /**
     * Running total of the current pinch already applied to outMatrix.
     */
    private float preScale = 1;

    private MapInitListener mapInitListener;

    public VisionMapView(Context context) {
        this(context, null);
    }

    public VisionMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisionMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayers();

    }

    private void initLayers() {

        historyLayer = new HistoryLayer();
        mapLayer = new GlobalLayer(new GlobalLayer.MapInitListener() {
            @Override
            public void onMapInit() {

                if (mapInitListener != null) {
                    mapInitListener.onMapInit();
                }
            }
        });
        pathLayer = new PathLayer();
        currentIconLayer = new MarkerLayer();
        pileLayer = new InitPointLayer();
        initPointLayer = new PointIconLayer();
        transformMatrix = new Matrix();
        outMatrix = new Matrix();
        animationMatrix=new Matrix();

        // List order is draw order: the history path lowest, then map, path, initPointLayer, the
        // current marker, and pileLayer on top.
        layers = new ArrayList<>();
        layers.add(historyLayer);
        layers.add(mapLayer);
        layers.add(pathLayer);
        layers.add(initPointLayer);
        layers.add(currentIconLayer);
        layers.add(pileLayer);


    }


    private void updateTransform() {
        // set followed by postConcat maps a point by animationMatrix first and then by outMatrix.
        // Example: an animation scale of 2 and an outMatrix translate of 10 send x=5 to 20.
        this.transformMatrix.set(animationMatrix);
        this.transformMatrix.postConcat(outMatrix);
    }
    private void invalidateView() {

        postInvalidate();

    }

    public void setMapInitListener(MapInitListener listener) {
        this.mapInitListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Every layer gets release() each time the view is detached.
        releaseLayers();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Squares the view by its larger measured side, so 400 by 300 becomes 400 by 400.
        if ((width - height) > 0) {
            height = width;
        } else {
            width = height;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Layer layer : layers) {


            layer.draw(canvas, transformMatrix);

        }


    }


    /**
     * The layers are scaled by twice the given radius.
     */
    public void setRadius(float radius) {


        // Example: 5 is stored as 10, and each layer gets 10 as its scale.
        this.radius = radius * 2;

        for (Layer layer : layers) {


            layer.setScale(this.radius);
        }

        invalidateView();

        // Logs the value passed in, not the doubled one.
        L.d("VisionMapView", "setRadius is called radius=" + radius + " init=" + hasRadius());

    }

    /**
     * 设置地图数据
     */
    public void setGlobalData(List<MapPoint> list) {

        mapLayer.setGlobalData(list);

        invalidateView();

    }

    public void setHistoryPath(Path path) {


        historyLayer.setPath(path);
        invalidateView();
    }

    public void setHistoryColor(String color) {

        // No redraw is requested here; the new color appears at the next draw.
        historyLayer.setColor(color);
    }

    public void setHistoryWidth(float width) {

        historyLayer.setStrokeWidth(width);
        invalidateView();
    }

    public void setPathList(List<MapPoint> pathList) {
        pathLayer.setPathList(pathList);

        // The last point of the path becomes the current-position marker; a null or empty list
        // clears the marker.
        if (pathList != null && pathList.size() > 0) {

            MapPoint point = pathList.get(pathList.size() - 1);
            currentIconLayer.setPoint(point);

        } else {

            currentIconLayer.setPoint(null);

        }
        invalidateView();

    }

    public void setCurrentIcon(Bitmap icon) {
        currentIconLayer.setIcon(icon);


        invalidateView();

    }

    public void setPileIcon(Bitmap bitmap) {

        pileLayer.setIcon(bitmap);


        invalidateView();

    }

    public void setPilePosition(PointF position) {

        pileLayer.setPoint(position);

        invalidateView();

    }
    public void setInitPointPosition(PointF position) {

        initPointLayer.setPoint(position);

        invalidateView();

    }

    public void setInitPointIcon(Bitmap pointBitmap) {

        initPointLayer.setIcon(pointBitmap);

        invalidateView();
    }

    public void setPathWidth(float width) {
        pathLayer.setStrokeWidth(width);
        invalidateView();
    }

    @Override
    public void postTranslate(float dx, float dy) {

        // Gestures made before setRadius are dropped, so outMatrix stays unchanged until the map
        // has a scale.
        if (!hasRadius()) {
            return;
        }

        outMatrix.postTranslate(dx, dy);

        updateTransform();

        invalidateView();


    }


    @Override
    public void postScale(float scale, PointF focus) {


        if (!hasRadius()) {
            return;
        }


        // scale is the pinch's running total, and dividing by preScale gives the step. Example:
        // totals of 1.5 and then 3.0 apply 1.5 and then 2.0, for 3.0 overall.
        outMatrix.postScale(scale / preScale, scale / preScale, focus.x, focus.y);


        preScale = scale;

        updateTransform();
        invalidateView();
    }

    /**
     * Animates animationMatrix from identity to targetMatrix while outMatrix is left alone; the
     * listener is optional and is told only about the end.
     */
    public void animateTransform(final Matrix targetMatrix, final MatrixAnimator.MatrixAnimationListener listener) {

        final Matrix from = new Matrix();

        MatrixAnimator animator = new MatrixAnimator(from, targetMatrix);
        animator.setListener(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {

                animationMatrix.set(matrix);

                updateTransform();

                invalidateView();

            }

            @Override
            public void onAnimationEnd() {


                // Sets the exact target at the end, so the final transform does not depend on the
                // last interpolated frame.
                animationMatrix.set(targetMatrix);
                updateTransform();
                invalidateView();

                if (listener != null) {
                    listener.onAnimationEnd();
                }

            }
        });

        animator.start();

    }

    /**
     * Eases outMatrix from its current value back to identity, then resets preScale for the next
     * pinch. listener is called without a null check, so it must be given.
     */
    public void animateOutMatrix(final MatrixAnimator.MatrixAnimationListener listener) {

        final Matrix from = this.outMatrix;
        final Matrix to = new Matrix();

        MatrixAnimator animator = new MatrixAnimator(from, to);
        animator.setListener(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {

                outMatrix.set(matrix);

                updateTransform();
                invalidateView();
            }

            @Override
            public void onAnimationEnd() {

                preScale = 1;
                listener.onAnimationEnd();
            }
        });

        animator.start();

    }


    /**
     * True once setRadius has received a non-zero value; postTranslate and postScale check it.
     */
    public boolean hasRadius() {
        return radius != 0;

    }

    public interface MapInitListener {

        void onMapInit();

    }

    public float getPreScale() {
        return preScale;
    }

    /**
     * Returns the field itself, so changes made by the caller affect this view.
     */
    public Matrix getOutMatrix() {
        return outMatrix;
    }

    /**
     * Scales the point by the radius and maps it through the current transform.
     */
    public PointF toViewPoint(PointF point) {

        // A null point gives null.
        if (point == null) {

            return null;
        }
        // Example: (0.5, 0.25) with radius 10 and an identity transform gives (5, 2.5).
        float[] dst = new float[2];
        dst[0] = point.x * radius;
        dst[1] = point.y * radius;
        transformMatrix.mapPoints(dst);

        return new PointF(dst[0], dst[1]);
    }

    /**
     * Reverses toViewPoint: undoes transformMatrix, then divides by radius. Example: (5, 2.5) with
     * radius 10 and an identity transform gives (0.5, 0.25); a null point gives null.
     */
    public PointF toMapPoint(PointF point) {

        if (point == null) {
            return null;
        }
        float[] dst = new float[2];
        dst[0] = point.x;
        dst[1] = point.y;
        Matrix matrix = new Matrix();
        this.transformMatrix.invert(matrix);

        matrix.mapPoints(dst);

        return new PointF(dst[0] / radius, dst[1] / radius);
    }

    /**
     * Calls release on each layer; onDetachedFromWindow uses it, and it is also public.
     */
    public void releaseLayers() {

        if (!CollectionUtils.isEmpty(layers)) {

            for (Layer layer : layers) {
                layer.release();
            }
        }

    }




}
