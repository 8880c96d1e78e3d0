/*
 * Renders a dot-grid map into four stacked bitmaps (outline, points, pile icon, marker icon),
 * combined in a LayerDrawable that a PinchImageView displays. Grid coordinates become pixels by
 * multiplying by the cell size radius*2+space. drawPoints is the main path: it draws each point
 * and its wider outline dot, sets the image's focus bounds, fills small enclosed regions found by
 * a native contour search, then applies the stored transform and redraws both icons. The style
 * setters only store values used by the next drawing, while setWidth, setHeight and clearData
 * rebuild the bitmaps and drop their content. A single shared Canvas field is reused by the
 * drawing methods, so their call order matters.
 */
package com.tuya.reactnativesweeper.view.pointMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tuya.reactnativesweeper.R;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.panel.reactnative.view.pointMap.ContoursResult;
import com.tuya.smart.panel.reactnative.view.pointMap.PathInfo;
import com.tuya.smart.panel.reactnative.view.pointMap.PointJniUtil;

import java.util.ArrayList;
import java.util.List;

public class PointMapView extends RelativeLayout {

    private static final String TAG = "PointMapView";

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private float width = 768;//地图的宽
    private float height = 768;//地图的高
    /**
     * Shows the layered drawable and receives the focus bounds, max scale and the one-time scaleTo
     * call.
     */
    private PinchImageView imageView;

    //地图view相关成员
    private Bitmap strokeBitmap;
    private Bitmap pointBitmap;
    private Bitmap pileLayerBitmap;
    private Bitmap markerLayerBitmap;
    /**
     * drawPoints, drawPileIcon and drawMarkerIcon each point this at their own bitmap;
     * drawFilledContours draws with whatever it currently holds.
     */
    private Canvas canvas;
    private LayerDrawable layers;

    private float scale = 1f;//当前scale
    private int transX = 0;//当前平移X
    private int transY = 0;//当前平移Y
    private float radius = 1;//半径
    private float space = 0;//间距
    private String pointType = "circle";//点类型

    private String strokeColor;//轮廓线颜色
    private float strokeWidth = 0;//轮廓线宽度
    /**
     * Only ever set to true, in applyTransform, so the stored transform is applied at most once
     * for the life of the view.
     */
    private boolean animating = false;
    private Drawable markerLayer;
    /**
     * 1x1 placeholder so drawMarkerIcon can read a size before a real icon is set.
     */
    private Bitmap markerIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * With -1 the computed offset is negative, so the icon is not drawn until a position is set.
     */
    private int markerX = -1;
    private int markerY = -1;
    private Drawable pileLayer;
    private Bitmap pileIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private int pileX = -1;
    private int pileY = -1;
    private int limitPointNum;
    private Drawable pointLayer;
    private String pointColor;
    private Canvas strokeCanvas;

    public PointMapView(Context context) {
        this(context, null);
    }

    public PointMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = LayoutInflater.from(getContext()).inflate(R.layout.panel_rl_point_map,this).findViewById(R.id.iv_point_map);
        initBitmaps();
    }

    /**
     * reset bitmap
     */
    private void initBitmaps() {
        // All four layers share the map size; recreating them discards anything drawn, and the new
        // layers stay off screen until clearData or drawPoints hands them to imageView.
        strokeBitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        pointBitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        pileLayerBitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        markerLayerBitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        Drawable strokeLayer = new BitmapDrawable(getContext().getResources(),strokeBitmap);
        pointLayer = new BitmapDrawable(getContext().getResources(),pointBitmap);
        pileLayer = new BitmapDrawable(getContext().getResources(),pileLayerBitmap);
        markerLayer = new BitmapDrawable(getContext().getResources(),markerLayerBitmap);
        // Array order is drawing order: outline at the bottom, then points, the pile icon, and the
        // marker on top, so the wider outline dots show only as a ring around the point dots.
        Drawable[] layerList = new Drawable[4];
        layerList[0] = strokeLayer;
        layerList[1] = pointLayer;
        layerList[2] = pileLayer;
        layerList[3] = markerLayer;
        layers = new LayerDrawable(layerList);
    }

    /**
     * Applies the stored scale and translation to the image once
     */
    private void applyTransform(){
        // Waits until a positive translation is known, the layers are on screen and a radius other
        // than the default 1 has been set; drawPoints calls this again, so a transform set before
        // the points arrive is still applied.
        if(transX > 0 && transY > 0 && !animating && imageView.getDrawable() == layers && radius != 1){
            L.i(TAG,"scale is  called transX="+transX+" transY="+transY+" scale="+scale + "radius ="+radius);
            animating = true;
            // Translation is in grid cells and is converted to pixels by the cell size, e.g.
            // transX 10 with radius 2 and space 1 gives 50.
            imageView.scaleTo(scale, transX*(radius *2+space), transY*(radius *2+space));
        }
    }
    private void drawFilledContours(){
        // Filling stays off unless both a positive limit and a point color are set.
        if (limitPointNum <= 0 || pointColor == null) {
            return;
        }
        fillPaint.setColor(Color.parseColor(pointColor.trim()));
        fillPaint.setStyle(Paint.Style.FILL);
        // Fill style makes the contour paths paint solid in both layers.
        strokePaint.setStyle(Paint.Style.FILL);
        ArrayList<ArrayList<PathInfo>> contours = new ArrayList<>();
        // Contours are searched in the point bitmap just drawn, so this has to run after the
        // points are on pointBitmap.
        ContoursResult result = PointJniUtil.find_contours(pointBitmap);
        ArrayList<ArrayList<Integer>> hierarchys = result.getHierarchysList();//获取图像的嵌套关系
        ArrayList<ArrayList<PathInfo>> contoursNativeList = result.getContoursList();//获取图像的轮廓
        float[] areas = result.getAreas();

        // With one hierarchy entry or none, nothing is filled.
        if (hierarchys.size() > 1) {
            for (int contourIndex = 0; contourIndex < hierarchys.size(); contourIndex++) {
                ArrayList<Integer> hierarchy =  hierarchys.get(contourIndex);
                int topParentId = hierarchy.get(2); //获取顶级节点
                int parentId = hierarchy.get(3);

                // A contour is kept when its third hierarchy value is not 1 and its fourth is not
                // -1, and then only if its area is under the size limit.
                if (topParentId != 1 && parentId != -1) {// 子列代表的轮廓不应该被画
                    float area = areas[contourIndex];
                    // The limit grows with the point size; e.g. radius 2 gives 23 per point, so
                    // limitPointNum 5 keeps areas under 115.
                    if (area < getPixelNum() * limitPointNum) {
                        contours.add(contoursNativeList.get(contourIndex));
                    }
                }
            }

            if(contours.size() > 0) {
                L.d(TAG, "fillPoint size="+contours.size());
                for (ArrayList<PathInfo> contour : contours) {
                    // The fill goes to the point layer and the same path goes to the outline
                    // layer, so a filled region gets the same border as the dots.
                    canvas.drawPath(contourToPath(contour), fillPaint);//区域轮廓内填充颜色
                    if(!TextUtils.isEmpty(strokeColor) && strokeWidth > 0){
                        strokeCanvas.drawPath(contourToPath(contour), strokePaint);//区域轮廓外描边
                    }
                }
            }
        }
    }

    private Paint.Cap getStrokeCap() {
        // Round caps make drawPoint produce round dots; any other type gives square dots.
        if (pointType.equals("circle")) {
            return Paint.Cap.ROUND;
        }
        return Paint.Cap.SQUARE;
    }

    private int getPixelNum(){
        // Radius ranges map to fixed counts; above 4 the result is 0, so drawFilledContours keeps
        // no contour with a non-negative area.
        if(radius <=1 ){
            return 7;
        }
        if(radius >1 && radius <=2){
            return 23;
        }
        if(radius >2 && radius <=3){
            return 47;
        }
        if(radius >3 && radius <=4){
            return 79;
        }
        return 0;
    }

    private Path contourToPath(ArrayList<PathInfo> contour) {
        Path path = new Path();
        for (int i = 0; i < contour.size(); i++) {
            // The first point starts the path and the last one adds a line back to the first to
            // close it; a single point gives a path with no segments.
            if (i == 0) {
                path.setLastPoint(contour.get(i).getX(), contour.get(i).getY());
            } else if (i == contour.size() - 1) {
                path.lineTo(contour.get(i).getX(), contour.get(i).getY());
                path.lineTo(contour.get(0).getX(), contour.get(0).getY());
            } else {
                path.lineTo(contour.get(i).getX(), contour.get(i).getY());
            }
        }
        return path;
    }

    /**
     * Used only by later drawing; dots already drawn keep the old cell size until drawPoints runs
     * again.
     */
    public void setRadius(float radius){
        this.radius = radius;
        L.d(TAG,"setRadius radius = "+radius);
    }

    public void setSpace(float space){
        this.space = space;
    }

    public void setPointType(String pointType){
        this.pointType = pointType;
    }

    public void setWidth(float width) {
        // Rebuilding the bitmaps clears every layer; the new ones are shown after the next
        // clearData or drawPoints.
        this.width = width;
        initBitmaps();
    }

    public void setHeight(float height) {
        this.height = height;
        initBitmaps();
    }

    public void setPileIcon(Bitmap pileIcon) {
        // Redraws at once with the current position and cell size.
        this.pileIcon = pileIcon;
        drawPileIcon();
    }

    public void setPilePosition(int x,int y) {
        pileX = x;
        pileY = y;
        drawPileIcon();
    }

    public void setMarkerIcon(Bitmap markerIcon) {
        this.markerIcon = markerIcon;
        drawMarkerIcon();
    }

    public void setMarkerPosition(int x,int y) {
        markerX = x;
        markerY = y;
        drawMarkerIcon();
    }


    public void setStrokeColor(String color) {
        strokeColor = color;
        if (!TextUtils.isEmpty(strokeColor)) {
            // Parsed right away, and Color.parseColor throws IllegalArgumentException for text it
            // can't read; an empty value keeps the old paint color, but outlines are skipped
            // because drawing checks that strokeColor is non-empty.
            strokePaint.setColor(Color.parseColor(strokeColor.trim()));
        }
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        L.d(TAG, "setStrokeWidth width="+width);
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public void setLimitPointNum(int limitPointNum) {
        this.limitPointNum = limitPointNum;
        L.i(TAG,"setLimitPointNum is called pointNum="+limitPointNum);
    }

    public void setMaxScale(float maxScale) {
        imageView.setMaxScale(maxScale);
    }

    /**
     * Positions go back to -1 so the icons stay hidden until new positions arrive, and fresh empty
     * layers go on screen right away.
     */
    public void clearData() {
        L.i(TAG,"clearData is called ");
        markerX = -1;
        markerY = -1;
        pileY = -1;
        pileX = -1;
        initBitmaps();
        imageView.setImageDrawable(layers);
    }

    public void setTransform(float scale, int x, int y) {
        this.scale = scale;
        transX = x;
        transY = y;
        L.d(TAG, "scale data  is called x="+x+" y="+y+" scale="+scale);
        // May do nothing yet; drawPoints tries again after attaching the layers.
        applyTransform();
    }

    public void drawPileIcon(){
        if (pileLayerBitmap == null) {
            return;
        }
        canvas = new Canvas(pileLayerBitmap);
        // Clears only this layer, then centres the icon on its grid point; e.g. pileX 10 with
        // radius 2, space 1 and a 20x20 icon gives cx 50 - 10 = 40.
        canvas.drawColor(0,PorterDuff.Mode.CLEAR);
        float cx = pileX*(radius *2+space) - pileIcon.getWidth()/2;
        float cy = pileY*(radius *2+space) - pileIcon.getHeight()/2;
        // Drawn only when the icon's top-left corner is strictly positive, which also skips the -1
        // default.
        if (cx > 0 && cy > 0) {
            canvas.drawBitmap(pileIcon, cx, cy, null);
            pileLayer.invalidateSelf();
        }

    }

    public void drawMarkerIcon(){
        if (markerLayerBitmap == null) {
            return;
        }
        canvas = new Canvas(markerLayerBitmap);
        canvas.drawColor(0,PorterDuff.Mode.CLEAR);
        // Same placement as the pile icon, using the marker grid position and the marker icon's
        // size.
        float cx = markerX*(radius *2+space) - markerIcon.getWidth()/2;
        float cy = markerY*(radius *2+space) - markerIcon.getHeight()/2;

        if (cx > 0 && cy > 0) {
            L.d(TAG,"drawMarker  cx="+cx+" cy="+cy);
            canvas.drawBitmap(markerIcon, cx, cy, null);
            markerLayer.invalidateSelf();
        }

    }

    public void drawPoints(List<MapPoint> points) {
        // An empty list leaves every layer as it was.
        if (pointBitmap == null || points.size() == 0) {
            return;
        }
        L.d(TAG, "drawPoints is called data="+points.size());
        canvas = new Canvas(pointBitmap);
        // Dots are slightly wider than the diameter, and outline dots add strokeWidth on each
        // side; e.g. radius 2 and strokeWidth 1 give 4.1 and 6.1, so the wider dot below shows as
        // a ring.
        fillPaint.setStrokeWidth(radius *2 +0.1f);
        fillPaint.setStrokeCap(getStrokeCap());
        strokeCanvas = new Canvas(strokeBitmap);
        if(strokeWidth > 0) {
            strokePaint.setStrokeWidth(radius * 2 + 0.1f + strokeWidth * 2);
            strokePaint.setStrokeCap(getStrokeCap());
        }
        int xMin = points.get(0).getX();
        int xMax = points.get(0).getX();
        int yMin = points.get(0).getY();
        int yMax = points.get(0).getY();
        // Both layers are cleared before every redraw, so the list must hold the whole map each
        // time.
        canvas.drawColor(0,PorterDuff.Mode.CLEAR);
        strokeCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
        for (MapPoint point : points) {
            if (xMin > point.getX()) {
                xMin = point.getX();
            }
            if (xMax < point.getX()) {
                xMax = point.getX();
            }
            if (yMin > point.getY()) {
                yMin = point.getY();
            }
            if (yMax < point.getY()) {
                yMax = point.getY();
            }
            float x = point.getX() *(radius *2+space);
            float y = point.getY() *(radius *2+space);
            // The literal "transparent" is checked first; every other value goes through
            // Color.parseColor, which throws for text it can't read.
            if("transparent".equals(point.getColor())){
                fillPaint.setColor(Color.TRANSPARENT);
            }else{
                fillPaint.setColor(Color.parseColor(point.getColor().trim()));
            }

            canvas.drawPoint(x,y,fillPaint);
            if(!TextUtils.isEmpty(strokeColor) && strokeWidth > 0){
                strokeCanvas.drawPoint(x, y, strokePaint);
            }
        }
        float xRange = xMax - xMin;
        float yRange = yMax - yMin;
        // The focus bounds are the bounding box of all points, shrunk by 20% of its span on each
        // side and converted to pixels; e.g. x from 10 to 60 gives 20 to 50 cells.
        imageView.setFocusBounds((xMin + xRange * 0.20f) *(radius *2+space), (xMax - xRange * 0.20f) * (radius *2+space), (yMin + yRange * 0.20f) * (radius *2+space), (yMax - yRange * 0.20f) * (radius *2+space));
        // Must run here, while canvas still targets pointBitmap and before the icon methods
        // reassign it.
        drawFilledContours();
        // The first drawing hands the layers to imageView and clears its background; later
        // drawings only invalidate.
        if(imageView.getDrawable() == layers){
            imageView.invalidateDrawable(layers);
        }else {
            imageView.setBackgroundColor(0);
            imageView.setImageDrawable(layers);
        }
        // Runs after the layers are attached so the drawable check in applyTransform can pass;
        // both icons are then redrawn with the current cell size.
        applyTransform();
        drawMarkerIcon();
        drawPileIcon();
    }
}
