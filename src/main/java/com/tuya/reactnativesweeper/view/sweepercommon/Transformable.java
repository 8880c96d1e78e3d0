package com.tuya.reactnativesweeper.view.sweepercommon;

import android.graphics.PointF;

/**
 * postScale receives an absolute scale. AppointView derives its step from it.
 */
public interface Transformable {
    /**
     * 平移
     * @param dx
     * @param dy
     */
    void postTranslate(float dx,float dy);

    /**
     * 缩放
     * @param deltaScale ,scale变化到的值
     * @param point 缩放锚点
     */
    void postScale(float deltaScale,PointF point);


}
