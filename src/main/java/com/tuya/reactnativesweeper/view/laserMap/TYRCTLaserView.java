/*
 * Hosts a laser-sweeper map for React Native by inflating a stack of layers and forwarding drawing
 * and coordinate calls to them. The layers are the base map, the pile/current-point layer, the
 * path layer, sticker and forbidden-zone layouts, virtual walls, the appoint marker, room
 * properties and the split view. initView must run before any other method, because it resolves
 * every layer field, wires the listeners, registers this view and the split view with the shared
 * SweeperMapStateManager, and passes mapId to the layers. The base map layer is the hub: after it
 * draws, it is snapshotted into a bitmap for the split and room-property layers, and its init and
 * refresh callbacks make the state manager redraw all state views for this mapId. Taps on the
 * ScaleLayout feed back in: a double tap runs the animated reset and a single tap asks the manager
 * to add an appoint point.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.bean.MapSplitData;
import com.tuya.reactnativesweeper.bean.MapSplitEnum;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.RNComponentUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.AppointView;
import com.tuya.reactnativesweeper.view.sweepercommon.ScaleLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.StateBaseMap;
import com.tuya.reactnativesweeper.view.sweepercommon.map.ISweeperMapSplitView;
import com.tuya.reactnativesweeper.view.sweepercommon.map.MapSplitView;
import com.tuya.reactnativesweeper.view.sweepercommon.property.RoomPropertyView;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.virtualwall.VirtualWallLayout;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.rnplugin.tyrctlasermap.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the state-listener and split-view interfaces so the shared state manager can call
 * back into it; mapId, isAnimation and dequeuePendingTask are inherited from StateBaseMap.
 */
public class TYRCTLaserView extends StateBaseMap implements SweeperMapStateManager.SweeperStateListener, ISweeperMapSplitView {
    private static final String TAG = "TYRCTLaserView";
    /**
     * Kept so the view can later check whether it was created by React Native, which decides
     * whether the onMapId event is sent.
     */
    protected Context mContext;
    private float maxZoomScale = 4f;
    private ScaleLayout scaleLayout;
    private LaserMapView laserMapView;
    private LaserLayerView pileView;
    private LaserLayerView pathView;
    private StickerLayout stickerLayout;
    private StickerLayout forbiddenLayout;
    private VirtualWallLayout virtualWallLayout;
    private AppointView appointIv;
    private RoomPropertyView roomPropertyView;
    private MapSplitView splitView;

    /**
     * Each constructor chains down to the three-argument one and none inflates the layout, so
     * every layer field stays null until initView runs.
     */
    public TYRCTLaserView(Context context) {
        this(context, null);
        mContext = context;
    }

    public TYRCTLaserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public TYRCTLaserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setMaxZoomScale(float zoomScale) {
        maxZoomScale = zoomScale;
    }

    public void initView() {
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why roomPropertyView can also be found through this.findViewById.
        View mapLayerView = LayoutInflater.from(getContext()).inflate(R.layout.panel_layout_laser_map, this);
        scaleLayout = mapLayerView.findViewById(R.id.panel_laser_map_scale_layout);
        roomPropertyView = this.findViewById(R.id.panel_laser_room_property_view);
        stickerLayout = mapLayerView.findViewById(R.id.sticker_layout);
        virtualWallLayout = mapLayerView.findViewById(R.id.panel_laser_virtual_wall_layer);
        appointIv = mapLayerView.findViewById(R.id.panel_laser_appoint_iv);
        laserMapView = mapLayerView.findViewById(R.id.panel_laser_virtual_map_layer);
        forbiddenLayout = mapLayerView.findViewById(R.id.forbidden_layout);
        pathView = mapLayerView.findViewById(R.id.panel_laser_virtual_path_layer);
        pileView = mapLayerView.findViewById(R.id.panel_laser_virtual_pile_layer);
        splitView=mapLayerView.findViewById(R.id.spit_map);

       // On API 21 and later translationZ fixes the stacking: room properties at 8, then forbidden
       // zones, walls and appoint marker at 6, pile at 4, path at 3, stickers at 2, and base map
       // and split view at 1.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//z index
            laserMapView.setTranslationZ(1);
            forbiddenLayout.setTranslationZ(6);
            virtualWallLayout.setTranslationZ(6);
            appointIv.setTranslationZ(6);
            pathView.setTranslationZ(3);
            pileView.setTranslationZ(4);
            splitView.setTranslationZ(1);
            stickerLayout.setTranslationZ(2);
           roomPropertyView.setTranslationZ(8);
        }

        // Registers seven layers with the ScaleLayout as matrix views; pathView and
        // roomPropertyView are not among them.
        scaleLayout.addMatrixView(laserMapView);
        scaleLayout.addMatrixView(pileView);
        scaleLayout.addMatrixView(stickerLayout);
        scaleLayout.addMatrixView(virtualWallLayout);
        scaleLayout.addMatrixView(forbiddenLayout);
        scaleLayout.addMatrixView(appointIv);
        scaleLayout.addMatrixView(splitView);
        setListener();
        // Registration makes this view receive onStateChanged calls from the singleton manager,
        // and gives the split view its split-data channel.
        SweeperMapStateManager.getInstance().registerStateListener(this);
        SweeperMapStateManager.getInstance().registerMapSplitDataChannel(splitView);

        // mapId is read once here and pushed to five layers, so it has to be set on the view
        // before initView for those layers to receive it.
        laserMapView.setMapId(mapId);
        pileView.setMapId(mapId);
        pathView.setMapId(mapId);
        splitView.setMapId(mapId);
        roomPropertyView.setMapId(mapId);

        // The split view gets the ScaleLayout as its parent and reports clean selections to
        // roomPropertyView.
        splitView.setParentView(scaleLayout);
        splitView.registerSelectCleanListener(roomPropertyView);
    }

    /***
     * Sends the map id to RN once the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view that is detached and re-attached emits onMapId again.
        sendMapIdToRN(mContext);
    }

    public RoomPropertyView getRoomPropertyView() {
        return roomPropertyView;
    }

    public StickerLayout getSweepRegionLayout() {
        return stickerLayout;
    }

    public StickerLayout getForbiddenLayout() {
        return forbiddenLayout;
    }

    public VirtualWallLayout getWallLayout() {
        return virtualWallLayout;
    }

    public AppointView getAppointIv() {
        return appointIv;
    }

    public MapSplitView getSplitView() {
        return splitView;
    }

    /**
     * This and the coordinate helpers below only delegate to laserMapView, so their results depend
     * on the map last given to drawMap.
     */
    public float getMapPreScale() {
        return laserMapView.getPreScale();
    }

    public PointF calculateInView(PointF mapPoint) {
        return laserMapView.calculateInView(mapPoint);
    }

    public PointF calculateXYInMap(PointF pointInView) {
        return laserMapView.calculateXYInMap(pointInView);
    }

    public PointF calculateXYInMapWithoutOrigin(PointF pointInView) {
        return laserMapView.calculateXYInMapWithoutOrigin(pointInView);
    }
    public PointF calculateInViewWithoutOrigin(PointF mapPoint) {
        return laserMapView.calculateInViewWithoutOrigin(mapPoint);
    }

    public boolean isInitMap() {
        return laserMapView.isInit();
    }


    /**
     * Emits an onMapId event to JS, addressed by this view's React tag from getId(), with the
     * payload {mapId: mapId}; in any context that is not a ThemedReactContext nothing is sent.
     */
    private void sendMapIdToRN(Context context) {
        Map<String, String> map = new HashMap<>();
        if (context instanceof ThemedReactContext) {
            map.put("mapId", mapId);
            WritableMap writableMap = RNComponentUtil.parseToWritableMap(map);
            ((ThemedReactContext) context).getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onMapId", writableMap);
            L.d(TAG, "send mapid:" + mapId+" viewid:"+getId());
        }
    }

    private void setListener() {
        scaleLayout.setActionListener(new ScaleLayout.ActionListener() {
            // A double tap animates the map and overlays back through reset.
            public void onDoubleClick() {
                TYRCTLaserView.this.reset();
            }

            public void onSingleClick(float x, float y) {
                // Hands this view and the tap's x and y to the manager, which handles adding the
                // appoint point.
                SweeperMapStateManager.getInstance().addAppoint(TYRCTLaserView.this, x, y);
            }
        });
        laserMapView.registerOnDrawMapListener(new LaserMapView.OnDrawMapListener() {
            @Override
            public void onDrawFinished(View view) {
                // Snapshots the base map layer so the split and room-property layers both receive
                // the same rendered image.
                Bitmap bitmap = loadBitmapFromViewBySystem(view);
                if (bitmap == null) {
                    L.d(TAG, "bitmap is null");
                    return;
                }
                splitView.setMapBitmap(bitmap);
                roomPropertyView.setMapBitmap(bitmap);
            }
        });
        laserMapView.registerOnOriginalBitmapUpdateListener(new LaserMapView.OnOriginalBitmapUpdateListener() {
            @Override
            public void onBitmapReach(Bitmap bitmap) {
                // The original bitmap goes only to the room-property layer, not to the split view.
                roomPropertyView.setMapOriginalBitmap(bitmap);
            }
        });
        laserMapView.setListener(new LaserMapListener() {
            @Override
            public void onMapInit() {
                // Both the first init and every refresh redraw all state views for this mapId, so
                // overlays are repainted against the newly drawn map.
                SweeperMapStateManager.getInstance().drawAllStateView(mapId);
            }

            @Override
            public void onMapRefresh() {
                SweeperMapStateManager.getInstance().drawAllStateView(mapId);
            }
        });
        pileView.setCurrentPointListener(new CurrentPointListener() {
            @Override
            public void currentPointChange(PointF pointF) {
                // The pile layer's current point is copied to both sticker layouts, the forbidden
                // zones and the sweep regions.
                StickerLayout forbidden = getForbiddenLayout();
                StickerLayout sweepRegion = getSweepRegionLayout();
                if (forbidden != null) {
                    forbidden.setCurrentPoint(pointF);
                }
                if (sweepRegion != null) {
                    sweepRegion.setCurrentPoint(pointF);
                }
            }
        });
        // Registers four layers as map-state listeners of the base map.
        laserMapView.registerMapStateListener(pileView);
        laserMapView.registerMapStateListener(pathView);
        laserMapView.registerMapStateListener(splitView);
        laserMapView.registerMapStateListener(roomPropertyView);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current width and height; a width or
     * height of zero makes Bitmap.createBitmap throw IllegalArgumentException, so the view must
     * already be laid out.
     */
    public Bitmap loadBitmapFromViewBySystem(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public void reset() {
        L.d("LaserMapView", " animation is called ----");
        // isAnimation stays true for the whole base map reset animation; onAnimationEnd clears it
        // and calls dequeuePendingTask, so work held back during the animation runs afterwards.
        isAnimation.set(true);
        Matrix inverseMatrix = new Matrix();
        // The inverse is taken before laserMapView.reset, so it matches the transform in place
        // when the reset began. If the matrix cannot be inverted, inverseMatrix stays the identity.
        laserMapView.getCurrentImageMatrix().invert(inverseMatrix);
        laserMapView.reset(new MatrixAnimator.AnimationListener() {
            public void onAnimationUpdate(Matrix matrix) {

            }

            @Override
            public void onAnimationEnd() {
                L.d("LaserMapView", " animation is end ----");
                isAnimation.set(false);
                dequeuePendingTask();
            }
        });
        // The overlay layers are reset at once with the inverse of the pre-reset transform; they
        // do not follow the animation frames, because onAnimationUpdate is empty.
        stickerLayout.reset(inverseMatrix);
        forbiddenLayout.reset(inverseMatrix);
        virtualWallLayout.reset(inverseMatrix);
        appointIv.reset(inverseMatrix);
        splitView.reset(inverseMatrix);
    }

    public void setViewSize(float viewWidth, float viewHeight) {//do nothing
    }

    public void drawMap(Bitmap mapBitmap, int width, int height, PointF origin) {
        // The origin is kept in originPointF as well as passed to the base map with the bitmap and
        // its size.
        originPointF = origin;
        laserMapView.drawMap(mapBitmap, width, height, origin);
    }

    public void setPathWidth(float width) {
        pathView.setPathWidth(width);
    }

    public void setPathColor(String color) {
        pathView.setPathColor(color);
    }

    public void drawPath(List<LaserPoint> path) {
        pathView.setPathList(path);
    }

    /**
     * Hands the path and the current point type map to the path layer together.
     */
    public void drawPathWithType(List<LaserPoint> path,HashMap currentPointType) {
        pathView.setPathWithType(path,currentPointType);
    }

    public void drawCurrentPoint(PointF pointF) {
        pileView.setCurrentPoint(pointF);
    }

    public void drawCurrentPointWithMap(HashMap mapPoint) {
        // Overload that takes the current point as a map instead of a PointF.
        pileView.setCurrentPoint(mapPoint);
    }

    public void setPlanPathWidth(float width) {
        pathView.setPlanPathWidth(width);
    }

    public void setPlanPathColor(String color) {
        pathView.setPlanPathColor(color);
    }

    /**
     * The plan path is separate from the travelled path and uses its own width and color setters.
     */
    public void drawPlanPath(List<PointF> planPath) {
        pathView.setPlanPathList(planPath);
    }

    public void setMarkerIcon(Bitmap bitmap) {
        pileView.setCurrentPointIcon(bitmap);
    }

    public void setPileIcon(Bitmap bitmap) {
        pileView.setPileIcon(bitmap);
    }

    public void setPilePosition(HashMap<String, Object> pileMapData) {
        pileView.setPilePosition(pileMapData);
    }

    public void setMaxScale(float maxScale) {
        scaleLayout.setMaxScale(maxScale);
    }

    protected List<List<PointF>> mSweepRegionList;
    protected List<List<PointF>> mVirtualWallList;
    protected List<List<PointF>> mVirtualAreaList;
    protected PointF mAppoint;

    @Override
    public void drawAppoint(PointF mapPoint) {
        // The appoint point is stored before the init check, so it is kept even when the map is
        // not initialised yet and drawing through StateBaseMap is skipped.
        mAppoint = mapPoint;
        if (isInitMap()) {
            super.drawAppoint(mapPoint);
        }
    }

    protected PointF originPointF;

    public void setViewManagerId(int id) {
        // Passes the React view-manager id to the forbidden, sticker, wall and split layers.
        forbiddenLayout.setViewManagerId(id);
        stickerLayout.setViewManagerId(id);
        virtualWallLayout.setViewManagerId(id);
        splitView.setViewManagerId(id);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onStateChanged(String mapId, int state) {
        L.d(TAG, "onStateChanged:" + state);
        // Only the main map reacts. In sweep-region edit mode the sticker layout rises to z 5,
        // above pile (4) and path (3) but below the layers at 6; any other state returns it to 2.
        if (!SweeperMapStateManager.getInstance().isMainMap(this)) {
            return;
        }
        boolean isEdit = SweeperMapStateManager.getInstance().isEdit(getMapId());
        if (state == SweeperMapType.SWEEP_REGION && isEdit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stickerLayout.setTranslationZ(5);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stickerLayout.setTranslationZ(2);
            }
        }
    }

    public MapSplitData getMapPointsData(String mapId) {
        return null;
    }

    public void updateSplitType(final String mapId, final int type) {
        // post defers the change to this view's message queue, and the mapId check ensures only
        // the view showing that map reacts. For example, a SPLIT or MERGE type hides the path
        // layer, and any other type shows it again.
        post(new Runnable() {
            @Override
            public void run() {
                if (TYRCTLaserView.this.mapId.equals(mapId)) {
                    if (MapSplitEnum.to(type) == MapSplitEnum.SPLIT
                            || MapSplitEnum.to(type) == MapSplitEnum.MERGE) {
                        pathView.setVisibility(GONE);
                    } else {
                        pathView.setVisibility(VISIBLE);
                    }
                }
            }
        });

    }

    public void setScale(double scale) {
        // Narrows the double to float for the ScaleLayout's initial scale.
        scaleLayout.setInitScale((float) scale);
    }
}
