/*
 * Draws the vision map as an image view that stacks six layers: history, global data, live path,
 * initial point, current point and charging pile. All of them are painted with one shared matrix.
 * That matrix is the inner auto-zoom matrix followed by the outer gesture matrix, and it is
 * rebuilt whenever either of them changes. It also drives the conversions between map units and
 * view pixels. Map units are scaled by dia, so gestures are ignored until setRadius gives a
 * non-zero dia. Setters hand data to their layer and request a redraw, and layers are released
 * when the view leaves its window.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.MatrixView;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionBaseLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionCurrentPointLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionGlobalLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionHistoryLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionInitPointLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionPathLayer;
import com.tuya.reactnativesweeper.view.visionmap.layer.VisionPileLayer;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

public class VisionMapView extends AppCompatImageView implements MatrixView {

    public static final String TAG = "VisionMapView";


    // 历史路径
    private VisionHistoryLayer historyLayer;
    // 全局数据
    private VisionGlobalLayer globalLayer;
    // 实时路径
    private VisionPathLayer pathLayer;
    // 当前点
    private VisionCurrentPointLayer currentPointLayer;
    // 充电桩
    private VisionPileLayer pileLayer;

    // 初始化点
    private VisionInitPointLayer initPointLayer;

    // 当前矩阵， 用于坐标转换 , 由inner matrix and outer matrix 组成
    private Matrix currentMatrix;

    /**
     * Gesture matrix built from pans and pinches; reset() animates it back to identity.
     */
    private Matrix outMatrix;

    // 内部矩阵，自动缩放时候的矩阵
    private Matrix innerMatrix;

    private List<VisionBaseLayer> layers;

    private MapInitListener mMapInitListener;

    public interface MapInitListener {
        void onMapInit();
    }

    public void setCurrentPointListener(CurrentPointListener currentPointListener) {
        if (null != currentPointLayer) {
            currentPointLayer.setCurrentPointListener(currentPointListener);
        }
    }

    public VisionMapView(Context context) {
        this(context, null);
    }

    public VisionMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisionMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setMapInitListener(MapInitListener listener) {
        this.mMapInitListener = listener;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each layer is released here when the view is detached from its window.
        release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        // Forces a square using the larger measured side; for example, 1080x720 becomes 1080x1080.
        int realSize = (width - height) > 0 ? width : height;
        this.setMeasuredDimension(realSize, realSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any drawable set on the image view is drawn first, and the layers are painted over it.
        super.onDraw(canvas);

        for (VisionBaseLayer layer : layers) {
            layer.refresh(canvas, currentMatrix);
        }
    }

    private void init() {
        historyLayer = new VisionHistoryLayer(new VisionGlobalLayer.MapInitListener() {
            @Override
            public void onMapInit() {
                // 延迟重绘状态视图
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SweeperMapStateManager.getInstance().drawAllStateView(true);
                    }
                }, 500);
            }
        });
        // Only the global layer's init reaches mMapInitListener, which TYRCTVisionView uses to
        // mark the map ready and try its auto-zoom.
        globalLayer = new VisionGlobalLayer(new VisionGlobalLayer.MapInitListener() {
            @Override
            public void onMapInit() {
                if (null != mMapInitListener) {
                    mMapInitListener.onMapInit();
                }
            }
        });
        pathLayer = new VisionPathLayer();
        currentPointLayer = new VisionCurrentPointLayer();
        pileLayer = new VisionPileLayer();
        initPointLayer = new VisionInitPointLayer();

        currentMatrix = new Matrix();
        outMatrix = new Matrix();
        innerMatrix = new Matrix();

        // Layers are painted in list order, so the initial point, current point and pile are drawn
        // over the history, global data and path.
        layers = new ArrayList<>();
        layers.add(historyLayer);
        layers.add(globalLayer);
        layers.add(pathLayer);
        layers.add(initPointLayer);
        layers.add(currentPointLayer);
        layers.add(pileLayer);
    }

    // 直径
    private float dia;



    public void setRadius(float radius) {
        dia = radius * 2;
        // Every layer gets the same diameter so they agree on the scale from map units to pixels.
        for (VisionBaseLayer layer : layers) {
            layer.setDia(dia);
        }
        refresh();
        L.d(TAG, "setRadius is called radius=" + radius + " init=" + isInit());
    }

    public void setGlobalData(List<PointInfo> pointList) {
        globalLayer.setGlobalData(pointList);
        refresh();
    }

    public void setHistoryPath(Path path) {
        historyLayer.setHistoryPath(path);
        refresh();
    }

    public void setHistoryColor(String hexColor) {
        // No refresh is requested here; the new colour shows on the next redraw.
        historyLayer.setPathColor(hexColor);
    }

    public void setHistoryWidth(float width) {
        historyLayer.setPathWidth(width);
        refresh();
    }

    public void setPathList(List<PointInfo> pathList) {
        pathLayer.setPathList(pathList);
        // The last path point becomes the current point; a null or empty list clears it.
        if (null != pathList && pathList.size() > 0) {
            currentPointLayer.setCurrentPoint(pathList.get(pathList.size() - 1));
        } else {
            currentPointLayer.setCurrentPoint(null);
        }

        refresh();
    }

    public void setCurrentIcon(Bitmap currentIcon) {
        currentPointLayer.setCurrentIcon(currentIcon);
        refresh();
    }


    public void setPileIcon(Bitmap pileIcon) {
        pileLayer.setPileIcon(pileIcon);
        refresh();
    }

    public void setPilePosition(PointF pilePosition) {
        pileLayer.setPilePosition(pilePosition);
        refresh();
    }

    public void setInitPointPosition(PointF initPoint) {
        initPointLayer.setInitPointPosition(initPoint);
        refresh();
    }

    public void setInitPointIcon(Bitmap initPointIcon) {
        initPointLayer.setInitPointIcon(initPointIcon);
        refresh();
    }



    public void setPathWidth(float pathWidth) {
        pathLayer.setPathWidth(pathWidth);
        refresh();
    }


    /**
     * Last absolute pinch factor; the gesture matrix is given only the ratio to it.
     */
    private float preScale = 1;

    public void postTranslate(float xDiff, float yDiff) {
        if (!isInit()) {
            return;
        }
        outMatrix.postTranslate(xDiff, yDiff);
        changeCurrentMatrix();
        refresh();

    }


    public void postScale(float scaleFactor, PointF focusPoint) {
        if (!isInit()) {
            return;
        }
        // Pinch factors are cumulative, so only the change is applied about the focus point; for
        // example, going from 1.5 to 2.0 posts a factor of about 1.333.
        outMatrix.postScale(scaleFactor / preScale, scaleFactor / preScale, focusPoint.x, focusPoint.y);
        preScale = scaleFactor;
        changeCurrentMatrix();
        refresh();
    }


    public void autoScale(Matrix endMatrix, final MatrixAnimator.AnimationListener listener) {
        // Each auto-zoom animates the inner matrix from a new identity matrix, not from the
        // previous auto-zoom, while the gesture matrix is left untouched.
        MatrixAnimator matrixAnimator = new MatrixAnimator(new Matrix(), endMatrix);

        matrixAnimator.setListener(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                innerMatrix.set(matrix);
                changeCurrentMatrix();
                refresh();
            }

            @Override
            public void onAnimationEnd() {
                // Sets endMatrix exactly at the end so the final state does not depend on the last
                // animation frame.
                innerMatrix.set(endMatrix);
                changeCurrentMatrix();
                refresh();
                if (null != listener) {
                    listener.onAnimationEnd();
                }
            }
        });
        matrixAnimator.start();
    }

    public void reset(final MatrixAnimator.AnimationListener listener) {
        // Only the gesture matrix is animated back to identity; the inner auto-zoom is kept, so
        // the map returns to its auto-zoomed view.
        MatrixAnimator matrixAnimator = new MatrixAnimator(outMatrix, new Matrix());

        matrixAnimator.setListener(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                outMatrix.set(matrix);
                changeCurrentMatrix();
                refresh();
            }

            @Override
            public void onAnimationEnd() {
                // preScale is reset only when the animation ends; unlike autoScale, the listener
                // is called without a null check, so it must not be null.
                preScale = 1;
                listener.onAnimationEnd();
            }
        });
        matrixAnimator.start();
    }


    public boolean isInit() {
        // dia stays 0 until setRadius runs, and postTranslate and postScale do nothing while it
        // does.
        return dia != 0;
    }

    public float getPreScale() {
        return preScale;
    }


    /**
     * Returns the field itself, not a copy.
     */
    public Matrix getOutMatrix() {
        return outMatrix;
    }

    /**
     * 地图坐标转换为视图内的坐标
     */
    public PointF calculateInView(PointF pointF) {
        if (null == pointF) {
            return null;
        }

        float[] points = new float[2];
        // Map units are scaled to pixels by dia, then mapped through the current matrix; for
        // example, (0.5,0.5) with dia 400 and an identity matrix gives (200,200).
        points[0] = pointF.x * dia;
        points[1] = pointF.y * dia;
        currentMatrix.mapPoints(points);
        return new PointF(points[0], points[1]);
    }


    public PointF calculateXYInMap(PointF pointF) {
        if (null == pointF) {
            return null;
        }

        float[] points = new float[2];
        points[0] = pointF.x;
        points[1] = pointF.y;
        Matrix inversionMatrix = new Matrix();
        // If the current matrix cannot be inverted, inversionMatrix stays identity; with dia 0 the
        // division below gives infinite or NaN values.
        currentMatrix.invert(inversionMatrix);
        inversionMatrix.mapPoints(points);
        return new PointF(points[0] / dia, points[1] / dia);
    }

    private void changeCurrentMatrix() {
        // Points go through the inner auto-zoom matrix first and then through the outer gesture
        // matrix, so gestures act in screen space on top of the auto-zoom.
        currentMatrix.set(innerMatrix);
        currentMatrix.postConcat(outMatrix);
    }


    private void refresh() {
        // postInvalidate lets setters be called from any thread; the actual drawing happens later
        // on the UI thread.
        postInvalidate();
    }


    public void release() {
        // Each layer is asked to free its resources, and an empty list is skipped.
        if (!CollectionUtils.isEmpty(layers)) {
            for (VisionBaseLayer layer : layers) {
                layer.release();
            }
        }

    }


}
