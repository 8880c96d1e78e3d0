/*
 * Downloads the icon images named by "uri"-type room properties through the Fresco image pipeline,
 * scales each one to a fixed height, and stores it in iconMap keyed by its URL. loadIcon collects
 * the distinct URLs and skips the work when they match the last requested list. Otherwise it
 * starts a background task that sends one request per URL and waits on a CountDownLatch, which
 * each request's result or failure callback counts down. The loadFinish flag blocks overlapping
 * loads, and the listener is told when the wait ends.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.property.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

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
import com.tuya.reactnativesweeper.bean.RoomPropertyInfo;
import com.tuya.reactnativesweeper.bean.RoomPropertyPanelBean;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.smart.asynclib.schedulers.ThreadEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class PropertyIconManager {

    /**
     * Volatile because the background task writes it and the caller's thread reads it; it is false
     * while a load is pending.
     */
    public volatile boolean loadFinish = true;
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Replaced on every load and sized to that load's URL count; the Fresco callbacks count it
     * down.
     */
    private CountDownLatch downloadNum;
    /**
     * Written under its own lock from pipeline callbacks; nothing here removes entries, so icons
     * from earlier loads remain.
     */
    public HashMap<String, Bitmap> iconMap = new HashMap<>();
    private HashMap<String, Bitmap> defaultIconMap;
    /**
     * The URL list that started the last load, compared against new lists to skip repeat
     * downloads.
     */
    private List<String> iconUrls;
    /**
     * Target height, in bitmap pixels, that every downloaded icon is scaled to.
     */
    public static float defaultIconHeight = 50;

    public void loadIcon(List<RoomPropertyInfo> data, Context context, ILoadIconBitmap listener) {
        if (CollectionUtils.isEmpty(data)) {
            listener.onIconLoadFinish();
            return;
        }
        List<String> iconUrls = getAllIconUrl(data);
        if (CollectionUtils.isEmpty(iconUrls)) {
            listener.onIconLoadFinish();
            return;
        }
        // While a load is pending, the call returns without notifying this listener.
        if (!loadFinish) {
            return;
        }
        // The same URLs in the same order mean nothing is downloaded, and the listener is told at
        // once.
        if (!isDiffList(this.iconUrls, iconUrls)) {
            listener.onIconLoadFinish();
            return;
        }
        // Recorded before downloading, so a later call with the same list is answered immediately
        // whether or not every icon arrived.
        this.iconUrls = iconUrls;
        loadFinish = false;
        ThreadEnv.io().execute(new Runnable() {
            @Override
            public void run() {
                // The latch is created on the worker thread before any request, so callbacks
                // delivered during subscribe already count down this latch.
                downloadNum = new CountDownLatch(iconUrls.size());
                for (String url : iconUrls) {
                    createRequest(url, context, listener);
                }
                try {
                    // Blocks this IO thread until every URL has reported, so the listener runs on
                    // this worker thread, not the UI thread.
                    downloadNum.await();
                    loadFinish = true;
                    listener.onIconLoadFinish();
                } catch (InterruptedException e) {
                    // An interrupted wait still clears the flag and notifies the listener, so
                    // later loads are not locked out.
                    loadFinish = true;
                    listener.onIconLoadFinish();
                }
            }
        });
    }

    /**
     * Keeps only "uri"-type property values and drops duplicates in first-seen order, so [a, b, a]
     * becomes [a, b].
     */
    private List<String> getAllIconUrl(List<RoomPropertyInfo> data) {
        List<String> iconUrls = new ArrayList<>();
        for (RoomPropertyInfo roomPropertyInfo : data) {
            List<RoomPropertyPanelBean.RoomPropertyBean> roomPropertyBeanList = roomPropertyInfo.getRoomProperty();
            if (CollectionUtils.isEmpty(roomPropertyBeanList)) {
                continue;
            }
            for (RoomPropertyPanelBean.RoomPropertyBean roomPropertyBean : roomPropertyBeanList) {
                if (TextUtils.equals(roomPropertyBean.getPropertyType(), "uri") && !iconUrls.contains(roomPropertyBean.getValue())) {
                    iconUrls.add(roomPropertyBean.getValue());
                }
            }
        }
        return iconUrls;
    }

    private void createRequest(String url, Context context, ILoadIconBitmap listener) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);

        // With CallerThreadExecutor, these callbacks run on whatever thread the pipeline delivers
        // the result on.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bmp) {

                // Only a finished, non-null result is stored, but the latch is counted down in
                // every case so the waiting task still ends.
                if (dataSource.isFinished() && bmp != null) {
                    dataSource.close();
                    // For example, a 100x200 image gives a scale of 50/200 = 0.25, which yields a
                    // 25x50 icon.
                    float scale = defaultIconHeight / bmp.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    // Locked because callbacks for different URLs can run on different pipeline
                    // threads.
                    synchronized (iconMap) {
                        iconMap.put(url, resizeBmp);
                    }
                }
                downloadNum.countDown();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
                // Counting down on failure keeps await from waiting forever on this URL.
                downloadNum.countDown();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * The comparison is order-sensitive, so [a, b] and [b, a] count as different and trigger a new
     * load.
     */
    private boolean isDiffList(List<String> oldList, List<String> newList) {
        if (CollectionUtils.isEmpty(oldList) && !CollectionUtils.isEmpty(newList)) {
            return true;
        }
        if (CollectionUtils.isEmpty(newList) && !CollectionUtils.isEmpty(oldList)) {
            return true;
        }
        if (oldList.size() != newList.size()) {
            return true;
        }
        boolean ret = false;
        for (int i = 0; i < oldList.size(); i++) {
            if (!TextUtils.equals(oldList.get(i), newList.get(i))) {
                ret = true;
                break;
            }
        }
        return ret;
    }


}
