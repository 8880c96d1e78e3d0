/*
 * Holds one decoration bitmap for a sticker: setIcon loads it from a resource, draw centers it on
 * a given point and records where it landed, and hitTest checks a touch against that recorded
 * area. draw must run before hitTest, because bounds start at zero.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * sticker的图片管理类
 */
public class StickerIcon {
    private Bitmap bitmap;

    private Context context;

    private RectF bounds;

    public StickerIcon(Context context) {
        this.context = context;
        bounds = new RectF();
    }

    public void setIcon(int res){
        bitmap = BitmapFactory.decodeResource(context.getResources(), res);
    }

    /**
     * Half sizes use integer division. For example, a 48 by 48 bitmap at (100, 200) covers (76,
     * 176) to (124, 224).
     */
    public void draw(Canvas canvas, float cx, float cy){
        bounds.left = cx - bitmap.getWidth() / 2;
        bounds.right = cx + bitmap.getWidth() / 2;
        bounds.top = cy - bitmap.getHeight() / 2;
        bounds.bottom = cy + bitmap.getHeight() / 2;

        canvas.drawBitmap(bitmap, null, bounds, null);
    }

    /**
     * The bounds are widened by half the bitmap size on each side, doubling the touch area. With
     * the 76 to 124 bounds above, any x from 52 to 148 counts as a hit.
     */
    public boolean hitTest(MotionEvent event){
        float x = event.getX(0);
        float y = event.getY(0);

        float left = bounds.left;
        float right = bounds.right;
        float top = bounds.top;
        float botom = bounds.bottom;

        // 加大激活区域
        if (x >= left - bitmap.getWidth() / 2 && x <= right + bitmap.getWidth() / 2
                && y >= top - bitmap.getHeight() / 2 && y <= botom + bitmap.getHeight() / 2){
            return true;
        }

        return false;
    }
}
