/*
 * Draws a filled area built from grid cells. Each point becomes a dia-sized square centred on its
 * scaled position, and all the squares are merged into one cached path. The path is rebuilt when
 * setGlobalData brings new points and again when dia changes, so each refresh only transforms the
 * cached path by the view matrix. The fill colour comes from the first point. After the first
 * draw, the optional init listener is notified once and then dropped.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.facebook.react.uimanager.PixelUtil;
import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <p>
 * global Layer
 */
public class VisionGlobalLayer extends VisionBaseLayer {

    private Path mGlobalPath;
    private List<PointInfo> mGlobalPointList;
    private Paint mPaint;
    private MapInitListener mMapInitListener;


    public VisionGlobalLayer(MapInitListener listener) {
        mGlobalPath = new Path();
        mPaint = new Paint();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        // The stroke width is read in dp from the shared state manager and converted to pixels.
        // setGlobalData reads it again, so later changes to the manager take effect with the next
        // data.
        mPaint.setStrokeWidth(PixelUtil.toPixelFromDIP(SweeperMapStateManager.getInstance().getGlobalStrokeWidth()));
        mGlobalPointList = new ArrayList<>();
        mMapInitListener = listener;
    }

    public void setGlobalData(List<PointInfo> pointInfo) {
        mGlobalPointList = pointInfo;
        setStrokeWidth();
        // If dia is still zero the path stays empty, and afterSetDia builds it once the scale
        // arrives.
        buildPointArray();
    }

    private void setStrokeWidth() {
        mPaint.setStrokeWidth(PixelUtil.toPixelFromDIP(SweeperMapStateManager.getInstance().getGlobalStrokeWidth()));
    }

    @Override
    public void refresh(Canvas canvas, Matrix matrix) {
        if (!isInit()) {
            L.w(TAG, "Draw GlobalLayer but  not init  so  draw nothing");
            return;
        }
        canvas.save();
        Path transformPath = new Path();
        // Transforming into a fresh path keeps mGlobalPath in map units, so panning or zooming
        // never needs a rebuild.
        mGlobalPath.transform(matrix, transformPath);
        canvas.drawPath(transformPath, mPaint);
        canvas.restore();

        if (null != mMapInitListener) {
            mMapInitListener.onMapInit();
            // Clearing the field makes the callback fire only on the first successful draw of this
            // layer.
            mMapInitListener = null;
        }
    }

    @Override
    public void afterSetDia() {
        buildPointArray();
    }

    /**
     * 将每个点按 dia 缩放，并以其为中心构建边长为 dia 的方块，合并到全局路径中
     */
    private void buildPointArray() {
        // The reset comes before the guards, so an empty list or an unset dia leaves no shapes
        // from earlier data.
        mGlobalPath.reset();
        if (CollectionUtils.isEmpty(mGlobalPointList)) {
            return;
        }
        if (!isInit()) {
            return;
        }
        long startTime = System.currentTimeMillis();//记录开始时间
        for (int i = 0; i < mGlobalPointList.size(); i++) {
            Path itemPath = new Path();
            PointInfo pointInfo = mGlobalPointList.get(i);
            if (i == 0) {
                // Only the first point's colour is used, and it is trimmed before parsing.
                // Color.parseColor throws on an unrecognised string.
                mPaint.setColor(Color.parseColor(pointInfo.getColor().trim()));
            }
            // For example, with dia 4 and point (10, 5), the square runs from (38, 18) to (42,
            // 22).
            itemPath.moveTo(pointInfo.getX() * dia - dia / 2, pointInfo.getY() * dia - dia / 2);
            itemPath.lineTo(pointInfo.getX() * dia + dia / 2, pointInfo.getY() * dia - dia / 2);
            itemPath.lineTo(pointInfo.getX() * dia + dia / 2, pointInfo.getY() * dia + dia / 2);
            itemPath.lineTo(pointInfo.getX() * dia - dia / 2, pointInfo.getY() * dia + dia / 2);
            itemPath.close();

            mGlobalPath.addPath(itemPath);

        }
        L.d(TAG, "Draw GlobalLayer size =" + mGlobalPointList.size() + " Time=" + (System.currentTimeMillis() - startTime));

    }

    public interface MapInitListener {
        void onMapInit();
    }
}
