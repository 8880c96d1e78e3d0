/*
 * Draws a property label for each room on top of the map. The view owns a RoomPropertyModel,
 * passes it the map id and source bitmap, and forwards room clicks so order numbers toggle. It
 * redraws when the model finishes loading icons, when the map matrix changes, or when the origin
 * point changes. onDraw maps each label's bitmap position into view space: it inverts the matrix
 * saved with the label, then applies currentMatrix. Each label is a white round-capped bar, an
 * optional circle holding the order number in the room colour, and then text and tinted icons from
 * left to right.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.bean.RoomPropertyInfo;
import com.tuya.reactnativesweeper.bean.RoomPropertyPanelBean;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.util.SizeUtils;
import com.tuya.reactnativesweeper.view.lasermap.callback.LaserMapStateListener;
import com.tuya.reactnativesweeper.view.sweepercommon.map.ISweeperSelectCleanListener;
import com.tuya.reactnativesweeper.view.sweepercommon.map.SplitPropertyEnum;

import java.util.HashMap;
import java.util.List;

/**
 * @description 属性板告view
 */
public class RoomPropertyView extends View implements IPropView, LaserMapStateListener, ISweeperSelectCleanListener {
    private RoomPropertyModel roomPropertyModel;
    /**
     * Static, so the dp sizes that init computes are shared by all instances. The literal values
     * apply only until the first instance is created.
     */
    private static int roomPropertyPadding = 5;
    private static int defaultPropHeight = 60;
    private String mapId;
    /**
     * Set by onMatrixChanged. onDraw uses it to place label positions onto the view.
     */
    private Matrix currentMatrix;

    public RoomPropertyView(Context context) {
        this(context, null);
    }

    public RoomPropertyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomPropertyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        roomPropertyModel = new RoomPropertyModel(getContext(), this);
        // Sizes are in dp, so the bar is 25 dp tall with 2 dp of padding at any screen density.
        defaultPropHeight = (int) SizeUtils.dip2px(context, 25);
        roomPropertyPadding = (int) SizeUtils.dip2px(context, 2);
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
        roomPropertyModel.setMapId(mapId);
    }

    public void setMapBitmap(Bitmap bitmap) {
        roomPropertyModel.setBitMap(bitmap);
    }
    /**
     * Handing the model a new original bitmap is what starts a label recompute on the background
     * thread.
     */
    public void setMapOriginalBitmap(Bitmap bitmap) {
        roomPropertyModel.setOriginalBitmap(bitmap);
    }

    /**
     * postInvalidate may be called off the UI thread, and the model calls this from its
     * computation and icon-loading paths.
     */
    public void refresh() {
        postInvalidate();
    }

    @Override
    public void onClick(String roomId) {
        roomPropertyModel.clickSplitEditOrder(roomId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 属性
        if (CollectionUtils.isEmpty(roomPropertyModel.getRoomPropertyBeanList())) {
            return;
        }
        if (!roomPropertyModel.isLoadIconCompleted()) {
            return;
        }

        HashMap<String, RoomColorInfo> roomInfo = SweeperMapStateManager.getInstance().getRoomInfo(mapId);
        if (roomInfo == null) {
            return;
        }
        roomPropertyModel.setInited();

        int height = defaultPropHeight;

        Paint textPaint = new Paint();
        Paint iconPaint = new Paint();
        Paint bgPaint = new Paint();
        Paint numBgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        // The bar is a line stroked height pixels thick with round caps. Each cap sticks out
        // height/2 past its endpoint, so the visible bar is the line length plus height.
        bgPaint.setStrokeWidth(height);

        textPaint.setTextSize(SizeUtils.dip2px(getContext(), 12));
        textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        for (RoomPropertyInfo roomPropertyInfo : roomPropertyModel.getRoomPropertyBeanList()) {
            List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty = roomPropertyInfo.getRoomProperty();
            if (CollectionUtils.isEmpty(roomProperty)) {
                continue;
            }
            PointF pointF = roomPropertyInfo.getLocation();

            Matrix matrix = roomPropertyInfo.getMatrix();
            float left = pointF.x;
            float top = pointF.y;
            float[] values = {left, top};

            // The matrix saved at computation time is undone and the current one applied, so
            // labels follow pans and zooms made since then without a recompute.
            if (matrix != null) {
                Matrix nullMatrix = new Matrix();
                matrix.invert(nullMatrix);
                nullMatrix.mapPoints(values);
                currentMatrix.mapPoints(values);
            }

            String roomId = roomPropertyInfo.getRoomId();
            // Rooms dropped from the manager since the last computation are skipped.
            if (!roomInfo.containsKey(roomId)) {
                continue;
            }

            RoomColorInfo roomColorInfo = roomInfo.get(roomId);
            int intColor;
            // The room's selection state picks the colour used both to tint icons through SRC_ATOP
            // and to fill the order-number circle.
            if (roomColorInfo.isDefaultSelected()) {
                intColor = Color.parseColor(roomColorInfo.getHighlightColor());
            } else {
                intColor = Color.parseColor(roomColorInfo.getNormalColor());
            }

            iconPaint.setColorFilter(new PorterDuffColorFilter(intColor, PorterDuff.Mode.SRC_ATOP));
            // Baseline that centres text vertically on the bar. With ascent -11 and descent 3, the
            // offset is (11 - 3) / 2 = 4 below the centre line.
            float textY = values[1] + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2f;

            int width = calculateRoomPropertyWidth(roomPropertyInfo, height, textPaint);

            int defaultOrder = roomPropertyInfo.getDefaultOrder();
            // Content starts at the outer edge of the left cap plus padding. With width 72, height
            // 75 and padding 6: x - 36 - 37 + 6 = x - 67.
            float currX = values[0] - width / 2 - height / 2 + roomPropertyPadding;
            Rect rect = new Rect();

            // 画条
            canvas.drawLine(values[0] - width / 2, values[1], values[0] + width / 2, values[1], bgPaint);

            // 画编号
            if (defaultOrder > 0) {
                numBgPaint.setColor(intColor);
                // The circle is centred on the line's left end with radius (height - 2*padding)/2
                // in integer arithmetic; height 75 and padding 6 give 31. currX then moves right
                // by height so it clears the circle.
                canvas.drawCircle(values[0] - width / 2, values[1], (height - roomPropertyPadding * 2) / 2, numBgPaint);

                textPaint.setColor(Color.WHITE);
                String numString = String.valueOf(defaultOrder);
                float textWidth = textPaint.measureText(numString);
                // The number is centred horizontally on the circle's centre, using the same
                // baseline as the property text.
                canvas.drawText(numString, values[0] - width / 2 - textWidth / 2, textY, textPaint);
                currX = currX + height;
            }

            // 画属性
            textPaint.setColor(Color.BLACK);
            // Text advances by its bound width, and icons by the bitmap width, each followed by
            // two paddings. An icon missing from iconMap is drawn nowhere and does not advance
            // currX.
            for (RoomPropertyPanelBean.RoomPropertyBean dRoomPropertyBean : roomProperty) {
                String type = dRoomPropertyBean.getPropertyType();
                if (TextUtils.equals(type, SplitPropertyEnum.TEXT)) {
                    textPaint.getTextBounds(dRoomPropertyBean.getValue(), 0, dRoomPropertyBean.getValue().length(), rect);
                    int w = rect.width();
                    canvas.drawText(dRoomPropertyBean.getValue(), currX, textY, textPaint);
                    currX = currX + w + roomPropertyPadding * 2;
                } else if (TextUtils.equals(type, SplitPropertyEnum.URI)) {
                    String url = dRoomPropertyBean.getValue();
                    if (roomPropertyModel.propertyIconManager.iconMap.containsKey(url)) {
                        Bitmap bitmap = roomPropertyModel.propertyIconManager.iconMap.get(url);
                        canvas.drawBitmap(bitmap, currX, values[1] - bitmap.getHeight() / 2, iconPaint);
                        currX = currX + bitmap.getWidth() + roomPropertyPadding * 2;
                    }
                }
            }
        }
    }

    /**
     * 计算属性板的长度
     *
     * @param roomPropertyInfo
     * @return
     */
    private int calculateRoomPropertyWidth(RoomPropertyInfo roomPropertyInfo, int height, Paint paint) {
        List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty = roomPropertyInfo.getRoomProperty();
        if (CollectionUtils.isEmpty(roomProperty)) {
            return 0;
        }

        int result = 0;
        if (roomPropertyInfo.getDefaultOrder() > 0) {
            result = result + height + roomPropertyPadding;
        } else {
            result = result + roomPropertyPadding;
        }

        for (int i = 0; i < roomProperty.size(); i++) {
            RoomPropertyPanelBean.RoomPropertyBean roomPropertyBean = roomProperty.get(i);
            String type = roomPropertyBean.getPropertyType();
            if (TextUtils.equals(type, SplitPropertyEnum.NUMBER)) {
                // A number entry reserves height minus padding, but the drawing loop in onDraw
                // does not draw number entries.
                result = result + height - roomPropertyPadding;
            } else if (TextUtils.equals(type, SplitPropertyEnum.TEXT)) {
                String value = roomPropertyBean.getValue();
                if (!TextUtils.isEmpty(value)) {
                    float textWidth = paint.measureText(value);
                    result = result + (int) textWidth;
                }
            } else if (TextUtils.equals(type, SplitPropertyEnum.URI)) {
                String value = roomPropertyBean.getValue();
                HashMap<String, Bitmap> iconMap = roomPropertyModel.propertyIconManager.iconMap;
                if (iconMap.containsKey(value)) {
                    Bitmap bitmap = iconMap.get(value);
                    // Icons that are null or already recycled add no width, and onDraw does not
                    // draw them either.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        result = result + bitmap.getWidth();
                    }
                }
            }

            if (i != (roomProperty.size() - 1)) {
                result = result + roomPropertyPadding * 2;
            }
        }
        result = result - height + roomPropertyPadding;
        return result;
    }

    @Override
    public void onMatrixChanged(Matrix currentMatrix, Matrix outerMatrix) {
        this.currentMatrix = currentMatrix;
        refresh();
    }

    @Override
    public void onOriginPointChanged(PointF originPoint) {
        refresh();
    }

    /**
     * Returns the model's room map from the last computation, which is empty before any
     * computation has run.
     */
    public HashMap<String, RoomColorInfo> getRoomInfo(){
        return roomPropertyModel.getCurrentRoomInfo();
    }
}
