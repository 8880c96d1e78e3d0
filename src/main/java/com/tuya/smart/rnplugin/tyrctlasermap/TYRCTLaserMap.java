/*
 * Connects a React Native laser-map component to TYRCTLaserView. Each @ReactProp setter either
 * passes a value to the view, stores it in the SweeperMapStateManager singleton (usually keyed by
 * view.getMapId()), or queues a parsing job on laserMapParseQueue. Queued jobs do their parsing
 * first and then post the view calls to the main-thread handler. Each job calls dequeue() when it
 * finishes, either on an early return or at the end of its posted runnable. getName() creates the
 * queue, so it must run before any queuing setter. The four event methods forward view events to
 * JavaScript under the names registered in getExportedCustomBubblingEventTypeConstants.
 */
package com.tuya.smart.rnplugin.tyrctlasermap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.manager.SweeperMapRunQueue;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.BitmapUtil;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.util.PointUtil;
import com.tuya.reactnativesweeper.view.laserMap.LaserPoint;
import com.tuya.reactnativesweeper.view.laserMap.TYRCTLaserView;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One manager instance serves every TYRCTLaserView it creates. The width, height, queue and React
 * context fields are therefore shared by all of those views, not kept per view.
 */
public class TYRCTLaserMap extends SimpleViewManager<TYRCTLaserView> implements ITYRCTLaserMapSpec<TYRCTLaserView> {
    private static final String TAG = "TYRCTLaserMapManager";
    /**
     * Color strings applied when JavaScript sends an empty color. The sweep-region setter uses the
     * first one, and both the virtual-area and virtual-wall setters use the second.
     */
    private static final String DEFAULT_SWEEP_COLOR = "#3DFFFFFF";
    private static final String DEFAULT_VIRTUAL_COLOR = "#80F5A623";
    /**
     * Handler bound to the main looper. Queued jobs use it to reach the view, because Android
     * views may only be changed on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last width and height received from JavaScript. They are kept between the two setters so the
     * view is sized only once both are known.
     */
    private float width;
    private float height;
    /**
     * Orders the tagged jobs (MAP, PATH, PLAN_PATH, PILE, APPOINT, region data). It is created in
     * getName() and released step by step through dequeue().
     */
    private SweeperMapRunQueue laserMapParseQueue;

    @ReactProp(name = "width")
    @Override
    public void setWidth(final TYRCTLaserView view, float width) {
        // Props can arrive in either order. For example, width 300 arriving while height is still
        // 0 does nothing; a later height of 200 then calls setViewSize(300, 200).
        this.width = width;
        if (this.width > 0 && this.height > 0) {
            view.setViewSize(this.width, this.height);
        }
    }

    @ReactProp(name = "height")
    @Override
    public void setHeight(final TYRCTLaserView view, float height) {
        // Logs the view id only; it has no effect on sizing.
        L.d(TAG, "viewid:" + view.getId());
        this.height = height;
        if (this.width > 0 && this.height > 0) {
            view.setViewSize(this.width, this.height);
        }
    }


    @ReactProp(name = "maxZoomScale")
    @Override
    public void setMaxZoomScale(final TYRCTLaserView view, final float scale) {
        // A scale of 1 or less is ignored, and the view keeps its earlier maximum.
        if (scale > 1) {
            view.setMaxScale(scale);
        }
    }

    @ReactProp(name = "mapData")
    @Override
    public void setMapData(final TYRCTLaserView view, final ReadableMap data) {
        // The manager id is set before the null check, so even a null mapData prop tags the view
        // with its React id.
        view.setViewManagerId(view.getId());
        if (data == null) {
            return;
        }
        // Calling toString() here only probes the map. If rendering it throws, the map is rejected
        // with a log and nothing is queued.
        try {
            data.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
            L.e(TAG, "mapData data err");
            return;
        }
        // Every map needs an origin and a size. Without them the job is never queued, so no
        // dequeue() is needed here.
        if (!data.hasKey("origin") || !data.hasKey("width") || !data.hasKey("height")) {
            L.e(TAG, "setMapData  Parameters illegal ");
            return;
        }
        // Pixels must come from either a ready "data" array or all three of "map", "pointCount"
        // and "roomIdColorMap". A map that has only some of the three and no "data" is rejected.
        if (!data.hasKey("data") && !(data.hasKey("map") && data.hasKey("pointCount") && data.hasKey("roomIdColorMap"))) {
            L.e(TAG, "setMapData  Parameters illegal ");
            return;
        }
        final ReadableMap origin = data.getMap("origin");
        if (!origin.hasKey("x") || !origin.hasKey("y")) {
            L.e(TAG, "setMapData  origin have not x y  key illegal");
            return;
        }
        // The keys may be present but hold JS null. getDouble would fail on those inside the job,
        // so they are rejected here instead.
        if (origin.getDynamic("x").isNull() || origin.getDynamic("y").isNull()) {
            L.e(TAG, "setMapData  x  y is null ");
            return;
        }

        // The rest of the work runs as the "MAP" job. From here on, every return must call
        // dequeue(), or the jobs queued after this one are held.
        laserMapParseQueue.enqueue("MAP", new Runnable() {
            @Override
            public void run() {
                double ox = origin.getDouble("x");
                double oy = origin.getDouble("y");
                // Origin of the map in the view's coordinates. It is passed unchanged to drawMap.
                final PointF originPoint = new PointF((float) ox, (float) oy);
                int width = data.getInt("width");
                // A zero size is raised to 1 so that width*height is never zero. For example,
                // width 0 and height 5 becomes 1×5, which expects exactly five pixels.
                if (width == 0) {
                    width = 1;
                }
                int height = data.getInt("height");
                if (height == 0) {
                    height = 1;
                }
                String dataStr = null;
                String mapStr = null;
                int pointCount = 0;
                HashMap<String, String> roomIdColorMap = null;
                // 0 means no flip. mapDataTransition only changes the data for value 5.
                int flipOrientation = 0;
                if (data.hasKey("map")) {
                    mapStr = data.getString("map");
                }
                if (data.hasKey("data")) {
                    dataStr = data.getString("data");
                }
                if (data.hasKey("pointCount")) {
                    pointCount = data.getInt("pointCount");
                }
                if (data.hasKey("flipOrientation")) {
                    flipOrientation = data.getInt("flipOrientation");
                }

                // The room color map is stored in the state manager as soon as it parses. It stays
                // there even if a later size check ends the job without drawing.
                if (data.hasKey("roomIdColorMap")) {
                    String roomIdColorStr = data.getString("roomIdColorMap");
                    L.i(TAG, "roomIdColorStr:" + roomIdColorStr);
                    if (!TextUtils.isEmpty(roomIdColorStr)) {
                        roomIdColorMap = JSON.parseObject(roomIdColorStr, HashMap.class);
                        SweeperMapStateManager.getInstance().setRoomIdColorMap(roomIdColorMap);

                        // This loop only logs each color. A string that Color.parseColor rejects
                        // is reported and skipped, and it does not stop the map.
                        Set<Map.Entry<String, String>> set = roomIdColorMap.entrySet();
                        Iterator<Map.Entry<String, String>> it = set.iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            try {
                                L.d(TAG, "id:" + entry.getKey() + " color:" + Color.parseColor(entry.getValue()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                final int resultWidth = width;
                final int resultHeight = height;

                // With no "data" string, the map-based inputs must all be usable. An empty "map",
                // a zero pointCount or a missing color map ends the job.
                if (TextUtils.isEmpty(dataStr)) {
                    if (TextUtils.isEmpty(mapStr) || pointCount == 0 || roomIdColorMap == null) {
                        dequeue();
                        return;
                    }
                }

                // The list stays empty unless all map-based inputs are present. A map given
                // alongside "data" is still parsed, but its result is only used when "data" is
                // empty.
                List<Integer> mapList = new ArrayList<>();
                if (!TextUtils.isEmpty(mapStr) && pointCount != 0 && roomIdColorMap != null) {
                    mapList = parseMap(mapStr, pointCount, flipOrientation, roomIdColorMap);
                    L.i(TAG, mapStr.length() + "");
                }
                // The flip is applied only to pixels built from "map". Pixels supplied directly in
                // "data" are used as given, and only when they fill the map; else the size check
                // below rejects them.
                if (mapList.size() == resultWidth * resultHeight && flipOrientation != 0) {
                    mapList = mapDataTransition(mapList, resultWidth, resultHeight, flipOrientation);
                }

                // Nothing to draw: there is no "data", and the map string gave no keys, for
                // example because pointCount exceeded its length.
                if (TextUtils.isEmpty(dataStr)) {
                    if (mapList.size() == 0) {
                        dequeue();
                        return;
                    }
                }

                // A non-empty "data" string wins over the list built from "map". It is parsed as a
                // JSON array of ARGB color ints.
                List<Integer> dataIntList = null;
                if (!TextUtils.isEmpty(dataStr)) {
                    dataIntList = JSON.parseArray(dataStr, Integer.class);
                } else {
                    dataIntList = mapList;
                }

                // An empty pixel list is replaced by a single transparent pixel. The size check
                // below only accepts it when the map is 1×1, for example when both sizes arrived
                // as 0.
                if (CollectionUtils.isEmpty(dataIntList)) {
                    L.e(TAG, "setMapData  dataIntList  empty --");
                    dataIntList = new ArrayList<>();
                    // fully transparent white
                    dataIntList.add(0x00FFFFFF);
                }

                // The pixel count must match the grid exactly. For example, a 4×3 map needs 12
                // entries, and 11 or 13 end the job with a log.
                if (resultWidth * resultHeight != dataIntList.size()) {
                    L.e(TAG, "setMapData  width*height -> " + resultWidth + "*" + resultHeight + " !=" + dataIntList.size());
                    dequeue();
                    return;
                }

                // Room details are stored per map id. A parse failure in fastjson is not caught
                // here.
                if (data.hasKey("roomInfo")) {
                    String roomInfoStr = data.getString("roomInfo");
                    L.i(TAG, "roomInfoStr:" + roomInfoStr);
                    if (!TextUtils.isEmpty(roomInfoStr)) {
                        HashMap<String, RoomColorInfo> roomInfoMap = JSON.parseObject(roomInfoStr, new TypeReference<HashMap<String, RoomColorInfo>>() {
                        });
                        SweeperMapStateManager.getInstance().setRoomInfo(view.getMapId(), roomInfoMap);
                    }
                }

                // Point-type colors are stored globally, not per map, and logged the same way as
                // the room colors.
                if (data.hasKey("pointTypeColorMap")) {
                    String pointTypeColorStr = data.getString("pointTypeColorMap");
                    L.d(TAG, "pointTypeColorStr:" + pointTypeColorStr);
                    if (!TextUtils.isEmpty(pointTypeColorStr)) {
                        HashMap<String, String> pointInfoMap = JSON.parseObject(pointTypeColorStr, HashMap.class);
                        SweeperMapStateManager.getInstance().setPointTypeColorMap(pointInfoMap);

                        Set<Map.Entry<String, String>> set = pointInfoMap.entrySet();
                        Iterator<Map.Entry<String, String>> it = set.iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            try {
                                L.d(TAG, "id:" + entry.getKey() + " color:" + Color.parseColor(entry.getValue()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The state manager receives the raw color list before the bitmap is built, so it
                // holds the same pixels the view is about to show.
                SweeperMapStateManager.getInstance().setMapData(view.getMapId(), dataIntList, resultWidth, resultHeight);
                // A single pixel means the map was cleared, so the path, typed path and both
                // current-point markers are cleared on the main thread as well.
                if (dataIntList.size() == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<LaserPoint> emptyPath = new ArrayList<>();
                            view.drawPath(emptyPath);
                            view.drawPathWithType(emptyPath, null);
                            view.drawCurrentPoint(null);
                            view.drawCurrentPointWithMap(null);
                        }
                    });
                }
                // Defaults to false when "optimize" is absent.
                boolean isOptimize = false;
                if (data.hasKey("optimize")) {
                    isOptimize = data.getBoolean("optimize");
                }
                final int[] pixels;
                if (isOptimize) {
                    PointUtil pointUtil = PointUtil.getInstance();
                    long startTime = System.currentTimeMillis();
                    // PointUtil.medianFiltering receives the list and grid size and returns the
                    // pixel array used for the bitmap. The elapsed time is logged.
                    pixels = pointUtil.medianFiltering(dataIntList, resultWidth, resultHeight);
                    long currentTime = System.currentTimeMillis();
                    L.d(TAG, "after optimize：" + (currentTime - startTime) + "ms");
                } else {
                    // Unboxes the list into the int array that Bitmap.createBitmap takes. After
                    // the size check it holds exactly width*height entries.
                    pixels = new int[dataIntList.size()];
                    for (int i = 0; i < dataIntList.size(); i++) {
                        pixels[i] = dataIntList.get(i);
                    }
                }
                // The bitmap is built in row-major ARGB_8888 form on the job's thread, not the UI
                // thread. Only drawMap is posted to the main handler.
                final Bitmap bitmap = Bitmap.createBitmap(pixels, resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // dequeue() runs after drawMap, so a path or marker job queued after this
                        // map is handled only once the map has been drawn.
                        view.drawMap(bitmap, resultWidth, resultHeight, originPoint);
                        L.i(TAG, "really drawMap size=" + pixels.length + " origin=" + originPoint.toString());
                        dequeue();
                    }
                });
            }
        });

    }

    /**
     * Releases the current job in laserMapParseQueue. It is called only from inside queued jobs,
     * once per finished job.
     */
    private void dequeue() {
        laserMapParseQueue.deQueue();
    }

    @ReactProp(name = "factorInfo")
    @Override
    public void setFactorInfo(final TYRCTLaserView view, final ReadableMap readableMap) {
        // A null map leaves the stored zoom factor as it was. Otherwise the whole prop is stored
        // as a plain HashMap.
        if (readableMap == null) {
            return;
        }
        L.i(TAG, "zoom factor is " + readableMap.toString());
        SweeperMapStateManager.getInstance().setZoomFactor(readableMap.toHashMap());
    }

    @ReactProp(name = "pathWidth")
    @Override
    public void setPathWidth(final TYRCTLaserView view, float pathWidth) {
        // JavaScript sends density-independent units. PixelUtil converts them with the display
        // density, so on a density-3 screen 2 becomes 6 pixels.
        float realWidth = PixelUtil.toPixelFromDIP(pathWidth);
        view.setPathWidth(realWidth);
        L.d(TAG, "path width:" + realWidth + " pathwidth:" + pathWidth);
    }

    @ReactProp(name = "pathColor")
    @Override
    public void setPathColor(final TYRCTLaserView view, String pathColor) {
        // The color string is handed to the view as is, without any check here.
        view.setPathColor(pathColor);
        L.d(TAG, "pathColor:" + pathColor);
    }

    @ReactProp(name = "pathData")
    @Override
    public void setPathData(final TYRCTLaserView view, final String data) {

        // A null prop leaves the drawn path untouched. An empty JSON array ("[]") is what clears
        // it.
        if (data == null) {
            return;
        }
        laserMapParseQueue.enqueue("PATH", new Runnable() {
            @Override
            public void run() {
                // The path is first parsed into raw maps so the keys of its last entry ("skip",
                // "type", "dataColors") can be examined. If parsing gives null, the job ends here.
                final List<HashMap> allPathList = JSON.parseArray(data, HashMap.class);
                if (null == allPathList) {
                    dequeue();
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same JSON is parsed a second time, on the main thread, into
                        // LaserPoint objects for drawing.
                        List<LaserPoint> pathList = JSON.parseArray(data, LaserPoint.class);
                        if (pathList.size() == 0) {
                            //清空了
                            view.drawPath(pathList);
                            view.drawPathWithType(pathList, null);
                            view.drawCurrentPoint(null);
                            view.drawCurrentPointWithMap(null);

                        } else {
                            // Only the last entry decides how the whole path is drawn. It also
                            // supplies the current-point marker.
                            HashMap lastMap = allPathList.get(allPathList.size() - 1);
                            if (lastMap != null) {
                                L.i(TAG, "currentPoint:" + lastMap.toString());
                            }
                            boolean hasSkip = lastMap.containsKey("skip");
                            boolean hasColor = lastMap.containsKey("type");

                            // If the last entry has neither "skip" nor "type", the path is drawn
                            // as a plain path.
                            if (hasSkip || hasColor) {
                                // "skip" without "dataColors" also gives a plain path, with the
                                // marker at the last LaserPoint. "type", or "skip" together with
                                // "dataColors", selects the typed drawing from the raw map.
                                if (hasSkip && !lastMap.containsKey("dataColors")) {
                                    view.drawPath(pathList);
                                    view.drawCurrentPoint(pathList.get(pathList.size() - 1));
                                } else {
                                    view.drawPathWithType(pathList, lastMap);
                                    view.drawCurrentPointWithMap(lastMap);
                                }
                            } else {
                                view.drawPath(pathList);
                                view.drawCurrentPoint(pathList.get(pathList.size() - 1));
                            }
                        }
                        L.i(TAG, "really drawPath size=" + allPathList.size());
                        // dequeue() runs after drawing on the main thread, whichever branch drew
                        // the path.
                        dequeue();
                    }
                });//handler
            }
        });
    }

    @ReactProp(name = "planPathWidth")
    @Override
    public void setPlanPathWidth(final TYRCTLaserView view, float planPathWidth) {

        // Converted from density-independent units to pixels, the same way as pathWidth.
        float realWidth = PixelUtil.toPixelFromDIP(planPathWidth);
        view.setPlanPathWidth(realWidth);
    }

    @ReactProp(name = "planPathColor")
    @Override
    public void setPlanPathColor(final TYRCTLaserView view, String pathColor) {
        view.setPlanPathColor(pathColor);
        L.d(TAG, "planPathColor:" + pathColor);
    }

    @Override
    @ReactProp(name = "planPathData")
    public void setPlanPathData(final TYRCTLaserView view, final String data) {
        // A null prop keeps the current planned path.
        if (data == null) {
            return;
        }
        laserMapParseQueue.enqueue("PLAN_PATH", new Runnable() {
            @Override
            public void run() {
                // Each JSON element is mapped onto PointF fields by fastjson. If the result is
                // null, the job ends without drawing.
                final List<PointF> planPathList = JSON.parseArray(data, PointF.class);
                if (null == planPathList) {
                    dequeue();
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        L.d(TAG, "really draw  planPathList size=" + planPathList.size());
                        // Drawing and dequeue() both run on the main thread, after the parse.
                        view.drawPlanPath(planPathList);
                        dequeue();
                    }
                });//handler
            }
        });


    }

    @ReactProp(name = "currentPos")
    @Override
    public void setCurrentPos(final TYRCTLaserView view, final ReadableMap point) {
    }

    @ReactProp(name = "markerIcon")
    @Override
    public void setMarkerIcon(final TYRCTLaserView view, final String uri) {
        // An empty uri uses the bundled current-position drawable, passed through
        // BitmapUtil.getBitmap with 32, 32.
        if (TextUtils.isEmpty(uri)) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_current);
            view.setMarkerIcon(BitmapUtil.getBitmap(bitmap, 32, 32));
            return;
        }

        // Remote or local images are loaded through Fresco, with auto-rotation so EXIF orientation
        // is applied.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        // CallerThreadExecutor runs these callbacks on whichever thread Fresco delivers the result
        // on. No thread switch is made before calling the view.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Intermediate results are ignored. The icon is set only from the final, non-null
                // bitmap, and then the data source is closed.
                if (dataSource.isFinished() && bitmap != null) {
                    view.setMarkerIcon(Bitmap.createBitmap(bitmap));
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On a failed load the data source is closed and the bundled icon is used instead,
                // so the marker is never left without an image.
                if (dataSource != null) {
                    dataSource.close();
                }
                Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_current);
                view.setMarkerIcon(BitmapUtil.getBitmap(bitmap, 32, 32));
            }
        }, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "pilePosition")
    @Override
    public void setPilePosition(final TYRCTLaserView view, final ReadableMap options) {
        if (options == null) {
            return;
        }

        laserMapParseQueue.enqueue("PILE", new Runnable() {
            @Override
            public void run() {
                // The whole pile update runs on the main thread inside the "PILE" job. dequeue()
                // is reached on every branch.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Missing x or y keys clear the pile marker by passing null.
                        if (!options.hasKey("x") || !options.hasKey("y")) {
                            L.w(TAG, "setPilePos  Point empty  so do clear");
                            view.setPilePosition(null);
                        } else {
                            // Keys that are present but null only log, and the earlier pile
                            // position stays.
                            if (options.getDynamic("x").isNull() || options.getDynamic("y").isNull()) {
                                L.e(TAG, "setPilePos  x  y is null ");
                            } else {
                                try {
                                    L.d(TAG, "pile " + options.toString());
                                    // The view receives the whole options map, including any keys
                                    // beyond x and y. Any exception is caught so the job still
                                    // dequeues.
                                    view.setPilePosition(options.toHashMap());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    L.e(TAG, "setPilePosition data err");
                                }
                            }
                        }
                        dequeue();
                    }
                });
            }
        });

    }

    @ReactProp(name = "pileIcon")
    @Override
    public void setPileIcon(final TYRCTLaserView view, final String uri) {

        // Same loading and fallback scheme as the marker icon, but with the pile drawable at 42,
        // 42.
        if (TextUtils.isEmpty(uri)) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_pile);
            view.setPileIcon(BitmapUtil.getBitmap(bitmap, 42, 42));
            return;
        }

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (dataSource.isFinished() && bitmap != null) {
                    view.setPileIcon(Bitmap.createBitmap(bitmap));
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_pile);
                view.setPileIcon(BitmapUtil.getBitmap(bitmap, 42, 42));
            }
        }, CallerThreadExecutor.getInstance());
    }


    @ReactProp(name = "edit")
    @Override
    public void setEdit(final TYRCTLaserView view, boolean edit) {
        // Edit mode is stored per map id in the state manager, not on the view.
        SweeperMapStateManager.getInstance().setEdit(view.getMapId(), edit);
    }

    @ReactProp(name = "appointIcon")
    @Override
    public void setAppointIcon(final TYRCTLaserView view, final String uri) {
        // The appointment icon is stored in the state manager without the resize used for the
        // marker and pile icons.
        if (TextUtils.isEmpty(uri)) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_appoint);
            SweeperMapStateManager.getInstance().setAppointIcon(bitmap);
            return;
        }

        // Same Fresco flow as the other icons. Success and failure both end by storing a bitmap in
        // the state manager.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (dataSource.isFinished() && bitmap != null) {
                    SweeperMapStateManager.getInstance().setAppointIcon(Bitmap.createBitmap(bitmap));
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_appoint);
                SweeperMapStateManager.getInstance().setAppointIcon(bitmap);
            }
        }, CallerThreadExecutor.getInstance());
    }


    @ReactProp(name = "sweepRegionColor")
    @Override
    public void setSweepRegionColor(final TYRCTLaserView view, final String color) {
        // An empty color falls back to DEFAULT_SWEEP_COLOR instead of being ignored, so clearing
        // the prop still sets a color.
        if (TextUtils.isEmpty(color)) {
            SweeperMapStateManager.getInstance().setSweepRegionColor(view.getMapId(), DEFAULT_SWEEP_COLOR);
            return;
        }
        L.i(TAG, "setSweepRegionColor is called color=" + color);
        SweeperMapStateManager.getInstance().setSweepRegionColor(view.getMapId(), color);
    }


    @ReactProp(name = "virtualAreaColor")
    @Override
    public void setVirtualAreaColor(final TYRCTLaserView view, final String color) {
        // The virtual area and virtual wall both fall back to the same default color string.
        if (TextUtils.isEmpty(color)) {
            SweeperMapStateManager.getInstance().setVirtualAreaColor(view.getMapId(), DEFAULT_VIRTUAL_COLOR);
            return;
        }
        L.i(TAG, "setVirtualAreaColor is called color=" + color);
        SweeperMapStateManager.getInstance().setVirtualAreaColor(view.getMapId(), color);

    }

    @ReactProp(name = "virtualWallColor")
    @Override
    public void setVirtualWallColor(final TYRCTLaserView view, final String color) {
        // Like the area color, an empty value resets to DEFAULT_VIRTUAL_COLOR for this map id.
        if (TextUtils.isEmpty(color)) {
            SweeperMapStateManager.getInstance().setVirtualWallColor(view.getMapId(), DEFAULT_VIRTUAL_COLOR);
            return;
        }
        L.i(TAG, "virtualWallColor is called color=" + color);
        SweeperMapStateManager.getInstance().setVirtualWallColor(view.getMapId(), color);
    }

    @ReactProp(name = "appointData")
    @Override
    public void setAppointData(final TYRCTLaserView view, final ReadableArray readableArray) {
        // A null array leaves the appointment point as it was.
        if (null == readableArray) {
            return;
        }
        L.i(TAG, "setAppointData is called data size=" + readableArray.size());
        laserMapParseQueue.enqueue("APPOINT", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only one point is drawn. The last entry that has both x and y wins; for
                        // example, [{x:1,y:1},{x:5},{x:2,y:3}] gives (2, 3). With no valid entry,
                        // null is passed on.
                        PointF appointPoint = null;
                        for (int i = 0; i < readableArray.size(); i++) {
                            ReadableMap point = readableArray.getMap(i);
                            if (point.hasKey("x") && point.hasKey("y")) {
                                double ox = point.getDouble("x");
                                double oy = point.getDouble("y");
                                appointPoint = new PointF((float) ox, (float) oy);
                            }
                        }
                        L.d(TAG, "setAppointData really called ");

                        // On a non-main map the view draws the point itself. On the main map the
                        // state manager draws it for that map id.
                        if (!SweeperMapStateManager.getInstance().isMainMap(view)) {
                            view.drawAppoint(appointPoint);
                        } else {
                            SweeperMapStateManager.getInstance().drawAppointView(view.getMapId(), appointPoint);
                        }
                        dequeue();
                    }
                });
            }
        });
    }

    @ReactProp(name = "sweepRegionData")
    @Override
    public void setSweepRegionData(final TYRCTLaserView view, final ReadableArray readableArray) {
        if (null == readableArray) {
            return;
        }
        // The array is logged here. Its conversion to points happens later, inside the queued job
        // on the main thread.
        L.d(TAG, "sweep region " + readableArray);
        laserMapParseQueue.enqueue("SWEEP_REGION", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Polygons are converted with getPointListByArray and stored per map id.
                        // dequeue() follows on the main thread.
                        SweeperMapStateManager.getInstance().setSweepRegionData(view.getMapId(), getPointListByArray(readableArray));
                        L.i(TAG, "setSweepRegionData is called data size=" + readableArray.size());
                        dequeue();
                    }
                });

            }
        });

    }

    @ReactProp(name = "virtualAreaData")
    @Override
    public void setVirtualAreaData(final TYRCTLaserView view, final ReadableArray readableArray) {
        if (null == readableArray) {
            return;
        }
        L.d(TAG, "forbidden area " + readableArray);

        laserMapParseQueue.enqueue("VIRTUAL_AREA", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Converted and stored the same way as the sweep regions, under the
                        // "VIRTUAL_AREA" tag.
                        SweeperMapStateManager.getInstance().setVirtualAreaData(view.getMapId(), getPointListByArray(readableArray));
                        L.i(TAG, "setVirtualAreaData is called data size=" + readableArray.size());
                        dequeue();
                    }
                });

            }
        });
    }

    @ReactProp(name = "virtualWallData")
    @Override
    public void setVirtualWallData(final TYRCTLaserView view, final ReadableArray readableArray) {
        if (null == readableArray) {
            return;
        }
        L.d(TAG, "virtual wall " + readableArray.toString());
        laserMapParseQueue.enqueue("VIRTUAL_WALL", new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Converted and stored the same way as the other regions, under the
                        // "VIRTUAL_WALL" tag.
                        SweeperMapStateManager.getInstance().setVirtualWallData(view.getMapId(), getPointListByArray(readableArray));
                        L.i(TAG, "setVirtualWallData is called data size=" + readableArray.size());
                        dequeue();
                    }
                });
            }
        });

    }

    @ReactProp(name = "minAreaWidth")
    @Override
    public void setMinAreaWidth(final TYRCTLaserView view, final float minAreaWidth) {
        // Zero or negative widths are ignored, and the previous minimum stays.
        if (minAreaWidth <= 0) {
            return;
        }
        L.d(TAG, " minAreaWidth:" + minAreaWidth);
        SweeperMapStateManager.getInstance().setMinAreaWidth(minAreaWidth);
    }

    @ReactProp(name = "isRotate")
    @Override
    public void setIsRotate(final TYRCTLaserView view, final boolean isRotate) {
        L.d(TAG, "isRotate:" + isRotate);
        // Stored globally in the state manager, not per map id.
        SweeperMapStateManager.getInstance().setIsRotate(isRotate);
    }

    @ReactProp(name = "scale")
    @Override
    public void setScale(final TYRCTLaserView view, final ReadableMap scale) {
        if (scale != null) {
            L.d(TAG, "setScale:" + scale.toString());
        }
        // A null prop is only skipped here. The logging above runs only for non-null values.
        if (scale == null) {
            return;
        }
        // Without a "scale" key nothing changes. x and y are optional, and without both the zoom
        // center passed on is null.
        if (scale.hasKey("scale")) {
            double zoomFactor = scale.getDouble("scale");
            PointF zoomCenter = null;
            if (scale.hasKey("x") && scale.hasKey("y")) {
                zoomCenter = new PointF((float) scale.getDouble("x"), (float) scale.getDouble("y"));
            }
            // The factor goes to both the view and the state manager. The state manager gets it
            // narrowed to float.
            view.setScale(zoomFactor);
            SweeperMapStateManager.getInstance().setScale((float) zoomFactor, zoomCenter);
        }

    }

    @ReactProp(name = "hasTypeMap")
    @Override
    public void setHasTypeMap(final TYRCTLaserView view, boolean hasType) {
        L.i(TAG, "setHasTypeMap:" + hasType);
        // Stored globally, not per map.
        SweeperMapStateManager.getInstance().setMapType(hasType);
    }

    @ReactProp(name = "areaInfoList")
    @Override
    public void setAreaInfoList(final TYRCTLaserView view, String areaJson) {
        String mapId = view.getMapId();
        L.i(TAG, "addAreaList:" + areaJson + " mapId:" + mapId);
        // Both the JSON and the view's map id must be non-empty. Otherwise the areas are dropped
        // with a warning.
        if (TextUtils.isEmpty(areaJson) || TextUtils.isEmpty(mapId)) {
            L.w(TAG, "addAreaList areaJson is empty or mapId empty");
            return;
        }
        List<MapAreaData> mapAreaDataList = null;
        // Malformed JSON is caught and leaves the list null, so the call below is skipped.
        try {
            mapAreaDataList = JSON.parseArray(areaJson, MapAreaData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mapAreaDataList == null) {
            L.d(TAG, "mapAreaDataList empty");
            return;
        }
        SweeperMapStateManager.getInstance().addAreaList(mapId, mapAreaDataList);
    }

    @ReactProp(name = "splitColor")
    @Override
    public void setSplitColor(TYRCTLaserView view, String color) {
        // Passed to the state manager as is, including null or empty values.
        SweeperMapStateManager.getInstance().setSplitColor(view.getMapId(), color);
    }

    @Override
    public void onLaserMapPoints(View view, WritableMap event) {
        // Events are sent to JavaScript under the view's React id. When no context is held, for
        // example after onDropViewInstance, the event is dropped.
        if (this.getReactApplicationContext() != null && view != null) {
            this.getReactApplicationContext().getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onLaserMapPoints", event);
        }
    }

    @Override
    public void onMapId(View view, WritableMap event) {
        if (this.getReactApplicationContext() != null && view != null) {
            this.getReactApplicationContext().getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onMapId", event);
        }
    }

    @Override
    public void onLongPressInAreaView(View view, WritableMap event) {
        if (this.getReactApplicationContext() != null && view != null) {
            this.getReactApplicationContext().getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onLongPressInAreaView", event);
        }
    }

    @Override
    public void onClickSplitArea(View view, WritableMap event) {
        if (this.getReactApplicationContext() != null && view != null) {
            this.getReactApplicationContext().getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onClickSplitArea", event);
        }
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers the four event names with their bubbled and captured prop names. Each key must
        // match the string passed to receiveEvent in the handler methods above.
        return MapBuilder.<String, Object>builder()
                .put("onLaserMapPoints", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLaserMapPoints", "captured", "onLaserMapPointsCapture")))
                .put("onMapId", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onMapId", "captured", "onMapIdCapture")))
                .put("onLongPressInAreaView", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLongPressInAreaView", "captured", "onLongPressInAreaViewCapture")))
                .put("onClickSplitArea", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onClickSplitArea", "captured", "onClickSplitAreaCapture")))
                .build();
    }

    @Override
    public String getName() {
        // The parse queue is created here. Each call replaces the queue and discards any jobs
        // still waiting in the old one.
        laserMapParseQueue = new SweeperMapRunQueue();
        return "TYRCTLaserMap";
    }

    /**
     * Holds the context of the most recently created view only. Every view's events use this one
     * field.
     */
    private ReactContext mReactContext;

    public ReactContext getReactApplicationContext() {
        return mReactContext;
    }

    @Override
    protected TYRCTLaserView createViewInstance(ThemedReactContext reactContext) {
        // Each new view replaces the stored context.
        mReactContext = reactContext;
        return new TYRCTLaserView(reactContext);
    }

    @Override
    public void onDropViewInstance(TYRCTLaserView view) {
        super.onDropViewInstance(view);
        // Dropping any view clears the shared context. The event methods then send nothing until
        // another view is created.
        mReactContext = null;
    }

    /**
     * Turns an array of polygons into lists of points. For example, [[{x:1,y:2},{x:3}],[]] becomes
     * [[(1,2)],[]].
     */
    private List<List<PointF>> getPointListByArray(ReadableArray readableArray) {
        List<List<PointF>> pointDoubleList = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableArray pointArray = readableArray.getArray(i);
            List<PointF> pointList = new ArrayList<>();
            for (int m = 0; m < pointArray.size(); m++) {
                ReadableMap point = pointArray.getMap(m);
                // Points missing x or y are skipped. Keys that are present but null are not
                // checked here.
                if (point.hasKey("x") && point.hasKey("y")) {
                    double ox = point.getDouble("x");
                    double oy = point.getDouble("y");
                    PointF pointF = new PointF((float) ox, (float) oy);
                    pointList.add(pointF);
                }
            }
            // An inner list is added even when it ends up empty, so the outer count always matches
            // the input array.
            pointDoubleList.add(pointList);
        }
        return pointDoubleList;
    }

    //去掉跳点
    private String pointFilter(CopyOnWriteArrayList<HashMap> allPathList) {
        // The list is a CopyOnWriteArrayList, so removing entries while the for-each loop runs
        // over its snapshot does not throw.
        for (HashMap map : allPathList) {
            if (map.containsKey("skip")) {
                // Only a "skip" value of 1 removes the entry. The cast expects the value to be an
                // integer.
                boolean isSkip = (int) map.get("skip") == 1;
                if (isSkip) {
                    allPathList.remove(map);
                }
            }
        }

        // The filtered list is serialized back to a JSON string.
        return JSON.toJSONString(allPathList);
    }

    /**
     * Builds one color per chunk of the map string. For example, keys "01","02" with colors
     * {"01":"#FF0000"} give [opaque red, 0x00FFFFFF].
     */
    private List<Integer> parseMap(String map, int pointCount, int flipOrientation, HashMap<String, String> colorMap) {
        List<String> pointKeys = getListStr(map, pointCount);
        HashMap<String, Integer> roomIntColorMap = toRoomIdIntColorMap(colorMap);
        List<Integer> list = new ArrayList<>();
        for (String key : pointKeys) {
            // A key with no parsable room color becomes a transparent pixel, so the list length
            // always equals the number of keys.
            if (roomIntColorMap.containsKey(key)) {
                list.add(roomIntColorMap.get(key));
            } else {
                // fully transparent white
                list.add(0x00FFFFFF);
            }
        }
        return list;

    }

    /**
     * A room whose color Color.parseColor cannot parse is left out, so its pixels become
     * transparent, as in the logging loops in setMapData. Parsing once per room keeps parseColor
     * out of the per-pixel loop.
     */
    private HashMap<String, Integer> toRoomIdIntColorMap(HashMap<String, String> colorMap) {
        HashMap<String, Integer> resultMap = new HashMap<>();
        Set<Map.Entry<String, String>> set = colorMap.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                Integer colorIntValue = Color.parseColor(entry.getValue());  //将颜色的string转成对应的int
                resultMap.put(entry.getKey(), colorIntValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultMap;

    }


    private List<Integer> mapDataTransition(List<Integer> data, int width, int height, int flipOrientation) {
        // A zero size or orientation returns the input unchanged.
        if (width == 0 || height == 0 || flipOrientation == 0) {
            return data;
        }
        // Every value except 5 returns the list unchanged.
        switch (flipOrientation) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                break;

            case 4:
                break;

            case 5:
                // Only this case changes the data, by mirroring the rows vertically.
                return downMirrored(data, width, height);

            case 6:
                break;

            case 7:
                break;

            default:
                return data;

        }
        return data;
    }

    // reverses the row order (vertical mirror)
    private List<Integer> downMirrored(List<Integer> data, int width, int height) {
        // Builds a new list rather than changing the input. With width 2 and height 2, [a,b,c,d]
        // becomes [c,d,a,b]. The input must hold at least width*height entries.
        List<Integer> resultData = new ArrayList<>();
        for (int i = height - 1; i >= 0; i--) {
            for (int j = 0; j < width; j++) {
                resultData.add(data.get(j + (i * width)));
            }
        }
        return resultData;
    }

    /**
     * Splits the map string into equal chunks of str.length() / pointCount characters. For
     * example, a 12-character string with pointCount 4 gives four 3-character keys. Each key is
     * looked up in the room color map. A shorter tail is dropped, and a pointCount above the
     * length gives no keys.
     */
    private List<String> getListStr(String str, int pointCount) {
        List<String> result = new ArrayList<>();
        // setMapData only calls this with a non-zero pointCount, so the division is safe there. A
        // negative count gives a negative chunk length, which the loop guard turns into an empty
        // list.
        int perLen = str.length() / pointCount;
        for (int i = 0; perLen > 0 && i + perLen <= str.length(); i += perLen) {
            result.add(str.substring(i, i + perLen));
        }
        return result;
    }
}
