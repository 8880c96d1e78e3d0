/*
 * Draws the planned path at level 1 as a dashed, anti-aliased stroke with rounded corners. The
 * point list becomes one connected Path, each point offset by the origin, whenever the list or the
 * origin changes. draw maps that Path through scaleMatrix and scales the stroke width by what
 * MatrixUtils.getScaleX returns for multiMatrix. Nothing is drawn until the origin, a colour and a
 * non-zero width are set.
 */
package com.tuya.reactnativesweeper.view.laserMap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.laserMap.MatrixUtils;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

public class PlanPathLayer extends LaserBaseLayer {
    private Paint planPathPaint;
    private Path mPlanPath, mTransformPath;
    private String planPathColor;
    private float planPathWidth;
    private List<PointF> planList;
    private static final int PLAN_PATH_LEVEL = 1;

    public PlanPathLayer() {
        super(PLAN_PATH_LEVEL);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(50);
        // Dashes are 10 on and 5 off. The corner effect is applied first and the dash then cuts
        // the rounded path.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 5, 10, 5}, 0);
        planPathPaint = new Paint();
        planPathPaint.setStyle(Paint.Style.STROKE);
        planPathPaint.setAntiAlias(true);
        planPathPaint.setPathEffect(new ComposePathEffect(dashPathEffect, cornerPathEffect));
        mPlanPath = new Path();
        mTransformPath = new Path();
    }

    @Override
    public void draw(Canvas canvas, Matrix scaleMatrix, Matrix multiMatrix) {
        if (!isInit()) {
            return;
        }
        if (planPathColor == null || planPathWidth == 0) {
            return;
        }
        //这里通过矩阵拿到真实绘制的长度
        planPathPaint.setStrokeWidth(planPathWidth * MatrixUtils.getScaleX(multiMatrix));
        canvas.save();
        mPlanPath.transform(scaleMatrix, mTransformPath);
        canvas.drawPath(mTransformPath, planPathPaint);
        canvas.restore();
    }

    @Override
    public void setOriginPoint(PointF originPoint) {
        super.setOriginPoint(originPoint);
        // Replays the stored list against the new origin, so a list set before the origin is built
        // now.
        setPlanPathList(planList);
    }

    public void setPlanPathList(List<PointF> pathList) {
        this.planList = pathList;
        // Reset comes first: a call before the origin or with an empty list clears the drawn plan
        // but keeps the list for a later rebuild.
        mPlanPath.reset();
        if (!isInit()) {
            L.w(TAG, "setPlanPathList  not  init ");
            return;
        }
        if (CollectionUtils.isEmpty(planList)) {
            return;
        }
        L.i(TAG, "setPlanPathList is called = " + planList.size());
        for (int i = 0; i < planList.size(); i++) {
            if (i == 0) {
                mPlanPath.setLastPoint(planList.get(i).x + getOriginPoint().x, planList.get(i).y + getOriginPoint().y);
            } else {
                mPlanPath.lineTo(planList.get(i).x + getOriginPoint().x, planList.get(i).y + getOriginPoint().y);
            }
        }
    }

    public void setPlanPathColor(String planPathColor) {
        this.planPathColor = planPathColor;
        // Trimming lets " #FF0000 " parse. Color.parseColor throws IllegalArgumentException for an
        // unknown colour.
        planPathPaint.setColor(Color.parseColor(planPathColor.trim()));
    }

    public void setPlanPathWidth(float planPathWidth) {
        this.planPathWidth = planPathWidth;
        planPathPaint.setStrokeWidth(planPathWidth);
    }
}
