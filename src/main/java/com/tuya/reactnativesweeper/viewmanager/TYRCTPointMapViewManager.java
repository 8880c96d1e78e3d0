/*
 * A React Native view manager, registered as "TYRCTPointMap", turns props into calls on
 * PointMapView. Point data accumulate in one list held by the manager; setData appends to it and
 * clearData empties it. Most style props update the view and then redraw from that list, so a
 * style change made after data has arrived is shown at once. Marker and pile icons are fetched
 * asynchronously through Fresco.
 */
package com.tuya.reactnativesweeper.viewmanager;

import android.graphics.Bitmap;
import android.net.Uri;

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
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.reactnativesweeper.view.pointMap.PointMapView;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

public class TYRCTPointMapViewManager extends SimpleViewManager<PointMapView> {

    private static final String TAG = "TYRCTPointMapViewManager";

    /**
     * This list is held by the manager, not by a view, so every PointMapView this manager creates
     * reads and redraws from the same list.
     */
    private List<MapPoint> pointDatas = new ArrayList<>();


    @Override
    public String getName() {
        return "TYRCTPointMap";
    }

    @Override
    protected PointMapView createViewInstance(ThemedReactContext reactContext) {
        return new PointMapView(reactContext);
    }


    @ReactProp(name = "width")
    public void setWidth(PointMapView view, float width) {
        view.setWidth(PixelUtil.toPixelFromDIP(width));
    }

    @ReactProp(name = "height")
    public void setHeight(PointMapView view, float height) {
        view.setHeight(PixelUtil.toPixelFromDIP(height));
    }

    @ReactProp(name = "radius")
    public void setRadius(PointMapView view, float radius) {
        view.setRadius(PixelUtil.toPixelFromDIP(radius));
        view.drawPoints(pointDatas);
    }

    @ReactProp(name = "space")
    public void setSpace(PointMapView view, float space) {
        view.setSpace(space);
        view.drawPoints(pointDatas);
    }

    @ReactProp(name = "pointType")
    public void setPointType(PointMapView view, String pointType) {
        view.setPointType(pointType);
        view.drawPoints(pointDatas);
    }

    @ReactProp(name = "data")
    public void setData(PointMapView view, ReadableArray dataArray) {
        if (null == dataArray) {
            return;
        }
        L.i(TAG, "setData is called =" + dataArray.size());
        // New points are appended to the points already held rather than replacing them. For
        // example, two setData calls with 3 and 2 points leave 5 points to draw.
        for (int i = 0; i < dataArray.size(); i++) {
            ReadableMap point = dataArray.getMap(i);

            // There is no key check, so every entry is expected to carry x, y and color.
            int x = point.getInt("x");
            int y = point.getInt("y");
            String color = point.getString("color");

            pointDatas.add(new MapPoint(x, y, color));
        }

        // The view is redrawn only if some points are held. An empty array adds nothing and does
        // not redraw.
        if (pointDatas.size() > 0) {
            view.drawPoints(pointDatas);
        }
    }

    /**
     * When the prop is removed, React Native passes null, which leaves the points in place. Only
     * true empties the list and the view.
     */
    @ReactProp(name = "clearData", defaultBoolean = false)
    public void setClearData(PointMapView view, Boolean clearData) {
        if (Boolean.TRUE.equals(clearData)) {
            pointDatas.clear();
            view.clearData();
        }

    }

    @ReactProp(name = "scale")
    public void setScale(PointMapView view, ReadableMap scaleMap) {
        if (null == scaleMap) {
            return;
        }
        // All three keys are required. x and y are read as ints and passed with the scale to
        // setTransform.
        if (scaleMap.hasKey("scale") && scaleMap.hasKey("x") && scaleMap.hasKey("y")) {

            float scale = (float) scaleMap.getDouble("scale");
            int x = scaleMap.getInt("x");
            int y = scaleMap.getInt("y");

            view.setTransform(scale, x, y);

        }
    }

    @ReactProp(name = "currentPos")
    public void setCurrentPos(PointMapView view, ReadableMap posMap) {
        if (null == posMap) {
            return;
        }
        // Only moves the marker when both keys exist. A map without them leaves the marker where
        // it was.
        if (posMap.hasKey("x") && posMap.hasKey("y")) {

            int x = posMap.getInt("x");
            int y = posMap.getInt("y");

            view.setMarkerPosition(x, y);
        }
    }

    /**
     * The icon is loaded through the Fresco pipeline and set on the view asynchronously. A failed
     * load, or a null uri, leaves the previous icon in place.
     */
    @ReactProp(name = "markerIcon")
    public void setMarkerIcon(PointMapView view, String uriStr) {
        if (null == uriStr) {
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

                    view.setMarkerIcon(bitmap);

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


    @ReactProp(name = "pilePosition")
    public void setPilePosition(PointMapView view, ReadableMap posMap) {
        if (null == posMap) {
            return;
        }
        // Moves the pile only when both keys exist. A missing key leaves the pile unchanged
        // instead of clearing it.
        if (posMap.hasKey("x") && posMap.hasKey("y")) {

            int x = posMap.getInt("x");
            int y = posMap.getInt("y");

            view.setPilePosition(x, y);
        }
    }

    @ReactProp(name = "pileIcon")
    public void setPileIcon(PointMapView view, String uriStr) {
        if (null == uriStr) {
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

                    view.setPileIcon(bitmap);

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
    
    @ReactProp(name = "strokeColor")
    public void setStrokeColor(PointMapView view, String strokeColor) {
        view.setStrokeColor(strokeColor);
        if (pointDatas.size() > 0) {
            view.drawPoints(pointDatas);
        }
    }

    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(PointMapView view, float width) {
        view.setStrokeWidth(width);
        if (pointDatas.size() > 0) {
            view.drawPoints(pointDatas);
        }
    }

    @ReactProp(name = "pointColor")
    public void setPointColor(PointMapView view, String color) {
        view.setPointColor(color);
        if (pointDatas.size() > 0) {
            view.drawPoints(pointDatas);
        }
    }

    @ReactProp(name = "limitPointNum")
    public void setLimitPointNum(PointMapView view, int limitPointNum) {
        view.setLimitPointNum(limitPointNum);
        if (pointDatas.size() > 0) {
            view.drawPoints(pointDatas);
        }
    }

    @ReactProp(name = "maxZoomScale")
    public void setMaxZoomScale(PointMapView view, float scale) {
        // Only values above 1 are applied. For example, 2.5 sets the maximum scale, while 1 or 0.5
        // are ignored and the view keeps its current maximum.
        if (scale > 1F) {
            view.setMaxScale(scale);
        }
    }
}
