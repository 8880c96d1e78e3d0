/*
 * Passes React Native props to a TYRCTLaserMap view. Sizes, colors and widths are applied at once
 * on the calling thread. Map, path, plan path, pile, appointment and region data go through a
 * CommandQueue shared by every view this manager serves. Each queued task parses its payload,
 * posts the drawing call to a main-looper Handler, and calls dequeue() once the draw is done or
 * the input is rejected, which asks the queue for its next task. Icon props load images through
 * the Fresco pipeline and fall back to bundled drawables when the URI is empty or loading fails.
 * Overlay data and colors go to MapStateManager when the view is its main map view; otherwise data
 * goes to the view and colors to SweepMapManager.
 */
package com.tuya.reactnativesweeper.viewmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tuya.reactnativesweeper.R;
import com.tuya.reactnativesweeper.utils.BitmapScaler;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.manager.CommandQueue;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.manager.SweepMapManager;
import com.tuya.reactnativesweeper.view.laserMap.LaserPoint;
import com.tuya.reactnativesweeper.view.laserMap.TYRCTLaserMap;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TYRCTLaserMapManager extends SimpleViewManager<TYRCTLaserMap> {
    static final String TAG = "TYRCTLaserMapManager";
    /**
     * Last width and height props received; both start at 0. React Native uses one manager
     * instance for every view of this type, so these fields hold the latest value from whichever
     * view set them.
     */
    private float width;
    private float height;
    /**
     * Serializes the parse-and-draw tasks of all views. It is created only in getName, so getName
     * must run before any setter that enqueues, or enqueue would hit a null field.
     */
    private CommandQueue laserMapParseQueue;

    Handler handler;

    //子线程回到主线程
    {
        // Bound to the main looper, so every post lands on the UI thread whatever thread the
        // queued task runs on; all view drawing from queued tasks goes through it.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Defaults in #AARRGGBB form, alpha first. The virtual color is used when the virtual area or
     * virtual wall color prop is empty, the sweep color when the sweep region color is empty.
     */
    private final static String DEFAULT_VIRTUAL_COLOR = "#80F5A623";
    private final static String DEFAULT_SWEEP_COLOR = "#3DFFFFFF";

    @Override
    public String getName() {
        // Each call builds a fresh queue and replaces the field, so tasks still waiting in an
        // earlier queue are no longer reachable from dequeue().
        laserMapParseQueue = new CommandQueue();
        return "TYRCTLaserMap";
    }

    @Override
    protected TYRCTLaserMap createViewInstance(ThemedReactContext reactContext) {
        // A new view per React instance; all of them share this manager's queue, handler and size
        // fields.
        return new TYRCTLaserMap(reactContext);
    }

    @ReactProp(name = "width")
    public void setWidth(TYRCTLaserMap laserMap, float proportion) {
        // Example: width 300 arrives while height is still 0, so nothing is sized; when height 200
        // follows, setHeight calls setViewSize(300, 200). The value is passed as is, not converted
        // from DIP.
        this.width = proportion;
        if (width > 0 && height > 0) {
            laserMap.setViewSize(width, height);
        }
    }


    @ReactProp(name = "height")
    public void setHeight(TYRCTLaserMap laserMap, float proportion) {
        this.height = proportion;
        if (width > 0 && height > 0) {
            laserMap.setViewSize(width, height);
        }
    }

    @ReactProp(name = "pathWidth")
    public void setPathWidth(TYRCTLaserMap laserMap, float pathWidth) {
        // Converted from DIP to pixels by screen density; for example 2 at density 3 becomes 6
        // pixels.
        laserMap.setPathWidth(PixelUtil.toPixelFromDIP(pathWidth));
    }

    @ReactProp(name = "edit")
    public void setEdit(TYRCTLaserMap laserMap, boolean edit) {
        // Editing state is kept in the MapStateManager singleton, keyed by this view, not on the
        // view itself.
        MapStateManager.getInstance().setMapEditing(laserMap, edit);
    }


    @ReactProp(name = "pathColor")
    public void setPathColor(TYRCTLaserMap laserMap, String pathColor) {
        laserMap.setPathColor(pathColor);
    }


    @ReactProp(name = "mapData")
    public void setMapData(final TYRCTLaserMap laserMap, final ReadableMap mapData) {
        L.i(TAG, "RN  setMapData is called --" + mapData);
        if (mapData == null) {
            return;
        }
        // All four keys are checked up front on the calling thread; a missing key drops the update
        // with only a log, and nothing is enqueued.
        if (!mapData.hasKey("origin") || !mapData.hasKey("width") ||
                !mapData.hasKey("height") || !mapData.hasKey("data")) {
            L.e(TAG, "setMapData  Parameters illegal ");
            return;
        }
        final ReadableMap origin = mapData.getMap("origin");
        if (!origin.hasKey("x") || !origin.hasKey("y")) {
            L.e(TAG, "setMapData  origin have not x y  key illegal");
            return;
        }
        // Keys present with null values are rejected too, so the getDouble calls inside the task
        // only ever see non-null x and y.
        if (origin.getDynamic("x").isNull() || origin.getDynamic("y").isNull()) {
            L.e(TAG, "setMapData  x  y is null ");
            return;
        }
        // origin and mapData are captured here and read only when the task runs.
        laserMapParseQueue.enqueue("MAP", new Runnable() {
            @Override
            public void run() {
                double x = origin.getDouble("x");
                double y = origin.getDouble("y");
                final PointF originPoint = new PointF((float) x, (float) y);
                final int mapWidth = mapData.getInt("width");
                final int mapHeight = mapData.getInt("height");
                String mapDataStr = mapData.getString("data");
                // An empty data string ends the task without drawing, but dequeue() is still
                // called so the queue is asked for its next task.
                if (TextUtils.isEmpty(mapDataStr)) {
                    dequeue();
                    return;
                }
                final List<Integer> dataIntList;
                // data is a JSON array of integers, one per pixel; a null or empty parse result is
                // rejected.
                if (CollectionUtils.isEmpty(dataIntList = JSON.parseArray(mapDataStr, Integer.class))) {
                    L.e(TAG, "setMapData  dataIntList  empty --");
                    dequeue();
                    return;
                }
                // The pixel count must match the grid exactly: width 4 and height 3 need 12
                // integers, and 11 or 13 drops the map.
                if (mapWidth * mapHeight != dataIntList.size()) {
                    L.e(TAG, "setMapData  width*height -> " + mapWidth + "*" + mapHeight + " !=" + dataIntList.size());
                    dequeue();
                    return;
                }
                // Unboxed into an int array because Bitmap.createBitmap takes int colors; each is
                // read as a packed ARGB_8888 color, row by row from the top left, so index i maps
                // to column i % width and row i / width.
                final int[] pixels = new int[dataIntList.size()];
                for (int i = 0; i < dataIntList.size(); i++) {
                    pixels[i] = dataIntList.get(i);
                }
                final Bitmap bitmap = Bitmap.createBitmap(pixels, mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
                //主线程add
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        laserMap.drawMap(bitmap, mapWidth, mapHeight, originPoint);
                        L.d(TAG, "really drawMap size=" + pixels.length +
                                " origin=" + originPoint.toString());
                        dequeue();
                    }
                });
            }
        });

    }


    @ReactProp(name = "pathData")
    public void setPathData(final TYRCTLaserMap laserMap, final String pathJson) {
        if (pathJson == null) {
            return;
        }
        L.d(TAG, "path data =" + pathJson);
        laserMapParseQueue.enqueue("PATH", new Runnable() {
            @Override
            public void run() {
                // pathJson is a JSON array of point objects; parsing to HashMap keeps every field,
                // including skip, which PointF parsing would drop.
                final List<HashMap> paths = JSON.parseArray(pathJson, HashMap.class);
                if (paths == null) {
                    dequeue();
                    return;
                }
                //去除 skip==1的点
                final CopyOnWriteArrayList<HashMap> list = new CopyOnWriteArrayList<>();
                // A CopyOnWriteArrayList is used because pointFilter removes entries while
                // iterating it; its iterator walks a snapshot, so removal does not throw
                // ConcurrentModificationException.
                list.addAll(paths);
                // The filtered list is serialized back to JSON and parsed again as PointF, keeping
                // only x and y of the entries not marked skip.
                final List<PointF> points = JSON.parseArray(pointFilter(list), PointF.class);
                if (points == null) {
                    dequeue();
                    return;
                }
                // A size difference means some entries had skip equal to 1. Example: 5 entries
                // with 2 skipped give 3 points, so the full path is drawn as LaserPoint objects
                // with the flag true; with none skipped, the plain PointF list is drawn.
                final boolean useLaserPoints = (paths.size() != points.size());
                //主线程add
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (useLaserPoints) {
                            // The original, unfiltered JSON is parsed here on the main thread, so
                            // the skipped entries also reach drawPath as LaserPoint values.
                            List<LaserPoint> laserPoints = JSON.parseArray(pathJson, LaserPoint.class);
                            laserMap.drawPath(laserPoints, true);
                        } else {
                            laserMap.drawPath(points);
                        }
                        L.d(TAG, "really drawPath size=" + points.size());
                        dequeue();
                    }
                });

            }
        });
    }


    @ReactProp(name = "planPathData")
    public void setPlanPathData(final TYRCTLaserMap laserMap, final String planPathJson) {
        if (planPathJson == null) {
            return;
        }
        laserMapParseQueue.enqueue("PLAN_PATH", new Runnable() {
            @Override
            public void run() {
                // Plan path JSON is parsed straight to PointF with no skip filtering; only a null
                // result is rejected, so an empty array still reaches drawPlanPath.
                final List<PointF> planPoints = JSON.parseArray(planPathJson, PointF.class);
                if (planPoints == null) {
                    dequeue();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        L.d(TAG, "really draw  planPathList size=" + planPoints.size());
                        laserMap.drawPlanPath(planPoints);
                        dequeue();
                    }
                });
            }
        });
    }

    @ReactProp(name = "planPathWidth")
    public void setPlanPathWidth(TYRCTLaserMap laserMap, float pathWidth) {
        // Converted from DIP to pixels the same way as pathWidth.
        laserMap.setPlanPathWidth(PixelUtil.toPixelFromDIP(pathWidth));
    }

    @ReactProp(name = "planPathColor")
    public void setPlanPathColor(TYRCTLaserMap laserMap, String pathColor) {
        laserMap.setPlanPathColor(pathColor);
    }


    @ReactProp(name = "currentPos")
    public void setCurrentPos(TYRCTLaserMap laserMap, @Nullable final ReadableMap currentPos) {
    }

    @ReactProp(name = "markerIcon")
    public void setMarkerIcon(final TYRCTLaserMap laserMap, String proportion) {
        // An empty or null URI falls back to the bundled current-position drawable, scaled to 32
        // by 32 through BitmapScaler.
        if (TextUtils.isEmpty(proportion)) {
            laserMap.setMarkerIcon(BitmapScaler.scaleBitmap(BitmapFactory.decodeResource(laserMap.getResources(), R.drawable.panel_current),
                    32, 32));
            return;
        }
        // The string is treated as a URI for the Fresco pipeline; autoRotate applies the image's
        // orientation metadata, and the manager is passed as caller context.
        Uri imageUri = Uri.parse(proportion);
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource
                = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, TYRCTLaserMapManager.this);
        // Callbacks run through CallerThreadExecutor, on whichever thread delivers the result, not
        // through the main-thread Handler; the view setter is called from there.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                if (dataSource.isFinished() && bitmap != null) {
                    // Intermediate results are ignored; only a finished, non-null bitmap is passed
                    // through Bitmap.createBitmap to the view, and the data source is closed after
                    // that.
                    Bitmap bmp = Bitmap.createBitmap(bitmap);
                    laserMap.setMarkerIcon(bmp);
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure the source is closed and the default marker icon is set, so a failed
                // load leaves the bundled icon in place.
                if (dataSource != null) {
                    dataSource.close();
                }
                laserMap.setMarkerIcon(BitmapScaler.scaleBitmap(BitmapFactory.decodeResource(laserMap.getResources(), R.drawable.panel_current),
                        32, 32));
            }
        }, CallerThreadExecutor.getInstance());

    }


    @ReactProp(name = "pilePosition")
    public void setPilePos(final TYRCTLaserMap laserMap, final @Nullable ReadableMap position) {
        // A null map is ignored here, while a map lacking x or y clears the pile marker inside the
        // task.
        if (position == null) {
            return;
        }

        laserMapParseQueue.enqueue("PILE", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Three outcomes: missing keys clear the pile by passing null, null values
                        // only log and leave the current pile position unchanged, and numeric
                        // values set the new position.
                        if (!position.hasKey("x") || !position.hasKey("y")) {
                            L.w(TAG, "setPilePos  Point empty  so do clear");
                            laserMap.setPilePosition(null);
                        } else {
                            if (position.getDynamic("x").isNull() || position.getDynamic("y").isNull()) {
                                L.e(TAG, "setPilePos  x  y is null ");
                            } else {
                                double x = position.getDouble("x");
                                double y = position.getDouble("y");
                                laserMap.setPilePosition(new PointF((float) x, (float) y));
                            }
                        }
                        dequeue();
                    }
                });

            }
        });
    }

    @ReactProp(name = "pileIcon")
    public void setPileIcon(final TYRCTLaserMap laserMap, String proportion) {
        if (TextUtils.isEmpty(proportion)) {
            // Same flow as markerIcon, with the pile drawable scaled to 42 by 42.
            laserMap.setPileIcon(BitmapScaler.scaleBitmap(BitmapFactory.decodeResource(laserMap.getResources(), R.drawable.panel_pile),
                    42, 42));
            return;
        }
        Uri imageUri = Uri.parse(proportion);
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource
                = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, TYRCTLaserMapManager.this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                if (dataSource.isFinished() && bitmap != null) {
                    Bitmap bmp = Bitmap.createBitmap(bitmap);
                    laserMap.setPileIcon(bmp);
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                laserMap.setPileIcon(BitmapScaler.scaleBitmap(BitmapFactory.decodeResource(laserMap.getResources(), R.drawable.panel_pile),
                        42, 42));
            }
        }, CallerThreadExecutor.getInstance());

    }


    @ReactProp(name = "appointData")
    public void setAppointData(final TYRCTLaserMap laserMap, final ReadableArray array) {
        if (array == null) {
            return;
        }
        L.i(TAG, "setAppointData is called data size=" + array.size());
        laserMapParseQueue.enqueue("APPOINT", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PointF point = null;
                        // Only the last entry with both x and y is kept. Example: for three
                        // entries where the third lacks y, the second one's point is drawn; an
                        // empty array, or one with no complete entry, passes null.
                        for (int i = 0; i < array.size(); i++) {
                            ReadableMap point_1 = array.getMap(i);
                            if (!point_1.hasKey("x") || !point_1.hasKey("y")) {
                                continue;
                            }
                            double x = point_1.getDouble("x");
                            double y = point_1.getDouble("y");
                            point = new PointF((float) x, (float) y);
                        }
                        L.d(TAG, "setAppointData really called " );
                        // The main map view delegates appointment drawing to MapStateManager; any
                        // other view draws it itself.
                        if (!MapStateManager.getInstance().isMainMapView(laserMap)){
                            laserMap.drawAppoint(point);
                        }else {
                            MapStateManager.getInstance().drawAppoint(point);
                        }
                        dequeue();
                    }
                });
            }
        });
    }


    @ReactProp(name = "appointIcon")
    public void setAppointIcon(final TYRCTLaserMap laserMap, String proportion) {
        if (TextUtils.isEmpty(proportion)) {
            // Unlike the marker and pile icons, the appointment icon is stored on the
            // MapStateManager singleton at full decoded size, with no scaling, so it applies
            // wherever that manager draws appointments.
            MapStateManager.getInstance().setIcon(BitmapFactory.decodeResource(laserMap.getResources(), R.drawable.panel_appoint));
            return;
        }
        Uri imageUri = Uri.parse(proportion);
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource
                = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, TYRCTLaserMapManager.this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                if (dataSource.isFinished() && bitmap != null) {
                    Bitmap bmp = Bitmap.createBitmap(bitmap);
                    MapStateManager.getInstance().setIcon(bmp);
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                MapStateManager.getInstance().setIcon(BitmapFactory.decodeResource(laserMap.getResources(), R.drawable.panel_appoint));
            }
        }, CallerThreadExecutor.getInstance());
    }


    @ReactProp(name = "factorInfo")
    public void setZoomFactor(final TYRCTLaserMap laserMap, ReadableMap factor) {
        if (factor == null) return;
        L.i(TAG, "zoom factor is " + factor.toString());
        // The factor map is converted to a HashMap and stored as MapStateManager extras; nothing
        // is drawn here.
        MapStateManager.getInstance().setExtras(factor.toHashMap());
    }

    @ReactProp(name = "sweepRegionColor")
    public void setSweepRegionColor(final TYRCTLaserMap laserMap, String colorStr) {
        // Color routing: the main map view stores its color in MapStateManager, any other view in
        // SweepMapManager. An empty or null string selects the default color.
        if (MapStateManager.getInstance().isMainMapView(laserMap)) {
            if (TextUtils.isEmpty(colorStr)) {
                MapStateManager.getInstance().setSweepRegionData(DEFAULT_SWEEP_COLOR);
                return;
            }
            L.i(TAG, "setSweepRegionColor is called color=" + colorStr);
            MapStateManager.getInstance().setSweepRegionData(colorStr);
        } else {
            if (TextUtils.isEmpty(colorStr)) {
                SweepMapManager.getInstance().setSweepRegionData(DEFAULT_SWEEP_COLOR);
                return;
            }
            L.i(TAG, "setHistorySweepRegionColor is called color=" + colorStr);
            SweepMapManager.getInstance().setSweepRegionData(colorStr);
        }
    }


    @ReactProp(name = "virtualAreaColor")
    public void setVirtualAreaColor(final TYRCTLaserMap laserMap, String colorStr) {
        // Same routing as the sweep region color, with the virtual color as default.
        if (MapStateManager.getInstance().isMainMapView(laserMap)) {
            if (TextUtils.isEmpty(colorStr)) {
                MapStateManager.getInstance().setVirtualAreaData(DEFAULT_VIRTUAL_COLOR);
                return;
            }
            L.i(TAG, "setVirtualAreaColor is called color=" + colorStr);
            MapStateManager.getInstance().setVirtualAreaData(colorStr);
        } else {
            if (TextUtils.isEmpty(colorStr)) {
                SweepMapManager.getInstance().setVirtualAreaData(DEFAULT_VIRTUAL_COLOR);
                return;
            }
            L.i(TAG, "setHistoryVirtualAreaColor is called color=" + colorStr);
            SweepMapManager.getInstance().setVirtualAreaData(colorStr);
        }
    }


    @ReactProp(name = "virtualWallColor")
    public void setVirtualWallColor(final TYRCTLaserMap laserMap, String colorStr) {
        // Walls share the virtual area default color.
        if (MapStateManager.getInstance().isMainMapView(laserMap)) {
            if (TextUtils.isEmpty(colorStr)) {
                MapStateManager.getInstance().setVirtualWallData(DEFAULT_VIRTUAL_COLOR);
                return;
            }
            L.i(TAG, "virtualWallColor is called color=" + colorStr);
            MapStateManager.getInstance().setVirtualWallData(colorStr);
        } else {
            if (TextUtils.isEmpty(colorStr)) {
                SweepMapManager.getInstance().setVirtualWallData(DEFAULT_VIRTUAL_COLOR);
                return;
            }
            L.i(TAG, "virtualHistoryWallColor is called color=" + colorStr);
            SweepMapManager.getInstance().setVirtualWallData(colorStr);
        }
    }


    @ReactProp(name = "sweepRegionData")
    public void setSweepRegionData(final TYRCTLaserMap laserMap, final ReadableArray array) {
        if (array == null) {
            return;
        }
        L.d(TAG, "sweep region " + array);
        // Data is an array of regions, each an array of {x, y} maps; the conversion to PointF
        // lists happens on the main thread inside the posted step.
        laserMapParseQueue.enqueue("SWEEP_REGION", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-main views draw regions themselves; the main map view hands them to
                        // MapStateManager.
                        if (!MapStateManager.getInstance().isMainMapView(laserMap)) {
                            laserMap.drawSweepRegion(getPointListByArray(array));
                        } else {
                            MapStateManager.getInstance().drawSweepRegion(getPointListByArray(array));
                        }
                        L.i(TAG, "setSweepRegionData is called data size=" + array.size());
                        dequeue();
                    }
                });
            }
        });

    }

    @ReactProp(name = "virtualAreaData")
    public void setVirtualAreaData(final TYRCTLaserMap laserMap, final ReadableArray array) {
        if (array == null) {
            return;
        }

        L.d(TAG, "forbidden area " + array);
        // Forbidden areas follow the same queue, routing and conversion as sweep regions.
        laserMapParseQueue.enqueue("VIRTUAL_AREA", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!MapStateManager.getInstance().isMainMapView(laserMap)) {
                            laserMap.drawVirtualArea(getPointListByArray(array));
                        } else {
                            MapStateManager.getInstance().drawVirtualArea(getPointListByArray(array));
                        }
                        L.i(TAG, "setVirtualAreaData is called data size=" + array.size());
                        dequeue();
                    }
                });
            }
        });
    }

    @ReactProp(name = "virtualWallData")
    public void setVirtualWallData(final TYRCTLaserMap laserMap, final ReadableArray array) {
        if (array == null) {
            return;
        }
        L.d(TAG, "virtual wall " + array.toString());
        // Virtual walls use the same path, each wall given as one inner array of points.
        laserMapParseQueue.enqueue("VIRTUAL_WALL", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!MapStateManager.getInstance().isMainMapView(laserMap)) {
                            laserMap.drawVirtualWall(getPointListByArray(array));
                        } else {
                            MapStateManager.getInstance().drawVirtualWall(getPointListByArray(array));
                        }
                        L.i(TAG, "setVirtualWallData is called data size=" + array.size());
                        dequeue();
                    }
                });

            }
        });

    }


    @ReactProp(name = "maxZoomScale")
    public void setMaxZoomScale(final TYRCTLaserMap laserMap, float maxZoomScale) {
        // Values of 1 or below are ignored, and the view keeps its previous maximum scale.
        if (maxZoomScale > 1) {
            laserMap.setMaxScale(maxZoomScale);
        }
    }


    //过滤skip的点集
    private String pointFilter(CopyOnWriteArrayList<HashMap> paths) {
        // Removes each entry whose skip value is exactly 1; entries without skip are kept. The
        // cast unboxes the parsed value, so skip must parse as an integer.
        for (HashMap point : paths) {
            if (point.containsKey("skip") && (int) point.get("skip") == 1) {
                paths.remove(point);
            }
        }
        // Returns the remaining entries as JSON for reparsing; the list passed in is changed as
        // well.
        return JSON.toJSONString(paths);
    }


    /**
     * Parses a JSON array of points and returns the last one, or null when the array is empty.
     */
    private PointF getCurrentPoint(String currentPoint) {
        List<PointF> list = JSON.parseArray(currentPoint, PointF.class);
        if (list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Converts an array of point arrays into a list of PointF lists in the same order. Entries
     * missing x or y are skipped, but their region is still added, so [[{x:1,y:2},{x:3}],[]] gives
     * [[(1,2)],[]].
     */
    final List<List<PointF>> getPointListByArray(ReadableArray array) {
        final List<List<PointF>> pointList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            ReadableArray xyArray = array.getArray(i);
            List<PointF> list = new ArrayList<>();
            for (int j = 0; j < xyArray.size(); j++) {
                ReadableMap point = xyArray.getMap(j);
                if (point.hasKey("x") && point.hasKey("y")) {
                    double x = point.getDouble("x");
                    double y = point.getDouble("y");
                    list.add(new PointF((float) x, (float) y));
                }
            }
            pointList.add(list);
        }
        return pointList;
    }

    /**
     * Every queued task calls this on each exit path, after its draw on success, to ask the queue
     * to run its next task.
     */
    final void dequeue() {
        laserMapParseQueue.runNext();
    }

}
