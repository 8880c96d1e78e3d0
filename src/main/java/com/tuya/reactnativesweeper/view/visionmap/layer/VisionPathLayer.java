/*
 * Draws a polyline through a list of points, scaled by dia and cached as a path. setPathList
 * builds the path and takes its colour from the last point, and afterSetDia rebuilds it from the
 * stored list when dia changes. On refresh the path is transformed by the view matrix. The stroke
 * width is multiplied by the matrix's x scale, so the line thickens as the map zooms in. Corners
 * are rounded by a path effect.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

/**
 * <p>
 * <p>
 * 视觉扫地机历史路径类
 */

public class VisionPathLayer extends VisionBaseLayer {
    private Paint mPathPaint;
    private float mPathWidth;
    private List<PointInfo> mPathList;

    public VisionPathLayer() {
        // The 50-pixel radius applies to drawn pixels, because the effect acts on the already
        // transformed path.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(50);//设置拐角处的圆角效果
        mPathPaint = new Paint();
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setAntiAlias(true);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);// set the join to round you want
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);// set the paint cap to round too
        mPathPaint.setPathEffect(cornerPathEffect);//设置拐角处的圆角效果

    }

    private Path path;

    @Override
    public void refresh(Canvas canvas, Matrix matrix) {
        if (!isInit()) {
            L.w("VisionMapView", "setPathList but  not init  so  draw nothing");
            return;
        }
        if (CollectionUtils.isEmpty(mPathList)) {
            return;
        }
        // A width of zero means setPathWidth was never called or was given zero, so nothing is
        // drawn.
        if (mPathWidth == 0) return;
        if (null == path) return;

        canvas.save();
        Path transformPath = new Path();
        float[] values = new float[9];//存储矩阵载体
        matrix.getValues(values);
        // Only the x scale entry is read. For example, with a scale of 2 and a width of 3, the
        // stroke becomes 6.
        float scaleFactor = values[Matrix.MSCALE_X]; //提取matrix中的缩放因子
        mPathPaint.setStrokeWidth(mPathWidth * scaleFactor);
        path.transform(matrix, transformPath); //伸缩对路径上的点也有效；
        canvas.drawPath(transformPath, mPathPaint);
        canvas.restore();

    }

    @Override
    public void afterSetDia() {
        super.afterSetDia();
        setPathList(mPathList);
    }

    /**
     * 按 dia 缩放各点并连成路径，颜色取最后一个点的颜色
     */

    public void setPathList(List<PointInfo> pointInfo) {
        mPathList = pointInfo;
        // A new empty path is set before the guards, so an unset dia or an empty list leaves
        // nothing to draw.
        path = new Path();
        if (!isInit()) {
            return;
        }
        if (CollectionUtils.isEmpty(mPathList)) {
            L.d("VisionMapView", "PathLayer setPathList size = 0");
            return;
        } else {
            L.d("VisionMapView", "PathLayer setPathList size=" + mPathList.size());
        }
        setPathColor(mPathList.get(mPathList.size() - 1).getColor());
        for (int i = 0; i < mPathList.size(); i++) {
            PointInfo pointInfoLine = mPathList.get(i);
            float x = pointInfoLine.getX() * dia;
            float y = pointInfoLine.getY() * dia;
            if (i == 0) {
                // On an empty path, setLastPoint acts as the starting moveTo.
                path.setLastPoint(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
    }

    public void setPathWidth(float strokeWidth) {
        mPathWidth = strokeWidth;
        mPathPaint.setStrokeWidth(strokeWidth);
    }

    private void setPathColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return;
        }
        if ("transparent".equals(colorStr)) {
            mPathPaint.setColor(0);
        } else {
            mPathPaint.setColor(Color.parseColor(colorStr.trim()));
        }
    }

}
