/*
 * Strokes a path supplied from outside, given in layer coordinates. Each draw transforms a copy by
 * the view matrix, so the line follows zoom and pan while its width stays the set width in screen
 * pixels. Nothing is drawn before the scale is set or while the path is null.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;

// 历史轨迹
public class HistoryLayer extends Layer {

    private Paint paint;
    private Path path;


    public HistoryLayer() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        //拐角
        paint.setStrokeJoin(Paint.Join.ROUND);
        //圆弧
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    // 路径颜色
    public void setColor(String color) {
        // An empty colour keeps the previous one; an unreadable string makes parseColor throw.
        if (!TextUtils.isEmpty(color)) {
            paint.setColor(Color.parseColor(color));
        }
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (!isScaleSet()) {
            L.w("VisionMapView", "Draw HistoryLayer but  not init  so  draw nothing");
            return;
        }
        if (path == null) {
            return;
        }
        Path transformPath = new Path();
        //按矩阵变换路径后绘制
        path.transform(matrix, transformPath);
        canvas.drawPath(transformPath, paint);
    }
}
