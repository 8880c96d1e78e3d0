/*
 * Hosts a laser sweeper map. It inflates a layout whose map, sticker, virtual-wall and appoint
 * layers are all moved by one ScaleLayout, and it forwards map, path, plan-path and icon calls to
 * LaserMapView. Appoint, sweep-region, virtual-area and virtual-wall data are cached in fields and
 * drawn through BaseMapView only once the map has loaded; the first map load replays the cache. A
 * double tap animates the gesture transform back to the initial view and keeps the overlay layers
 * in step, while a single tap adds an appoint through MapStateManager.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tuya.reactnativesweeper.R;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.view.sweepercommon.AppointView;
import com.tuya.reactnativesweeper.view.sweepercommon.BaseMapView;
import com.tuya.reactnativesweeper.view.sweepercommon.ScaleLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.virtualwall.VirtualWallLayout;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

public class TYRCTLaserMap extends BaseMapView {
    private StickerLayout stickerLayout;
    private ScaleLayout scaleLayout;
    private AppointView appointIv;
    private VirtualWallLayout virtualWallLayout;
    private LaserMapView laserMapView;

    public TYRCTLaserMap(Context context) {
        this(context, null);
    }

    public TYRCTLaserMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TYRCTLaserMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Wires gestures and map events; it needs scaleLayout and laserMapView already found, so
     * initView calls it last.
     */
    private void setListener() {

        scaleLayout.setActionListener(new ScaleLayout.ClickListener() {
            @Override
            public void onDoubleClick() {
                reset();
            }

            @Override
            public void onSingleClick(float viewX, float viewY) {
                // The tap position is in view coordinates and is passed on together with this
                // view.
                MapStateManager.getInstance().addAppoint(TYRCTLaserMap.this, viewX, viewY);
            }
        });
        laserMapView.setListener(new LaserMapListener() {
            @Override
            public void onMapInit() {
                // On the first map load the shared state views are drawn with true, then the
                // values cached before load are replayed, because draw calls made earlier were
                // only stored.
                MapStateManager.getInstance().drawAllStateViews(true);
                drawAllStateView();

            }

            @Override
            public void onMapRefresh() {
                // Later map bitmaps redraw the state views with false and do not replay the cache.
                MapStateManager.getInstance().drawAllStateViews(false);
            }
        });
    }



    @Override
    public void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.panel_layout_laser_map, this);
        scaleLayout = (ScaleLayout) rootView.findViewById(R.id.panel_laser_map_scale_layout);
        stickerLayout = (StickerLayout) rootView.findViewById(R.id.sticker_layout);
        virtualWallLayout = (VirtualWallLayout) rootView.findViewById(R.id.panel_laser_virtual_wall_layer);
        appointIv = (AppointView) rootView.findViewById(R.id.panel_laser_appoint_iv);
        laserMapView = (LaserMapView) rootView.findViewById(R.id.panel_laser_virtual_map_layer);
        // All four layers are registered with the scale layout so that one pinch or drag moves
        // them together; LaserMapView ignores these gestures until its first map is drawn.
        scaleLayout.addTransformable(laserMapView);
        scaleLayout.addTransformable(stickerLayout);
        scaleLayout.addTransformable(virtualWallLayout);
        scaleLayout.addTransformable(appointIv);
        setListener();
    }

    @Override
    public StickerLayout getStickerLayout() {
        return stickerLayout;
    }


    @Override
    public VirtualWallLayout getWallLayout() {
        return virtualWallLayout;
    }

    @Override
    public AppointView getAppointIv() {
        return appointIv;
    }

    /**
     * 获取地图比例
     */
    @Override
    public float getMapPreScale() {
        // This is the last absolute scale given by a gesture; it returns to 1 when the reset
        // animation ends.
        return laserMapView.getPreScale();
    }

    /**
     * 点坐标系转视图坐标系
     */
    @Override
    public PointF calculateInView(PointF xy) {
        return laserMapView.calculateInView(xy);
    }

    /**
     * 视图坐标系转点坐标系
     */
    @Override
    public PointF calculateXYInMap(PointF xyView) {
        return laserMapView.calculateXYInMap(xyView);
    }

    @Override
    public boolean isInitMap() {
        return laserMapView.isInit();
    }



    /**
     * 还原到初始状态
     */
    public void reset() {
        L.d("LaserMapView", " animation is called ----");
        // Marks an animation in progress; onAnimationEnd clears it, then runs any tasks queued in
        // the meantime through dequeuePendingTask.
        isAnimation.set(true);
        Matrix invertMatrix = new Matrix();
        // The inverse of the gesture matrix must be taken before laserMapView.reset, because the
        // animation writes into that same outerMatrix object.
        laserMapView.getCurrentImageMatrix().invert(invertMatrix);
        laserMapView.reset(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) { }

            @Override
            public void onAnimationEnd() {
                L.d("LaserMapView", " animation is end ----");
                isAnimation.set(false);
                dequeuePendingTask();
            }
        });
        // The overlays get the inverse so that their own gesture transform is undone, while the
        // map animates back to identity.
        stickerLayout.applyMatrix(invertMatrix);
        virtualWallLayout.applyMatrix(invertMatrix);
        appointIv.animateTo(invertMatrix);
    }

    public void setViewSize(float width, float height) {
    }

    public void drawMap(final Bitmap bitmap, int width, int height , PointF origin) {
        laserMapView.drawMap(bitmap, width, height, origin);
    }

    public void setPathWidth(float pathWidth) {
        laserMapView.setPathWidth(pathWidth);
    }

    public void setPathColor(String pathColor) {
        laserMapView.setPathColor(pathColor);
    }

    public void drawPath(List<PointF> pathList) {
        laserMapView.setPathList(pathList);
    }

    public void drawPath(List<LaserPoint> laserPoint, boolean isLongPath) {
        laserMapView.setPathList(laserPoint, isLongPath);
    }


    public void setPlanPathWidth(float pathWidth) {
        laserMapView.setPlanPathWidth(pathWidth);
    }

    public void setPlanPathColor(String pathColor) {
        laserMapView.setPlanPathColor(pathColor);
    }

    public void drawPlanPath(List<PointF> pathList) {
        laserMapView.setPlanPathList(pathList);
    }



    public void setMarkerIcon(Bitmap bitmap) {
        laserMapView.setCurrentPointIcon(bitmap);
    }

    public void setPileIcon(Bitmap bitmap) {
        laserMapView.setPileIcon(bitmap);
    }

    public void setPilePosition(PointF position) {
        laserMapView.setPilePosition(position);
    }


    public void setMaxScale(float maxScale){
        scaleLayout.setMaxScale(maxScale);
    }


   /**
    * These are the last values passed to the draw methods below and stay null until set;
    * drawAllStateView replays them once the map loads.
    */
   protected List<List<PointF>> mVirtualAreaList;
    protected List<List<PointF>> mSweepRegionList;
    protected List<List<PointF>> mVirtualWallList;
    protected PointF mAppoint;
    @Override
    public void drawAppoint(PointF appoint) {
        this.mAppoint = appoint;
        // Before the first map the appoint is only stored, since converting map points to view
        // points needs the map origin.
        if(isInitMap()){
            super.drawAppoint(appoint);
        }
    }

    @Override
    public void drawSweepRegion(List<List<PointF>> sweepRegionList) {
        this.mSweepRegionList = sweepRegionList;
        if(isInitMap()) {

            super.drawSweepRegion(sweepRegionList);
        }
    }

    @Override
    public void drawVirtualArea(List<List<PointF>> virtualAreaList) {
        this.mVirtualAreaList = virtualAreaList;
        if(isInitMap()){
            super.drawVirtualArea(virtualAreaList);
        }
    }

    @Override
    public void drawVirtualWall(List<List<PointF>> virtualWallList) {
        this.mVirtualWallList = virtualWallList;
        if(isInitMap()) {
            super.drawVirtualWall(virtualWallList);
        }
    }
    /**
     * Replays every cached overlay through the overridden draw methods, each of which still skips
     * drawing while the map is not loaded; onMapInit calls this.
     */
    public void drawAllStateView(){
        drawAppoint(mAppoint);
        drawSweepRegion(mSweepRegionList);
        drawVirtualWall(mVirtualWallList);
        drawVirtualArea(mVirtualAreaList);
    }
}
