/*
 * Draws the cleaning path at level 2 as an anti-aliased stroke with rounded corners. Points become
 * a Path, each offset by the origin, only when the list or the origin changes; draw just maps that
 * Path through scaleMatrix. A plain point list is joined into one line. A LaserPoint list drops
 * points flagged skip and starts a new sub-path after each skipped run, so gaps stay open. Drawing
 * needs the origin, a colour and a non-zero width.
 */
package com.tuya.reactnativesweeper.view.laserMap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.laserMap.LaserPoint;
import com.tuya.reactnativesweeper.view.laserMap.MatrixUtils;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class PathLayer extends LaserBaseLayer {
    /**
     * mPathList holds the points actually drawn. mPointList keeps the raw LaserPoint list so
     * setOriginPoint can rebuild the gaps.
     */
    private List<PointF> mPathList;
    private List<LaserPoint> mPointList;

    private float mPathWidth;

    private String mPathColor;

    private Paint mPathPaint;

    /**
     * mPath holds map coordinates plus origin. mTransformPath is refilled with its screen-space
     * copy on each draw.
     */
    private Path mPath, mTransformPath;

    private static final int PATH_LAYER=2;

    public PathLayer() {
        super(PATH_LAYER);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(50);
        mPathPaint = new Paint();
        mPath = new Path();
        mTransformPath = new Path();
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setAntiAlias(true);
        mPathPaint.setPathEffect(cornerPathEffect);
    }

    @Override
    public void draw(Canvas canvas, Matrix scaleMatrix, Matrix multiMatrix) {
        if(!isInit()){
            L.w(TAG,"Not init PathLayer draw nothing");
            return;
        }
        if (mPathColor == null || mPathWidth == 0) {
            L.w(TAG, "drawPath pathWidth=" + mPathWidth + " pathColor=" + mPathColor);
            return;
        }
        //这里通过矩阵拿到真实绘制的长度
        mPathPaint.setStrokeWidth(mPathWidth * MatrixUtils.getScaleX(multiMatrix));
        canvas.save();
        mTransformPath.reset();
        mPath.transform(scaleMatrix, mTransformPath);
        canvas.drawPath(mTransformPath, mPathPaint);
        canvas.restore();
    }

    @Override
    public void setOriginPoint(PointF originPoint) {
        super.setOriginPoint(originPoint);
        // A LaserPoint list takes priority so its gaps survive the rebuild. Lists set before the
        // origin are built here.
        if(mPointList!=null){
            setNewPathList(mPointList);
        }else{
            setPathList(mPathList);
        }
    }

    public void setPathList(List<PointF> pathList) {
        this.mPathList = pathList;
        // Reset comes first: a call before the origin or with an empty list leaves nothing to draw
        // but still stores the list.
        mPath.reset();
        if (!isInit()) {
            L.w(TAG, "setPathList  not  init ");
            return;
        }
        if (CollectionUtils.isEmpty(mPathList)) {
            return;
        }
        L.i(TAG, "setPathList is called = " + mPathList.size());
        for (int i = 0; i < mPathList.size(); i++) {
            if (i == 0) {
                mPath.setLastPoint(mPathList.get(i).x + getOriginPoint().x, mPathList.get(i).y + getOriginPoint().y);
            } else {
                mPath.lineTo(mPathList.get(i).x + getOriginPoint().x, mPathList.get(i).y + getOriginPoint().y);
            }
        }
    }

    public void setNewPathList(List<LaserPoint> pathList) {
        L.e("LaserMapView","setNewPathList size="+pathList.size());
        this.mPointList = pathList;
        mPathList=getPathList(mPointList);
        mPath.reset();
        if(!isInit()){
            L.w(TAG,"setPathList  not  init ");
            return;
        }
        if(CollectionUtils.isEmpty(pathList))return;
        L.i(TAG, "setPathList is called = " + pathList.size());
        List<Integer> criticalIndexes = getCriticalPoint(mPathList,pathList);
        for (int i = 0; i < mPathList.size(); i++) {
            if(i==0){
                mPath.setLastPoint(mPathList.get(i).x+getOriginPoint().x,mPathList.get(i).y+getOriginPoint().y);
            }else{
                // With skip flags 0,1,1,0,0,1,0 the four kept points get list indexes 0 to 3 and
                // criticalIndexes is [1,3]. The path starts at 0, moves to 1, lines to 2 and moves
                // to 3, so skipped stretches stay blank.
                if(criticalIndexes.contains(i)){
                    mPath.moveTo(mPathList.get(i).x+getOriginPoint().x,mPathList.get(i).y+getOriginPoint().y);
                }else{
                    mPath.lineTo(mPathList.get(i).x+getOriginPoint().x,mPathList.get(i).y+getOriginPoint().y);
                }

            }
        }
    }

    public List<PointF> getPathList(List<LaserPoint> laserPointList){
        List<PointF> list=new ArrayList<>();
        for (LaserPoint laserPoint:laserPointList){
            // Only skip == 1 drops a point; any other value keeps it.
            if(laserPoint.skip!=1){
                list.add(laserPoint.getPointF());
            }
        }
        return list;
    }

    /**
     * Returns the indices in list of each kept point that follows a run of skipped points. The
     * first point never qualifies because lastKept starts true. A kept point's index in list is the
     * number of kept points before it, so a coordinate that recurs elsewhere adds only its own.
     */
    public List<Integer> getCriticalPoint(List<PointF> list,List<LaserPoint> laserPoints){
        List<Integer> criticalIndexes=new ArrayList<>();
        boolean lastKept=true;
        int j=0;
        for (int i=0;i<laserPoints.size();i++){
            if(laserPoints.get(i).skip==1){
                lastKept=false;
            }else{
                if(!lastKept){
                    lastKept=true;
                    criticalIndexes.add(j);
                }
                j++;
            }
        }
        return criticalIndexes;
    }

    /**
     * A path whose last entry carries its "type" and the "dataColors" of each type: the path takes the colour of
     * that type. Without such a colour the path keeps its colour; null or an empty list clears it.
     */
    public void setPathWithType(List<LaserPoint> pathList, HashMap lastPoint) {
        if (lastPoint != null && lastPoint.get("dataColors") instanceof Map && lastPoint.get("type") != null) {
            // The type is looked up as a string, so a numeric type 2 reads the "2" entry.
            Object color = ((Map) lastPoint.get("dataColors")).get(String.valueOf(lastPoint.get("type")));
            if (color instanceof String) {
                setPathColor((String) color);
            }
        }
        setNewPathList(pathList == null ? new ArrayList<LaserPoint>() : pathList);
    }

    /**
     * draw replaces this stroke width with the scaled one, and a width of 0 stops drawing.
     */
    public void setPathWidth(float pathWidth) {
        this.mPathWidth = pathWidth;
             mPathPaint.setStrokeWidth(pathWidth);
    }

    public void setPathColor(String pathColor) {
        this.mPathColor = pathColor;
        // Trimming lets " #00FF00 " parse. Color.parseColor throws IllegalArgumentException for an
        // unknown colour.
        mPathPaint.setColor(Color.parseColor(pathColor.trim()));
    }
}
