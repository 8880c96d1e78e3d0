/*
 * Holds one sticker's polygon in untransformed coordinates together with a Matrix that places it
 * on screen. setPoints builds a closed Path from the points. Each draw maps the path through the
 * matrix into a new Path, then strokes a white 1 dp dashed outline and paints the fill over it.
 * The corner getters map points 0 to 3 through the same matrix, and getBounds measures the mapped
 * path. setPoints must have run with at least four points before the corner, size or bounds
 * methods are called.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.facebook.react.uimanager.PixelUtil;
import com.tuya.reactnativesweeper.utils.CollectionUtils;

import java.util.List;

public class StickerFrame {
    private Paint borderPaint;
    private Paint fillPaint;

    private Path path;

    private List<PointF> points;
    /**
     * getMatrix returns this live instance, so changes a caller makes to it move the drawn
     * sticker. setMatrix replaces the reference outright.
     */
    private Matrix matrix = new Matrix();

    StickerFrame(){
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStrokeWidth(PixelUtil.toPixelFromDIP(1));
        // The dash pattern repeats 10 px drawn, then 5 px gap.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 10, 5}, 0));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The list is kept by reference. Null or empty input returns before rebuilding, so any earlier
     * path stays in place, or the path stays null if none was built.
     */
    void setPoints(List<PointF> points){
        this.points = points;

        if (CollectionUtils.isEmpty(points)) {
            return;
        }

        path = new Path();
        for (int i = 0; i < points.size(); i ++) {
            if (i == 0){
                //setLastPoint(x,y) 这个有点像setMoveTo
                path.setLastPoint(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        // Closes the shape back to the first point, so a four-point list draws all four edges.
        path.close();
    }

    void setFillColor(String color){
        if (TextUtils.isEmpty(color)) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; an empty
        // string returns first and leaves the current color.
        fillPaint.setColor(Color.parseColor(color));
    }

    void draw(Canvas canvas) {
        if (null == path) {
            return;
        }

        // A new path is built each time so the stored path stays untransformed. The fill is drawn
        // after the border, on top of it.
        Path border = new Path();
        path.transform(matrix, border);
        canvas.drawPath(border, borderPaint);
        canvas.drawPath(border, fillPaint);
    }

    /**
     * Points 0 to 3 are read by index, so the list must hold at least four points.
     */
    PointF getFirstCorner(){
        float[] dst = new float[2];
        PointF pF = points.get(0);
        matrix.mapPoints(dst, new float[]{pF.x, pF.y});

        return new PointF(dst[0], dst[1]);
    }

    PointF getSecondCorner(){
        float[] dst = new float[2];
        PointF pF = points.get(1);
        matrix.mapPoints(dst, new float[]{pF.x, pF.y});

        return new PointF(dst[0], dst[1]);
    }

    PointF getThirdCorner(){
        float[] dst = new float[2];
        PointF pF = points.get(2);
        matrix.mapPoints(dst, new float[]{pF.x, pF.y});

        return new PointF(dst[0], dst[1]);
    }

    PointF getFourthCorner(){
        float[] dst = new float[2];
        PointF pF = points.get(3);
        matrix.mapPoints(dst, new float[]{pF.x, pF.y});

        return new PointF(dst[0], dst[1]);
    }

    /**
     * Uses the caller's matrix, not the field. The width and height are the signed differences
     * between mapped point 2 and point 0. With the square from createCenterSquare and an identity
     * matrix, (330,750) and (750,1170) give (420, 420).
     */
    Pair<Float, Float> getSize(Matrix matrix){
        float[] src = new float[4];
        float[] dst = new float[4];

        PointF pF1 = points.get(0);
        PointF pF2 = points.get(2);
        src[0] = pF1.x;
        src[1] = pF1.y;
        src[2] = pF2.x;
        src[3] = pF2.y;
        matrix.mapPoints(dst, src);

        return Pair.create(dst[2] - dst[0], dst[3] - dst[1]);
    }

    /**
     * Uses only the first pointer of the event.
     */
    float getTouchDeltaX(MotionEvent event, PointF point){
        return event.getX(0) - point.x;
    }

    float getTouchDeltaY(MotionEvent event, PointF point){
        return event.getY(0) - point.y;
    }

    /**
     * computeBounds with exact true measures the mapped path itself; path must be non-null.
     */
    RectF getBounds(){
        Path transformedPath = new Path();
        path.transform(matrix, transformedPath);

        RectF rectF = new RectF();
        transformedPath.computeBounds(rectF,  true);
        return rectF;
    }

    Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
}
