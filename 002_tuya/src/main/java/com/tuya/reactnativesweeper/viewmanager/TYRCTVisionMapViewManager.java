/*
 * A React Native view manager, exposed to JavaScript as "TYRCTVisionMap", turns props into calls
 * on VisionMapLayout and on the MapStateManager singleton. Positions, paths and icons go straight
 * to each layout. Appointment, sweep-region, virtual-area and virtual-wall data and colors reach
 * MapStateManager only when the layout is the main map view; for any other layout they are
 * ignored. The history path needs two props, historyData and radius, which may arrive in either
 * order; each one stores its value and calls buildHistoryPath, which parses in the background and
 * applies the result on the main thread. Icons load through the Fresco pipeline, with bundled
 * drawables used when the uri is empty.
 */
package com.tuya.reactnativesweeper.viewmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.reactnativesweeper.view.visionmap.VisionMapLayout;
import com.tuya.reactnativesweeper.view.visionmap.VisionPathParser;
import com.tuya.smart.android.common.task.TuyaExecutor;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TYRCTVisionMapViewManager extends SimpleViewManager<VisionMapLayout> {
    static final String TAG = "TYRCTVisionMapViewManager";

    /**
     * Fallback colors used when the color props arrive empty. Virtual areas and virtual walls
     * share the second one.
     */
    private static final String DEFAULT_SWEEP_COLOR = "#3DFFFFFF";

    private static final String DEFAULT_VIRTUAL_COLOR = "#80F5A623";

    /**
     * Bound to the main looper, so a history path parsed in the background is handed to the layout
     * on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each layout's history points and circle diameter in pixels. The history path is only built
     * once both are set, meaning the list is non-null and the diameter is above 0.
     */
    final Map<VisionMapLayout, List<MapPoint>> mHistoryDataList = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Filled by setRadius and read by buildHistoryPath on both the main and the worker thread,
     * hence the synchronized wrapper. Because the map is weak-keyed, an entry goes away once its
     * layout is no longer referenced elsewhere.
     */
    final Map<VisionMapLayout, Float> mDia = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Turns an array of point arrays into one list of points per region, in the same order. Points
     * that lack x or y are skipped, but their region is still added, possibly empty, so region
     * indexes stay aligned. For example, [[{x:1,y:2},{x:3}],[]] gives [[(1,2)],[]].
     */
    private List<List<PointF>> getPointListByArray(ReadableArray dataArray) {
        List<List<PointF>> regionList = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            ReadableArray hexValue = dataArray.getArray(i);
            List<PointF> subList = new ArrayList<>();
            for (int j = 0; j < hexValue.size(); j++) {
                ReadableMap floatPoint = hexValue.getMap(j);
                if (floatPoint.hasKey("x") && floatPoint.hasKey("y")) {
                    double pointX = floatPoint.getDouble("x");
                    double pointY = floatPoint.getDouble("y");
                    subList.add(new PointF((float) pointX, (float) pointY));
                }
            }
            regionList.add(subList);
        }
        return regionList;
    }

    /**
     * The list and diameter are read now, on the calling thread, and captured by the task. A later
     * prop change therefore starts a new task instead of altering this one.
     */
    private void buildHistoryPath(final VisionMapLayout layout) {
        final List<MapPoint> historyDataList = mHistoryDataList.get(layout);
        final Float dia = mDia.get(layout);
        // Parse the history path in the background, then hand it to the view on the main thread
        TuyaExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                // Until both props have arrived, the task returns without parsing. A radius of 0
                // counts as not set.
                if (historyDataList == null || dia == null || dia <= 0) {
                    return;
                }
                long startTime = System.currentTimeMillis();
                final Path path = VisionPathParser.parseHistoryPath(historyDataList, dia);
                L.i(TAG, "History ParsePath END size=" + historyDataList.size() + " time=" + (System.currentTimeMillis() - startTime));
                // Both values may change while parsing runs, so they are checked again on the main
                // thread before the path is applied; a path from older values is dropped.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is compared by reference and the diameter by value. If
                        // historyData has been replaced by a new list, even one with the same
                        // contents, this path is dropped, and the newer task supplies the path.
                        // Setting the same radius again keeps the path valid, because 12f equals
                        // 12f.
                        if (historyDataList == mHistoryDataList.get(layout) && dia.equals(mDia.get(layout))) {
                            if (historyDataList.size() > 0) {
                                // The whole history path is drawn in a single color, which is
                                // taken from the last point. An empty list leaves the current
                                // history color unchanged.
                                layout.setHistoryColor(historyDataList.get(historyDataList.size() - 1).getColor());
                            }
                            layout.setHistoryPath(path);
                        }
                    }
                });
            }
        });
    }


    @Override
    public String getName() {
        return "TYRCTVisionMap";
    }

    @Override
    protected VisionMapLayout createViewInstance(ThemedReactContext reactContext) {
        return new VisionMapLayout(reactContext);
    }

    @ReactProp(name = "width")
    public void setWidth(VisionMapLayout layout, float width) {
        int px = (int) PixelUtil.toPixelFromDIP(width);
        L.d(TAG, "setWidth = " + width + " px=" + px);
    }

    @ReactProp(name = "height")
    public void setHeight(VisionMapLayout layout, float height) {
        int px = (int) PixelUtil.toPixelFromDIP(height);
        L.d(TAG, "setHeight = " + height + " px=" + px);
    }

    /**
     * The radius goes to the layout in pixels, while its double is stored for the history parse.
     * The path is then rebuilt, so a new circle size also redraws the history.
     */
    @ReactProp(name = "radius")
    public void setRadius(VisionMapLayout layout, float radius) {
        float px = PixelUtil.toPixelFromDIP(radius);
        // Diameter in pixels. For example, radius 3 dp at density 2 gives 6 px, so the diameter is
        // 12.
        mDia.put(layout, px * 2);
        layout.setRadius(px);
        buildHistoryPath(layout);
        L.i(TAG, "setRadius is called =" + radius + " px=" + px);
    }

    /**
     * The editing flag is kept per layout in MapStateManager rather than on the view.
     */
    @ReactProp(name = "edit")
    public void setEdit(VisionMapLayout layout, boolean edit) {
        MapStateManager.getInstance().setMapEditing(layout, edit);
    }

    @ReactProp(name = "scale")
    public void setScale(VisionMapLayout layout, ReadableMap scaleMap) {

        if (null == scaleMap) {
            return;
        }
        // All three keys must be present or nothing changes. x and y are read as ints, so
        // fractional offsets are truncated before they become the PointF anchor.
        if (scaleMap.hasKey("scale") && scaleMap.hasKey("x") && scaleMap.hasKey("y")) {

            double scale = scaleMap.getDouble("scale");
            int x = scaleMap.getInt("x");
            int y = scaleMap.getInt("y");

            layout.setAutoScaleParams((float) scale, new PointF(x, y));
        }
    }

    /**
     * Entries missing x, y or color are skipped. The list replaces the layout's global points
     * through setGlobalData, with no dp conversion of the coordinates.
     */
    @ReactProp(name = "globalData")
    public void setGlobalData(VisionMapLayout layout, ReadableArray dataArray) {
        if (null == dataArray) {
            return;
        }
        L.i(TAG, "setGlobalData is called =" + dataArray.size());
        List<MapPoint> points = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            ReadableMap point = dataArray.getMap(i);
            if (point.hasKey("x") && point.hasKey("y") && point.hasKey("color")) {
                int x = point.getInt("x");
                int y = point.getInt("y");
                String color = point.getString("color");
                points.add(new MapPoint(x, y, color));
            }
        }
        layout.setGlobalData(points);
    }

    @ReactProp(name = "historyData")
    public void setHistoryData(VisionMapLayout layout, ReadableArray dataArray) {
        if (null == dataArray) {
            return;
        }
        L.i(TAG, "setHistoryData is called =" + dataArray.size());
        List<MapPoint> points = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            ReadableMap point = dataArray.getMap(i);
            // Unlike setGlobalData, entries are not checked for keys here, so each one is expected
            // to carry x, y and color.
            int x = point.getInt("x");
            int y = point.getInt("y");
            String color = point.getString("color");
            points.add(new MapPoint(x, y, color));
        }
        // Replaces the list stored for this layout, which makes any parse still running for the
        // old list stale (see the check on the main thread).
        mHistoryDataList.put(layout, points);
        buildHistoryPath(layout);
    }

    @ReactProp(name = "historyWidth")
    public void setHistoryWidth(VisionMapLayout layout, float width) {
        float px = PixelUtil.toPixelFromDIP(width);
        // Converted from dp to pixels before it reaches the layout, as with radius and pathWidth.
        layout.setHistoryWidth(px);
    }

    @ReactProp(name = "pathData")
    public void setPathData(VisionMapLayout layout, ReadableArray dataArray) {
        if (null == dataArray) {
            return;
        }
        List<MapPoint> points = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            ReadableMap point = dataArray.getMap(i);
            if (point.hasKey("x") && point.hasKey("y") && point.hasKey("color")) {
                int x = point.getInt("x");
                int y = point.getInt("y");
                String color = point.getString("color");
                points.add(new MapPoint(x, y, color));
            }
        }
        L.d(TAG, "setPathList size=" + points.size());
        layout.drawPath(points);
    }

    @ReactProp(name = "pathWidth")
    public void setPathWidth(VisionMapLayout layout, float width) {
        float px = PixelUtil.toPixelFromDIP(width);
        layout.setPathWidth(px);
    }

    @ReactProp(name = "markerIcon")
    public void setMarkerIcon(final VisionMapLayout layout, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            Bitmap bitmap = BitmapFactory.decodeResource(layout.getResources(), R.drawable.panel_current);
            layout.setMarkerIcon(bitmap);
            return;
        }
        Uri uri = Uri.parse(uriStr);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate())
                .build();
        // The manager itself is passed as the caller context of the request. The same fetch
        // pattern is repeated for the pile, initial-position and appointment icons.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, this);
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // Only the final result is applied. Intermediate results, for which isFinished is
                // still false, are ignored.
                if (dataSource.isFinished() && bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap);

                    layout.setMarkerIcon(bitmap);

                    // The data source is closed once the bitmap has been handed over, releasing
                    // the pipeline's hold on the request.
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        };
        // With CallerThreadExecutor, the callbacks run on whichever thread delivers the result;
        // nothing here posts them to the main thread.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "pilePosition")
    public void setPilePos(VisionMapLayout layout, ReadableMap posMap) {
        if (null == posMap) {
            return;
        }
        if (posMap.hasKey("x") && posMap.hasKey("y")) {

            if (posMap.getDynamic("x").isNull() || posMap.getDynamic("y").isNull()) {
                L.e(TAG, "setPilePos  x  y is null ");
                return;
            }
            double x = posMap.getDouble("x");
            double y = posMap.getDouble("y");

            layout.setPilePosition(new PointF((float) x, (float) y));
        } else {
            L.w(TAG, "setPilePos  Point empty  so do clear");
            layout.setPilePosition(null);
        }
    }

    @ReactProp(name = "pileIcon")
    public void setPileIcon(final VisionMapLayout layout, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            Bitmap bitmap = BitmapFactory.decodeResource(layout.getResources(), R.drawable.panel_pile);
            layout.setPileIcon(bitmap);
            return;
        }
        Uri uri = Uri.parse(uriStr);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate())
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, this);
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (dataSource.isFinished() && bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap);

                    layout.setPileIcon(bitmap);

                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        };
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "initialPos")
    public void setStartPos(VisionMapLayout layout, ReadableMap posMap) {
        if (null == posMap) {
            return;
        }
        if (posMap.hasKey("x") && posMap.hasKey("y")) {

            if (posMap.getDynamic("x").isNull() || posMap.getDynamic("y").isNull()) {
                L.e(TAG, "setStartPos  x  y is null ");
                return;
            }
            double x = posMap.getDouble("x");
            double y = posMap.getDouble("y");

            layout.setInitPosition(new PointF((float) x, (float) y));
        } else {
            L.w(TAG, "setStartPos  Point empty  so do clear");
            layout.setInitPosition(null);
        }
    }

    @ReactProp(name = "initialIcon")
    public void setStartIcon(final VisionMapLayout layout, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            Bitmap bitmap = BitmapFactory.decodeResource(layout.getResources(), R.drawable.panel_init_icon);
            layout.setInitPositionIcon(bitmap);
            return;
        }
        Uri uri = Uri.parse(uriStr);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate())
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, this);
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (dataSource.isFinished() && bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap);

                    layout.setInitPositionIcon(bitmap);

                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        };
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "appointData")
    public void setAppointData(VisionMapLayout layout, ReadableArray dataArray) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (null == dataArray) {
            return;
        }
        L.i(TAG, "setAppointData is called data size=" + dataArray.size());
        PointF appoint = null;
        for (int i = 0; i < dataArray.size(); i++) {
            ReadableMap point = dataArray.getMap(i);
            if (point.hasKey("x") && point.hasKey("y")) {
                double x = point.getDouble("x");
                double y = point.getDouble("y");
                appoint = new PointF((float) x, (float) y);
            }
        }
        MapStateManager.getInstance().drawAppoint(appoint);
    }

    @ReactProp(name = "sweepRegionData")
    public void setSweepRegionData(VisionMapLayout layout, ReadableArray dataArray) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (null == dataArray) {
            return;
        }
        List<List<PointF>> regionData = getPointListByArray(dataArray);
        MapStateManager.getInstance().drawSweepRegion(regionData);
        L.i(TAG, "setSweepRegionData is called data size=" + dataArray.size());
    }

    @ReactProp(name = "virtualAreaData")
    public void setVirtualAreaData(VisionMapLayout layout, ReadableArray dataArray) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (null == dataArray) {
            return;
        }
        List<List<PointF>> regionData = getPointListByArray(dataArray);
        MapStateManager.getInstance().drawVirtualArea(regionData);
        L.i(TAG, "setVirtualAreaData is called data size=" + dataArray.size());
    }

    @ReactProp(name = "virtualWallData")
    public void setVirtualWallData(VisionMapLayout layout, ReadableArray dataArray) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (null == dataArray) {
            return;
        }
        List<List<PointF>> regionData = getPointListByArray(dataArray);
        MapStateManager.getInstance().drawVirtualWall(regionData);
        L.i(TAG, "setVirtualWallData is called data size=" + dataArray.size());
    }

    @ReactProp(name = "appointIcon")
    public void setAppointIcon(final VisionMapLayout layout, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            Bitmap bitmap = BitmapFactory.decodeResource(layout.getResources(), R.drawable.panel_appoint);
            MapStateManager.getInstance().setIcon(bitmap);
            return;
        }
        Uri uri = Uri.parse(uriStr);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate())
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, this);
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (dataSource.isFinished() && bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap);
                    MapStateManager.getInstance().setIcon(bitmap);
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                // This fallback runs after the source is closed and uses the layout only to reach
                // its resources.
                Bitmap bitmap = BitmapFactory.decodeResource(layout.getResources(), R.drawable.panel_appoint);
                MapStateManager.getInstance().setIcon(bitmap);
            }
        };
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "sweepRegionColor")
    public void setSweepRegionColor(VisionMapLayout layout, String sweepRegionColor) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (TextUtils.isEmpty(sweepRegionColor)) {
            MapStateManager.getInstance().setSweepRegionData(DEFAULT_SWEEP_COLOR);
            return;
        }
        L.i(TAG, "setSweepRegionColor is called color=" + sweepRegionColor);
        MapStateManager.getInstance().setSweepRegionData(sweepRegionColor);
    }

    @ReactProp(name = "virtualAreaColor")
    public void setVirtualAreaColor(VisionMapLayout layout, String virtualAreaColor) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (TextUtils.isEmpty(virtualAreaColor)) {
            MapStateManager.getInstance().setVirtualAreaData(DEFAULT_VIRTUAL_COLOR);
            return;
        }
        L.i(TAG, "setVirtualAreaColor is called color=" + virtualAreaColor);
        MapStateManager.getInstance().setVirtualAreaData(virtualAreaColor);
    }

    @ReactProp(name = "virtualWallColor")
    public void setVirtualWallColor(VisionMapLayout layout, String virtualWallColor) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        if (TextUtils.isEmpty(virtualWallColor)) {
            MapStateManager.getInstance().setVirtualWallData(DEFAULT_VIRTUAL_COLOR);
            return;
        }
        L.i(TAG, "virtualWallColor is called color=" + virtualWallColor);
        MapStateManager.getInstance().setVirtualWallData(virtualWallColor);
    }

    @ReactProp(name = "globalWidth")
    public void setGlobalStrokeWidth(VisionMapLayout layout, float width) {
        if (!MapStateManager.getInstance().isMainMapView(layout)) {
            return;
        }
        MapStateManager.getInstance().setMapScale(width);
    }
}
