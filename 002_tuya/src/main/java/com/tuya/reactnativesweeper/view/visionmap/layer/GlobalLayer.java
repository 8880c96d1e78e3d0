/*
 * Draws the global map points as filled squares, one square of side scale centred on each point
 * times scale. All squares go into one path, which is rebuilt when the data or the scale changes
 * and stays empty until the scale is set. Each draw transforms a copy of that path by the view
 * matrix and fills it in the first point's colour. The init listener fires after the first draw
 * that passes the scale check and is then dropped.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.facebook.react.uimanager.PixelUtil;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制GLOBAL点
 */

public class GlobalLayer extends Layer {

    private List<MapPoint> pointList;
    /**
     * Cleared after its first call so onMapInit fires at most once per layer.
     */
    private MapInitListener initListener;
    private Path path = new Path();
    private Paint paint;


    public interface MapInitListener {
        /*第一次绘制后回调*/
        void onMapInit();
    }

    public GlobalLayer(MapInitListener listener) {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Fill plus stroke grows each square by half the stroke width on every side, with round
        // corners.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        //按mapScale设置线宽
        paint.setStrokeWidth(PixelUtil.toPixelFromDIP(MapStateManager.getInstance().getMapScale()));
        pointList = new ArrayList<>();
        this.initListener = listener;
    }


    /**
     * Reads the manager's map scale as dp and converts it to pixels, as the constructor does;
     * setGlobalData calls it so a changed map scale takes effect.
     */
    private void updateStrokeWidth() {
        paint.setStrokeWidth(PixelUtil.toPixelFromDIP(MapStateManager.getInstance().getMapScale()));
    }

    /*构建path 根据dip width， color */
    private void rebuildPath() {
        path.reset();
        // The path is reset first, so empty data or an unset scale leave nothing to draw.
        if (CollectionUtils.isEmpty(pointList)) {
            return;
        }
        if (!isScaleSet()) {
            return;
        }
        long start = System.currentTimeMillis();
        for (int i = 0; i < pointList.size(); i++) {

            // Example: point (3, 4) with scale 10 gives a square from (25, 35) to (35, 45).
            Path point = new Path();
            // Only the first point sets the colour; parseColor throws on a string it cannot read.
            MapPoint globalPoint = pointList.get(i);
            //颜色取第一个点的颜色
            if (i == 0) {
                paint.setColor(Color.parseColor(globalPoint.getColor().trim()));
            }
            /*MoveTo x=x-width/2,y=y-width/2 ;left-top*/
            point.moveTo(globalPoint.getX() * scale - scale / 2, globalPoint.getY() * scale - scale / 2);
            /*lineTo right-top */
            point.lineTo(globalPoint.getX() * scale + scale / 2, globalPoint.getY() * scale - scale / 2);
            /*lineTo right-bottom */
            point.lineTo(globalPoint.getX() * scale + scale / 2, globalPoint.getY() * scale + scale / 2);
            /*lineTo left-bottom */
            point.lineTo(globalPoint.getX() * scale - scale / 2, globalPoint.getY() * scale + scale / 2);
            point.close();
            path.addPath(point);
        }
        L.d("VisionMapView", "Draw GlobalLayer size =" + pointList.size() + " Time=" + (System.currentTimeMillis() - start));
    }


    /*修改pointList*/
    public void setGlobalData(List<MapPoint> pointList) {
        this.pointList = pointList;
        updateStrokeWidth();
        rebuildPath();
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (!isScaleSet()) {
            L.w("VisionMapView", "Draw GlobalLayer but  not init  so  draw nothing");
            return;
        }
        canvas.save();
        Path transform_path = new Path();
        //按矩阵变换路径后绘制
        path.transform(matrix, transform_path);
        canvas.drawPath(transform_path, paint);
        canvas.restore();
        if (initListener != null) {
            initListener.onMapInit();
            // Even an empty path reaches here, so the callback depends only on the scale having
            // been set.
            initListener = null;
        }

    }

    @Override
    public void onScaleChanged() {
        rebuildPath();
    }
}
