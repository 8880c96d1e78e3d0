/*
 * Bridges a React Native vision map component to TYRCTVisionView: the manager creates the views
 * and turns each JS prop into a call on the view or on the SweeperMapStateManager singleton,
 * mostly keyed by the view's map id. Point props arrive as arrays of maps with x and y keys and
 * become PointF or PointInfo lists. An icon URI is fetched through Fresco's pipeline, and a
 * bundled drawable is used when the URI is empty. History points and radius are kept per view, and
 * each change of either reruns buildHistoryPath, which parses a Path on a computation thread and
 * applies it on the UI thread.
 */
package com.tuya.smart.rnplugin.tyrctvisionmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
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
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.view.visionmap.TYRCTVisionView;
import com.tuya.reactnativesweeper.view.visionmap.VisionHistoryPointParse;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.asynclib.Async;
import com.tuya.smart.asynclib.rx.functions.Call;
import com.tuya.smart.asynclib.rx.observers.Finish;
import com.tuya.smart.asynclib.schedulers.ThreadEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TYRCTVisionMap extends SimpleViewManager<TYRCTVisionView> implements ITYRCTVisionMapSpec<TYRCTVisionView> {

    private static final String TAG = "TYRCTVisionMapViewManager";


    /**
     * Fallback colors handed to the state manager when a color prop is null or empty; the second
     * one serves both virtual areas and virtual walls.
     */
    private static final String DEFAULT_SWEEP_COLOR = "#3DFFFFFF";
    private static final String DEFAULT_VIRTUAL_COLOR = "#80F5A623";

    // Each view's own history list and diameter, since one manager serves every view.
    private final Map<TYRCTVisionView, List<PointInfo>> mHistoryDataList = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Weak keys let an entry drop once nothing else holds the view. A missing diameter, or one of
     * zero or below, keeps buildHistoryPath from parsing anything.
     */
    private final Map<TYRCTVisionView, Float> mDia = Collections.synchronizedMap(new WeakHashMap<>());

    @ReactProp(name = "width")
    @Override
    public void setWidth(TYRCTVisionView view, float width) {
        // The converted value is used only for the log line below; the view is not touched.
        float finalWidth = PixelUtil.toPixelFromDIP(width);
        L.d(TAG, "setWidth = " + width + " px=" + (int) finalWidth);
    }

    @ReactProp(name = "height")
    @Override
    public void setHeight(TYRCTVisionView view, float height) {
        float finalHeight = PixelUtil.toPixelFromDIP(height);
        L.d(TAG, "setHeight = " + height + " px=" + (int) finalHeight);
    }

    @ReactProp(name = "radius")
    @Override
    public void setRadius(TYRCTVisionView view, float radius) {

        float radiusPx = PixelUtil.toPixelFromDIP(radius);
        // This is a diameter in pixels. For example, radius 4 dp at density 2.5 gives 10 px, so
        // the view's diameter is 20.
        mDia.put(view, radiusPx * 2);
        // The radius itself goes to the view in pixels, half of the stored diameter.
        view.setRadius(radiusPx);
        // The diameter is one of the two inputs to the history path, so the path is rebuilt here;
        // until history data has arrived, the rebuild parses nothing.
        buildHistoryPath(view);
        L.i(TAG, "setRadius is called =" + radius + " px=" + radiusPx);
    }

    @Override
    @ReactProp(name = "maxZoomScale")
    public void setMaxZoomScale(TYRCTVisionView view, float maxZoomScale) {
        // A value of 1 or less is ignored, leaving the view's current maximum scale in place; for
        // example, 0.5 changes nothing while 3 is passed through.
        if (maxZoomScale > 1) {
            view.setMaxScale(maxZoomScale);
        }
    }

    @ReactProp(name = "scale")
    @Override
    public void setScale(TYRCTVisionView view, ReadableMap value) {

        if (value == null) {
            return;
        }
        // All three keys are required, or the call does nothing; x and y are read with getInt, so
        // the view gets whole-number coordinates for the point.
        if (value.hasKey("scale") && value.hasKey("x") && value.hasKey("y")) {
            double scale = value.getDouble("scale");
            int x = value.getInt("x");
            int y = value.getInt("y");
            L.d(TAG, "setScale:" + scale + " point:" + new PointF(x, y));
            view.scale((float) scale, new PointF(x, y));
        }

    }

    @ReactProp(name = "localData")
    @Override
    public void setLocalData(TYRCTVisionView view, @Nullable ReadableArray localData) {

    }


    @ReactProp(name = "historyData")
    @Override
    public void setHistoryData(TYRCTVisionView view, @Nullable ReadableArray data) {
        // A null array leaves the stored history and the drawn path as they were.
        if (data == null) {
            return;
        }
        L.i(TAG, "setHistoryData is called =" + data.size() + "   data:" + data);
        // Entries are read without key checks, so every map must carry x, y and color; a fresh
        // list is built each time rather than updating the stored one.
        List<PointInfo> pointList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ReadableMap map = data.getMap(i);
            pointList.add(new PointInfo(map.getInt("x"),
                    map.getInt("y"), map.getString("color")));
        }
        // Storing a new list object matters: buildHistoryPath compares lists by identity, so a
        // parse still running for the previous list is discarded when it finishes.
        mHistoryDataList.put(view, pointList);
        buildHistoryPath(view);

    }

    @ReactProp(name = "globalData")
    @Override
    public void setGlobalData(TYRCTVisionView view, @Nullable ReadableArray data) {
        if (data == null) {
            return;
        }

        L.i(TAG, "setGlobalData is called =" + data.size());
        List<PointInfo> pointList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ReadableMap map = data.getMap(i);
            // Entries missing any of the three keys are skipped; if none qualifies, an empty list
            // is still sent to drawGlobalData.
            if (map.hasKey("x") && map.hasKey("y") && map.hasKey("color")) {
                float x = map.getInt("x");
                float y = map.getInt("y");
                String color = map.getString("color");
                pointList.add(new PointInfo(x, y, color));
            }
        }
        view.drawGlobalData(pointList);
    }

    @ReactProp(name = "pathData")
    @Override
    public void setPathData(TYRCTVisionView view, @Nullable ReadableArray data) {
        if (data == null) {
            return;
        }
        // The array's toString output is parsed by fastjson into PointInfo objects; a null result
        // becomes an empty list, so drawPath always receives a list.
        List<PointInfo> pathList = JSON.parseArray(data.toString(), PointInfo.class);
        if (pathList == null) {
            pathList = new ArrayList<>();
        }
        L.d(TAG, "setPathList size=" + pathList.size() + " data:" + data.toString());
        view.drawPath(pathList);
    }

    @ReactProp(name = "historyWidth")
    @Override
    public void setHistoryWidth(TYRCTVisionView view, float width) {
        L.d(TAG, "historyWidth :" + width);
        // Converted from dp to pixels before reaching the view; for example, 2 dp at density 3
        // gives 6 px. globalWidth below is passed on unconverted.
        float realWidth = PixelUtil.toPixelFromDIP(width);
        view.setHistoryWidth(realWidth);
    }

    @ReactProp(name = "globalWidth")
    @Override
    public void setGlobalWidth(TYRCTVisionView view, float globalWidth) {
        // Only the main map view may set the global stroke width, which lives in the shared
        // singleton, so props on other views cannot overwrite it.
        if (!SweeperMapStateManager.getInstance().isMainMap(view)) {
            return;
        }
        SweeperMapStateManager.getInstance().setGlobalStrokeWidth(globalWidth);
    }

    @ReactProp(name = "pathWidth")
    @Override
    public void setPathWidth(TYRCTVisionView view, float width) {
        float realWidth = PixelUtil.toPixelFromDIP(width);
        // Converted to pixels like historyWidth before the view uses it.
        view.setPathWidth(realWidth);
        L.d(TAG, "pathWidth :" + width + "  realPath:" + realWidth);

    }

    @ReactProp(name = "currentPos")
    @Override
    public void setCurrentPos(TYRCTVisionView view, @Nullable ReadableMap currentPos) {

    }

    @ReactProp(name = "markerIcon")
    @Override
    public void setMarkerIcon(TYRCTVisionView view, @Nullable String uri) {
        // A null or empty URI falls back to the bundled drawable, decoded synchronously on the
        // calling thread.
        if (TextUtils.isEmpty(uri)) {
            view.setMarkerIcon(BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_current));
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The manager itself is passed as the caller context; CallerThreadExecutor runs the
        // callbacks on whichever thread delivers the result, so the view is updated from that
        // thread.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bmp) {
                // onNewResultImpl can fire for intermediate results; only the final, non-null
                // bitmap is applied, after which the data source is closed.
                if (!dataSource.isFinished() || bmp == null) {
                    return;
                }
                view.setMarkerIcon(Bitmap.createBitmap(bmp));
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure the data source is released and the view keeps whatever marker icon
                // it already had.
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }


    @ReactProp(name = "initialPos")
    @Override
    public void setInitialPos(TYRCTVisionView view, ReadableMap value) {

        if (value == null) {
            return;
        }

        // Three cases: both keys present and non-null set the position; keys present but either
        // value null only logs and keeps the previous position; a missing key clears it with null.
        // For example, {} clears the position, while {x: null, y: 3} keeps the old one.
        if (value.hasKey("x") && value.hasKey("y")) {
            if (!value.getDynamic("x").isNull() && !value.getDynamic("y").isNull()) {
                double x = value.getDouble("x");
                double y = value.getDouble("y");
                view.setInitPosition(new PointF((float) x, (float) y));
            } else {
                L.e(TAG, "setStartPos  x  y is null ");
            }
        } else {
            L.w(TAG, "setStartPos  Point empty  so do clear");
            view.setInitPosition(null);
        }

    }

    @ReactProp(name = "initialIcon")
    @Override
    public void setInitialIcon(TYRCTVisionView view, @Nullable String uri) {
        // As in setMarkerIcon, an empty URI decodes the bundled start icon; otherwise Fresco loads
        // the image, and a failure leaves the old icon.
        if (TextUtils.isEmpty(uri)) {
            view.setInitPositionIcon(BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_init_icon));
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bmp) {
                if (!dataSource.isFinished() || bmp == null) {
                    return;
                }
                view.setInitPositionIcon(Bitmap.createBitmap(bmp));
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "pilePosition")
    @Override
    public void setPilePosition(TYRCTVisionView view, ReadableMap value) {

        if (value == null) {
            return;
        }

        // Same three cases as setInitialPos: a full point sets the position, a null coordinate
        // leaves the pile position unchanged, and a missing key clears it.
        if (value.hasKey("x") && value.hasKey("y")) {
            if (!value.getDynamic("x").isNull() && !value.getDynamic("y").isNull()) {
                double x = value.getDouble("x");
                double y = value.getDouble("y");
                view.setPilePosition(new PointF((float) x, (float) y));
            } else {
                L.e(TAG, "setPilePos  x  y is null ");
            }
        } else {
            L.w(TAG, "setPilePos  Point empty  so do clear");
            view.setPilePosition(null);
        }

    }

    @ReactProp(name = "pileIcon")
    @Override
    public void setPileIcon(TYRCTVisionView view, @Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            view.setPileIcon(BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_pile));
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bmp) {
                if (!dataSource.isFinished() || bmp == null) {
                    return;
                }
                view.setPileIcon(Bitmap.createBitmap(bmp));
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "edit")
    @Override
    public void setEdit(TYRCTVisionView view, boolean edit) {
        // The edit flag is kept by the state manager under this view's map id, not on the view.
        SweeperMapStateManager.getInstance().setEdit(view.getMapId(), edit);
    }

    @ReactProp(name = "appointIcon")
    @Override
    public void setAppointIcon(TYRCTVisionView view, @Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            // The appoint icon is stored in the singleton without a map id, so the most recent
            // call from any view decides it.
            SweeperMapStateManager.getInstance().setAppointIcon(BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_appoint));
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bmp) {
                if (!dataSource.isFinished() || bmp == null) {
                    return;
                }
                SweeperMapStateManager.getInstance().setAppointIcon(Bitmap.createBitmap(bmp));
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                // Unlike the other icon setters, a failed load falls back to the bundled drawable
                // instead of leaving the previous icon.
                SweeperMapStateManager.getInstance().setAppointIcon(BitmapFactory.decodeResource(view.getResources(), R.drawable.panel_appoint));
            }
        }, CallerThreadExecutor.getInstance());
    }

    @ReactProp(name = "sweepRegionColor")
    @Override
    public void setSweepRegionColor(TYRCTVisionView view, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            // Empty or null restores the default color rather than leaving the previous one for
            // this map id.
            SweeperMapStateManager.getInstance().setSweepRegionColor(view.getMapId(), DEFAULT_SWEEP_COLOR);
            return;
        }
        L.i(TAG, "setSweepRegionColor is called color=" + value);
        SweeperMapStateManager.getInstance().setSweepRegionColor(view.getMapId(), value);
    }

    @ReactProp(name = "virtualAreaColor")
    @Override
    public void setVirtualAreaColor(TYRCTVisionView view, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            SweeperMapStateManager.getInstance().setVirtualAreaColor(view.getMapId(), DEFAULT_VIRTUAL_COLOR);
            return;
        }
        L.i(TAG, "setVirtualAreaColor is called color=" + value);
        SweeperMapStateManager.getInstance().setVirtualAreaColor(view.getMapId(), value);
    }

    @ReactProp(name = "virtualWallColor")
    @Override
    public void setVirtualWallColor(TYRCTVisionView view, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            SweeperMapStateManager.getInstance().setVirtualWallColor(view.getMapId(), DEFAULT_VIRTUAL_COLOR);
            return;
        }
        L.i(TAG, "virtualWallColor is called color=" + value);
        SweeperMapStateManager.getInstance().setVirtualWallColor(view.getMapId(), value);
    }

    @ReactProp(name = "appointData")
    @Override
    public void setAppointData(TYRCTVisionView view, @Nullable ReadableArray value) {
        if (null == value) {
            return;
        }
        // Only the last entry that has both x and y survives the loop; with none, null is sent.
        // For example, [{x:1,y:2},{x:5,y:6}] draws at (5,6), and [] sends null.
        PointF appoint = null;
        L.i(TAG, "setAppointData is called data size=" + value.size());
        for (int i = 0; i < value.size(); i++) {
            ReadableMap map = value.getMap(i);
            if (map.hasKey("x") && map.hasKey("y")) {
                double x = map.getDouble("x");
                double y = map.getDouble("y");
                appoint = new PointF((float) x, (float) y);
            }
        }
        SweeperMapStateManager.getInstance().drawAppointView(view.getMapId(), appoint);
    }

    @ReactProp(name = "sweepRegionData")
    @Override
    public void setSweepRegionData(TYRCTVisionView view, @Nullable ReadableArray value) {
        if (null == value) {
            return;
        }
        // Each inner array becomes one point list, in order, via getPointListByArray.
        SweeperMapStateManager.getInstance().setSweepRegionData(view.getMapId(), getPointListByArray(value));
        L.i(TAG, "setSweepRegionData is called data size=" + value.size()+" data:"+value.toString());
    }

    @ReactProp(name = "virtualAreaData")
    @Override
    public void setVirtualAreaData(TYRCTVisionView view, @Nullable ReadableArray value) {
        if (null == value) {
            return;
        }
        SweeperMapStateManager.getInstance().setVirtualAreaData(view.getMapId(), getPointListByArray(value));
        L.i(TAG, "setVirtualAreaData is called data size=" + value.size() + "  data:" + value.toString());
    }


    @ReactProp(name = "virtualWallData")
    @Override
    public void setVirtualWallData(TYRCTVisionView view, @Nullable ReadableArray value) {
        // Views other than the main map ignore this prop entirely; this check runs before the null
        // check.
        if (!SweeperMapStateManager.getInstance().isMainMap(view)) {
            return;
        }
        if (null == value) {
            return;
        }
        // Walls go through the same nested conversion as regions and areas, keyed by map id.
        SweeperMapStateManager.getInstance().setVirtualWallData(view.getMapId(), getPointListByArray(value));
        L.i(TAG, "setVirtualWallData is called data size=" + value.size() + " data:" + value.toString());
    }

    @Override
    public String getName() {
        // The name under which React Native exposes this component to JavaScript.
        return "TYRCTVisionMap";
    }

    @Override
    protected TYRCTVisionView createViewInstance(@NonNull ThemedReactContext reactContext) {
        // Each view starts with no entries in the per-view maps; they fill as historyData and
        // radius arrive.
        return new TYRCTVisionView(reactContext);
    }


    /**
     * Keeps the nesting of the input: one PointF list per inner array, in order. Points lacking x
     * or y are dropped, but their inner list is still added even if empty; for example,
     * [[{x:1,y:2},{y:3}],[]] gives [[(1,2)],[]].
     */
    private List<List<PointF>> getPointListByArray(ReadableArray value) {
        List<List<PointF>> pointDoubleList = new ArrayList<>();
        for (int i = 0; i < value.size(); i++) {
            ReadableArray pointArray = value.getArray(i);
            List<PointF> pointList = new ArrayList<>();
            for (int j = 0; j < pointArray.size(); j++) {
                ReadableMap map = pointArray.getMap(j);
                if (map.hasKey("x") && map.hasKey("y")) {
                    double x = map.getDouble("x");
                    double y = map.getDouble("y");
                    PointF pointF = new PointF((float) x, (float) y);
                    pointList.add(pointF);
                }
            }
            pointDoubleList.add(pointList);
        }

        return pointDoubleList;
    }


    private void buildHistoryPath(TYRCTVisionView view) {
        // Both inputs are read on the calling thread so the finish step can compare them with the
        // maps' current entries.
        final List<PointInfo> historyDataList = mHistoryDataList.get(view);
        final Float dia = mDia.get(view);
        Async.action((new Call<Path>() {
            @Override
            protected Path call() {
                // Parsing needs a history list and a diameter above zero; otherwise null is
                // returned and finish does nothing.
                if (historyDataList != null && dia != null && !(dia <= 0)) {
                    long start = System.currentTimeMillis();
                    Path path = VisionHistoryPointParse.parsePoint(historyDataList, dia);
                    L.i(TAG, "History ParsePath END size=" + historyDataList.size() + " time=" + (System.currentTimeMillis() - start));

                    return path;
                }
                return null;
            }
        })).actionOn(ThreadEnv.computation()).nextOn(ThreadEnv.ui()).finish(new Finish<Path>() {
            @Override
            public void finish(Path path) {
                // The view's values are checked again here because either setter may have run again
                // while the path was being parsed; a path from older values is dropped.
                if (path == null || historyDataList != mHistoryDataList.get(view) || !dia.equals(mDia.get(view))) {
                    return;
                }
                // The whole path takes the color of the last history point; an empty list keeps
                // the view's current color.
                if (historyDataList.size() > 0) {
                    view.setHistoryColor(historyDataList.get(historyDataList.size() - 1).getColor());
                }
                // Applied only after the staleness check above, so the view never shows a path
                // built from replaced inputs.
                view.setHistoryPath(path);
            }
        });

    }
}
