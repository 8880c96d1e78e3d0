/*
 * Draws the current path as one polyline through its points, each at point times scale, with
 * corners rounded by a corner path effect of radius 50. The path is rebuilt whenever the list or
 * the scale changes. A list set before the scale is only stored until onScaleChanged builds it.
 * The colour comes from the last point, and the stroke width grows with the zoom of the view
 * matrix.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

// 当前路径
public class PathLayer extends Layer {
    private Path path;
    private Paint paint;
    private float strokeWidth;
    private List<MapPoint> pointList;

    public PathLayer() {
        // The effect is applied to the already transformed path, so its radius is in screen
        // pixels.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(50);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(cornerPathEffect);
    }

    private void setColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        if ("transparent".equals(color)) {
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(Color.parseColor(color.trim()));
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (!isScaleSet()) {
            L.w("VisionMapView", "setPathList but  not init  so  draw nothing");
            return;
        }
        // strokeWidth stays 0 until setStrokeWidth is called, so no line appears before a width is
        // set.
        if (CollectionUtils.isEmpty(pointList) || strokeWidth == 0 || path == null) {
            return;
        }
        canvas.save();
        Path transformPath = new Path();
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale entry is read, which equals the zoom when the matrix has no rotation or
        // skew; width 3 at zoom 2 gives a 6 pixel stroke.
        float scaleX = values[Matrix.MSCALE_X];
        paint.setStrokeWidth(strokeWidth * scaleX);
        //按矩阵变换路径后绘制
        path.transform(matrix, transformPath);
        canvas.drawPath(transformPath, paint);
        canvas.restore();
    }

    @Override
    public void onScaleChanged() {
        super.onScaleChanged();
        setPathList(pointList);
    }

    /*修改pointList*/
    public void setPathList(List<MapPoint> pointList) {
        this.pointList = pointList;
        // A fresh empty path each time, so an unset scale or an empty list leaves nothing to draw.
        path = new Path();
        if (!isScaleSet()) {
            return;
        }
        if (CollectionUtils.isEmpty(pointList)) {
            L.d("VisionMapView", "PathLayer setPathList size = 0");
            return;
        }
        L.d("VisionMapView", "PathLayer setPathList size=" + pointList.size());
        // The last point decides the colour: an empty string keeps the previous colour, and
        // "transparent" hides the line.
        setColor((pointList.get(pointList.size() - 1)).getColor());
        for (int i = 0; i < pointList.size(); i++) {
            MapPoint pathPoint = pointList.get(i);
            float x = pathPoint.getX() * scale;
            float y = pathPoint.getY() * scale;
            if (i == 0) {
                // On an empty path setLastPoint places the start point the way moveTo would.
                path.setLastPoint(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        // The width set here is replaced in draw by the width times the zoom.
        paint.setStrokeWidth(width);
    }

}
