/*
 * Draws a laser map as a stack of layers (map bitmap, planned path, actual path, charging pile,
 * current position) through one matrix that maps map coordinates to view pixels. That matrix is
 * innerMatrix, which centres and scales each new bitmap in drawMap, followed by outerMatrix, which
 * collects pan and zoom from the Transformable callbacks; changeCurrentMatrix rebuilds it and
 * tells the state listeners. Gestures have no effect until drawMap has run once, and drawMap also
 * sets the origin that calculateInView adds to point coordinates. Setters hand their data to one
 * layer and post a redraw.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.view.laserMap.layer.CurrentPointLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.LaserBaseLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.MapLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.PathLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.PileLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.PlanPathLayer;
import com.tuya.reactnativesweeper.view.lasermap.callback.LaserMapStateListener;
import com.tuya.reactnativesweeper.view.sweepercommon.MatrixView;
import com.tuya.reactnativesweeper.view.sweepercommon.Transformable;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LaserMapView extends AppCompatImageView implements Transformable, MatrixView {
    private static final String TAG = "LaserMapView";
    private Matrix currentMatrix = new Matrix(); // currentMatrix = innerMatrix + outerMatrix ,仅用作外界计算xy和用于绘图
    private Matrix innerMatrix = new Matrix();//用于地图移动到中心的矩阵
    private Matrix outerMatrix = new Matrix(); //用于手势缩放的矩阵
    private float width;
    private float height;
    private LaserMapListener mListener;
    /**
     * This is the absolute scale last applied through postScale; postScale multiplies outerMatrix
     * by the ratio of the new scale to this value.
     */
    private float preScale = 1;
    private PointF mOriginPoint; //点坐标系的原点
    private List<LaserBaseLayer> layers; //所有绘制图层在此
    private MapLayer bitmapLayer; // 地图图层
    private PlanPathLayer planPathLayer; //计划路线图层
    private PathLayer pathLayer; //事实路线图层
    private CurrentPointLayer currentPointLayer; //当前扫地图标图层
    private PileLayer pileLayer; //充电桩位置图层
    private boolean isMapLoadFinish; //地图是否加载完成
    private String mapId;
    /**
     * These listeners are told of each origin and matrix change, and registering the same one
     * twice has no effect.
     */
    private final List<LaserMapStateListener> mapStateListeners = new ArrayList<>();
    /**
     * Unlike mapStateListeners, these two lists accept the same listener more than once.
     */
    private final List<OnDrawMapListener> drawMapListeners = new ArrayList<>();
    private final List<OnOriginalBitmapUpdateListener> originalBitmapListeners = new ArrayList<>();

    /**
     * Told after a map has been drawn, with this view, so that it can be snapshotted.
     */
    public interface OnDrawMapListener {
        void onDrawFinished(View view);
    }

    /**
     * Told of each new map bitmap as it arrived, before any matrix.
     */
    public interface OnOriginalBitmapUpdateListener {
        void onBitmapReach(Bitmap bitmap);
    }


    public LaserMapView(Context context) {
        this(context, null);
    }

    public LaserMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaserMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void refresh() {
        // postInvalidate may be called from any thread, so the setters do not need to run on the
        // UI thread.
        postInvalidate();
    }

    // 初始化
    private void init() {
        // The view size is read after layout; until this runs, width and height are 0, and drawMap
        // computes its centring and zoom from them.
        post(new Runnable() {
            @Override
            public void run() {
                width = getWidth();
                height = getHeight();
            }
        });
        layers = new ArrayList<>();
        bitmapLayer = new MapLayer();
        planPathLayer = new PlanPathLayer();
        pathLayer = new PathLayer();
        currentPointLayer = new CurrentPointLayer();
        pileLayer = new PileLayer();
        // This order is the draw order in onDraw: the map bitmap at the bottom and the
        // current-point icon on top.
        layers.add(bitmapLayer);
        layers.add(planPathLayer);
        layers.add(pathLayer);
        layers.add(pileLayer);
        layers.add(currentPointLayer);

    }

    private void updateLayerOrigin() {
        if (CollectionUtils.isEmpty(layers)) {
            return;
        }
        for (LaserBaseLayer layer : layers) {
            layer.setOriginPoint(mOriginPoint);
        }
        for (LaserMapStateListener listener : mapStateListeners) {
            listener.onOriginPointChanged(mOriginPoint);
        }
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
        for (LaserBaseLayer layer : layers) {
            layer.setMapId(mapId);
        }
    }

    /**
     * The listener follows this view's matrices and origin from then on.
     */
    public void registerMapStateListener(LaserMapStateListener listener) {
        if (!mapStateListeners.contains(listener)) {
            mapStateListeners.add(listener);
        }
    }

    public void registerOnDrawMapListener(OnDrawMapListener listener) {
        drawMapListeners.add(listener);
    }

    public void registerOnOriginalBitmapUpdateListener(OnOriginalBitmapUpdateListener listener) {
        originalBitmapListeners.add(listener);
    }



    private void refreshAllView(){
        // This uses SweeperMapStateManager, not the MapStateManager used by TYRCTLaserMap; drawMap
        // calls it only when the origin moves between two maps.
        SweeperMapStateManager.getInstance().drawAllStateView(true);
    }

    /**
     * innerMatrix和outerMatrix 组合成 currentMatrix (用来做点坐标系和地图坐标系的转换矩阵）
     */
    private void changeCurrentMatrix() {
        currentMatrix.set(innerMatrix);
        // postConcat applies outerMatrix after innerMatrix, so gestures act on the already centred
        // map in view space.
        currentMatrix.postConcat(outerMatrix);
        for (LaserMapStateListener listener : mapStateListeners) {
            listener.onMatrixChanged(currentMatrix, outerMatrix);
        }
    }

    public void setListener(LaserMapListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!CollectionUtils.isEmpty(layers)) {
            for (LaserBaseLayer layer : layers) {
                layer.release();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LaserBaseLayer layer : layers) {
            // Each layer receives both the full matrix and the gesture-only matrix.
            layer.draw(canvas, currentMatrix, outerMatrix);
        }
    }

    public void setCurrentPointIcon(Bitmap bitmap) {
        currentPointLayer.setCurrentPointIcon(bitmap);
        refresh();
    }

    public void setPileIcon(Bitmap bitmap) {
        pileLayer.setPileIcon(bitmap);
        refresh();
    }

    public void setPilePosition(PointF pilePosition) {
        pileLayer.setPilePosition(pilePosition);
        refresh();
    }



    public void setPathList(List<PointF> pathList) {
        pathLayer.setPathList(pathList);
        // The last path point becomes the current-position marker; an empty or null list leaves
        // the marker where it was.
        if (!CollectionUtils.isEmpty(pathList)) {
            PointF pointF = pathList.get(pathList.size() - 1);
            currentPointLayer.setCurrentPointPosition(pointF);
        }
        refresh();
    }

    public void setPathList(List<LaserPoint> list, boolean isLongLaserPath) {
        LaserPoint laserPoint = CollectionUtils.isEmpty(list) ? null : list.get(list.size() - 1);
        // For a long path the last point is removed from the caller's own list and used only for
        // the marker: with 5 points, 4 are drawn as path and the 5th places the icon. Otherwise
        // the last point is both drawn and used as the marker.
        if (isLongLaserPath && laserPoint != null) {
            list.remove(list.size() - 1);
        }
        pathLayer.setNewPathList(list);
        // With a single point and isLongLaserPath the list is now empty, so the marker is not
        // moved.
        if (!CollectionUtils.isEmpty(list)) {
            currentPointLayer.setCurrentPointPosition(laserPoint);
        }
        refresh();
    }

    public void setPathWidth(float pathWidth) {
        pathLayer.setPathWidth(pathWidth);
        refresh();
    }

    public void setPathColor(String pathColor) {
        pathLayer.setPathColor(pathColor);
        refresh();
    }



    public void setPlanPathList(List<PointF> pathList) {
        planPathLayer.setPlanPathList(pathList);
        refresh();
    }


    public void setPlanPathColor(String pathColor) {
        planPathLayer.setPlanPathColor(pathColor);
        refresh();
    }

    public void setPlanPathWidth(float pathWidth) {
        planPathLayer.setPlanPathWidth(pathWidth);
        refresh();
    }

    public void drawMap(Bitmap bitmap, int mapWidth, int mapHeight, PointF origin) {
        // Without a bitmap or an origin nothing changes, including the loaded flag.
        if (origin == null || bitmap == null) {
            return;
        }
        boolean isOriginChange = false;
        // No origin change is reported for the first map, when no origin is stored yet.
        if (mOriginPoint != null && (mOriginPoint.x != origin.x || mOriginPoint.y != origin.y)) {
            isOriginChange = true;
        }
        mOriginPoint = origin;
        // Only innerMatrix is recomputed, so outerMatrix keeps the user's pan and zoom across map
        // updates.
        innerMatrix.reset();
        //默认放大4倍，地图超出视图宽度时按视图宽度缩放
        float scaleX = 4f;
        // The default zoom is 4; a map wider than the view at that zoom is scaled to fit the view
        // width instead. With a 1080 px view and a 400 px map, 1600 > 1080, so scaleX = 2.7; a 200
        // px map keeps 4.
        if (mapWidth * scaleX > width) {
            scaleX = width/mapWidth;
        }
        // mapWidth/2 and mapHeight/2 use integer division, so a 401 px map gives 200. For a 1080
        // px view and a 400 px map, transX = 540 - 200 = 340, which puts the bitmap's centre at
        // the view's centre.
        float transX = width/2 - mapWidth/2;
        float transY = height/2 - mapHeight/2;
        L.i(TAG, "setBitmap is called origin=" + mOriginPoint.toString() +" width=" + mapWidth + " height=" + mapHeight+ " scaleX= " + scaleX + " originChange= "+isOriginChange+ " mapBytes=" + bitmap.getByteCount());
        innerMatrix.postTranslate(transX, transY);
        // The scale comes after the translate and is taken about the view's pivot, its centre by
        // default, so the centred map stays centred.
        innerMatrix.postScale(scaleX,scaleX, getPivotX(), getPivotY());
        bitmapLayer.setBitmap(bitmap);
        for (OnOriginalBitmapUpdateListener listener : originalBitmapListeners) {
            listener.onBitmapReach(bitmap);
        }
        changeCurrentMatrix();
        updateLayerOrigin();
        if(isOriginChange){
            refreshAllView();
        }
        // first is true only for the first successful drawMap, and it chooses onMapInit over
        // onMapRefresh below.
        boolean first = !isMapLoadFinish;
        isMapLoadFinish = true;
        refresh();
        // After the frame that shows the new map, so the snapshot holds it.
        post(new Runnable() {
            @Override
            public void run() {
                // Skipped while the view has no size, since there is nothing to snapshot.
                if (getWidth() > 0 && getHeight() > 0) {
                    for (OnDrawMapListener listener : drawMapListeners) {
                        listener.onDrawFinished(LaserMapView.this);
                    }
                }
            }
        });
        if(mListener != null) {
            if (first) {
                mListener.onMapInit();
            } else {
                mListener.onMapRefresh();
            }
        }

    }
    @Override
    public void postTranslate(float distanceX, float distanceY) {
        // Gestures that arrive before the first map are dropped, not queued.
        if(!isMapLoadFinish){
            return;
        }
        outerMatrix.postTranslate(distanceX, distanceY);
        changeCurrentMatrix();
        refresh();
    }

    @Override
    public void postScale(float scale, PointF pivot) {
        if(!isMapLoadFinish){
            return;
        }
        // scale is absolute, so only the change since the last call is applied: preScale 1 and
        // scale 2 doubles the zoom; a next scale of 3 multiplies by 1.5, giving 3 in total.
        outerMatrix.postScale(scale / preScale, scale / preScale, pivot.x, pivot.y);
        preScale = scale;
        changeCurrentMatrix();
        refresh();
    }

    public void reset(final MatrixAnimator.MatrixAnimationListener listener) {
        final Matrix endMatrix = new Matrix();
        // Animates outerMatrix toward identity and leaves the centring in innerMatrix in place;
        // each frame rebuilds currentMatrix and redraws.
        final MatrixAnimator animator = new MatrixAnimator(outerMatrix, endMatrix);
        animator.setListener(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                outerMatrix.set(matrix);
                changeCurrentMatrix();
                refresh();
            }

            @Override
            public void onAnimationEnd() {
                // preScale returns to 1 only at the end, matching the identity outer matrix.
                preScale = 1f;
                listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    /**
     * 计算点在扫地机视图上位置
     *
     * @param xy 点坐标系中的位置
     * @return 屏幕上的坐标
     */
    public PointF calculateInView(PointF xy) {
        // Returns null before the first drawMap. The origin turns point coordinates into bitmap
        // coordinates: origin (50, 60) and point (10, -5) give bitmap (60, 55), which is then
        // mapped to view pixels.
        if (mOriginPoint == null) {
            return null;
        } else {
            float[] point = new float[2];
            point[0] = xy.x + mOriginPoint.x;
            point[1] = xy.y + mOriginPoint.y;
            currentMatrix.mapPoints(point);
            return new PointF(point[0], point[1]);
        }
    }

    /**
     * 计算屏幕上的点在点坐标系中的位置
     *
     * @param xyView 屏幕上的点
     * @return 在点坐标系中的位置
     */
    public PointF calculateXYInMap(PointF xyView) {
        float[] point = new float[2];
        point[0] = xyView.x;
        point[1] = xyView.y;
        Matrix invertMatrix = new Matrix();
        // The origin is not subtracted, so the result is in bitmap coordinates; if currentMatrix
        // cannot be inverted, invertMatrix stays identity and the point comes back unchanged.
        currentMatrix.invert(invertMatrix);
        invertMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }


    /**
     * Like calculateInView, for a point given in map bitmap coordinates: the origin is not added.
     */
    public PointF calculateInViewWithoutOrigin(PointF xy) {
        float[] point = new float[]{xy.x, xy.y};
        currentMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * The inverse of calculateInViewWithoutOrigin: the point in map bitmap coordinates, as calculateXYInMap gives it.
     */
    public PointF calculateXYInMapWithoutOrigin(PointF xyView) {
        return calculateXYInMap(xyView);
    }

    public Matrix getCurrentImageMatrix() {
        // Returns the live gesture matrix, not a copy; changing it alters this view's state
        // without rebuilding currentMatrix.
        return outerMatrix;
    }

    public float getPreScale() {
        return preScale;
    }


    public boolean isInit() {
        return isMapLoadFinish;
    }



}
