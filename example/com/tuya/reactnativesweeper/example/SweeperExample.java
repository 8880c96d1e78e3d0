/*
 * Runs the package end to end under Robolectric. It builds a ReactHost for device sweeper-1, loads
 * TYRCTSweeper, then for each of the laser, vision and point map views mounts with sizing props,
 * renders once, updates with data and writes a PNG. Next it calls each native module's methods
 * with one printing callback, feeds device data through the SDK's sweeper and transfer instances,
 * and prints every JS call the host recorded. laserMapData and square build props as JsonMap and
 * JsonArray values.
 */
package com.tuya.reactnativesweeper.example;

import android.util.Base64;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.TYRCTSweeper;
import com.tuya.reactnativesweeper.manager.AbsLaserManager;
import com.tuya.reactnativesweeper.manager.TYRCTTransferManager;
import com.tuya.reactnativesweeper.manager.TYRCTVisionManager;
import com.tuya.smart.android.sweeper.bean.SweeperDataBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.TransferDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host example (no part of the main code): starts the package as React Native would, mounts the three map views
 * through their managers with props set by name, renders each to target/example/*.png, calls each module once and
 * prints what reached JS. Run: mvn -B verify -Dtest=SweeperExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SweeperExample {
    /**
     * Width and height in pixels for every view, used both as props and as the render size.
     */
    static final int SIZE = 400;

    /** A width by height map of ARGB pixels: a grey room with a darker wall. */
    public static JsonMap laserMapData(int width, int height) {
        // Row-major, with y outer and x inner, so pixel (x, y) sits at index y * width + x; 60 by
        // 40 gives 2400 values.
        List<Integer> pixels = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only border pixels count as wall; a pixel with 0 < x < width - 1 and 0 < y <
                // height - 1 is interior.
                boolean wall = x == 0 || y == 0 || x == width - 1 || y == height - 1;
                pixels.add(wall ? 0xFF455A64 : 0xFFB0BEC5);
            }
        }
        // The origin is the integer centre, e.g. (30, 20) for 60 by 40. data is the list's
        // toString, "[a, b, ...]", and the FF alpha byte makes each int negative.
        return JsonMap.of("origin", JsonMap.of("x", width / 2, "y", height / 2), "width", width, "height", height,
                "data", pixels.toString());
    }

    /** A square of points, each {x, y} in map point coordinates. */
    public static JsonArray square(float x, float y, float side) {
        // square(5, -15, 10) gives (5, -15), (15, -15), (15, -5), (5, -5), each coordinate stored
        // as a double.
        return JsonArray.of(JsonMap.of("x", x, "y", y), JsonMap.of("x", x + side, "y", y),
                JsonMap.of("x", x + side, "y", y + side), JsonMap.of("x", x, "y", y + side));
    }

    @Test
    public void run() throws Exception {
        // Same device id that the SDK data beans carry later.
        ReactHost host = new ReactHost("sweeper-1").load(new TYRCTSweeper());
        Map<String, NativeModule> modules = host.modules;
        System.out.println("modules: " + modules.keySet() + "\nview managers: " + host.viewManagers.keySet());

        ViewManager<View, ?> laser = host.manager("TYRCTLaserMap");
        View laserView = host.mount(laser, JsonMap.of("width", SIZE, "height", SIZE, "maxZoomScale", 4,
                "pathColor", "#1E88E5", "pathWidth", 2, "sweepRegionColor", "#664CAF50"));
        // The first render attaches the view and lays it out at SIZE before any map data arrives.
        host.render(laserView, SIZE, SIZE);
        // pathData goes in as a JSON string, while sweepRegionData below is an array of point
        // maps; the icons are sent as nulls.
        host.update(laser, laserView, JsonMap.of("mapData", laserMapData(60, 40),
                "pathData", "[{\"x\":-20,\"y\":-10},{\"x\":0,\"y\":-10},{\"x\":0,\"y\":10},{\"x\":15,\"y\":10}]",
                "pilePosition", JsonMap.of("x", -20, "y", -10), "pileIcon", null, "markerIcon", null));
        // A separate update, so only the region prop changes here.
        host.update(laser, laserView, JsonMap.of("sweepRegionData", JsonArray.of(square(5, -15, 10))));
        print("laser map", ReactHost.writePng(host.render(laserView, SIZE, SIZE), "laser-map.png"));

        ViewManager<View, ?> vision = host.manager("TYRCTVisionMap");
        View visionView = host.mount(vision, JsonMap.of("width", SIZE, "height", SIZE, "radius", 5,
                "globalWidth", 1, "historyWidth", 2, "pathWidth", 2));
        host.render(visionView, SIZE, SIZE);
        List<Object> global = new ArrayList<>();
        List<Object> history = new ArrayList<>();
        // 13 by 9 cells. Rows y = -4 to 1 give 78 global cells; rows 2 to 4 give 30 history cells
        // for x = -6 to 3; the nine cells with x >= 4 and y >= 2 are left out.
        for (int x = -6; x <= 6; x++) {
            for (int y = -4; y <= 4; y++) {
                if (y <= 1) {
                    global.add(JsonMap.of("x", x, "y", y, "color", "#B0BEC5"));
                } else if (x < 4) {
                    history.add(JsonMap.of("x", x, "y", y, "color", "#66BB6A"));
                }
            }
        }
        host.update(vision, visionView, JsonMap.of("globalData", JsonArray.of(global.toArray()),
                "historyData", JsonArray.of(history.toArray()),
                "pathData", JsonArray.of(JsonMap.of("x", -5, "y", 3, "color", "#1E88E5"),
                        JsonMap.of("x", 0, "y", 3, "color", "#1E88E5"), JsonMap.of("x", 3, "y", 0, "color", "#1E88E5")),
                "pilePosition", JsonMap.of("x", 5, "y", 3), "initialPos", JsonMap.of("x", -5, "y", 3),
                "scale", JsonMap.of("scale", 2, "x", 0, "y", 0), "markerIcon", null, "pileIcon", null, "initialIcon", null));
        print("vision map", ReactHost.writePng(host.render(visionView, SIZE, SIZE), "vision-map.png"));

        ViewManager<View, ?> point = host.manager("TYRCTPointMap");
        View pointView = host.mount(point, JsonMap.of("width", SIZE, "height", SIZE, "radius", 4, "space", 0,
                "pointType", "circle", "strokeColor", "#263238", "strokeWidth", 1, "pointColor", "#FFB74D",
                "limitPointNum", 10));
        List<Object> points = new ArrayList<>();
        // A 31 by 31 grid. ring keeps its 120 border points, and small keeps the 8 points around
        // (16, 16) without the centre, 128 points in all.
        for (int x = 5; x <= 35; x++) {
            for (int y = 5; y <= 35; y++) {
                boolean ring = x == 5 || y == 5 || x == 35 || y == 35;
                boolean small = (x == 15 || x == 17) && y >= 15 && y <= 17 || (y == 15 || y == 17) && x >= 15 && x <= 17;
                if (ring || small) {
                    points.add(JsonMap.of("x", x, "y", y, "color", "#5C6BC0"));
                }
            }
        }
        host.update(point, pointView, JsonMap.of("data", JsonArray.of(points.toArray()),
                "pilePosition", JsonMap.of("x", 8, "y", 8), "currentPos", JsonMap.of("x", 30, "y", 30),
                "pileIcon", ReactHost.iconUri(host.activity, com.tuya.reactnativesweeper.R.drawable.panel_pile, "pile.png"),
                "markerIcon", ReactHost.iconUri(host.activity, com.tuya.reactnativesweeper.R.drawable.panel_current, "marker.png")));
        print("point map", ReactHost.writePng(host.render(pointView, SIZE, SIZE), "point-map.png"));

        // Passed as both the success and the failure callback, so every outcome prints.
        Callback out = args -> System.out.println("  callback " + java.util.Arrays.toString(args));
        AbsLaserManager laserModule = (AbsLaserManager) modules.get("TYRCTLaserManager");
        System.out.println("TYRCTLaserManager:");
        laserModule.setLaserMapState(2, out);
        laserModule.addLaserMapRectWithType(2);
        // Lets work posted by addLaserMapRectWithType run before the points are read.
        ReactHost.idle();
        laserModule.getLaserMapPoints(out);
        laserModule.refreshStateView();
        // Five raw bytes, Base64-encoded without line breaks, become the input string.
        byte[] lz4 = new byte[]{(byte) 0x40, 0x0a, (byte) 0xff, 0x10, 0x20};
        laserModule.laserDecompressLZ4(Base64.encodeToString(lz4, Base64.NO_WRAP), 16, out, out);
        // The SDK's sweeper instance gets a cloud config before updateCloudConfig is called.
        TuyaHomeSdk.getSweeperInstance().setCloudConfig("{\"protocol\":\"1.0\"}");
        laserModule.updateCloudConfig("1.0", out, out);
        laserModule.getSweeperCurrentPath("sweeper-1", out, out);
        laserModule.getCloudFileUrl("3600", "/map/1", out, out);
        laserModule.startConnectSweeperDataChannel();
        SweeperDataBean data = new SweeperDataBean();
        data.setDevId("sweeper-1");
        data.setMapPath("/map/2");
        // The data arrives after the channel starts and before it stops, and carries the host's
        // device id.
        TuyaHomeSdk.getSweeperInstance().onDeviceData(data);
        laserModule.stopConnectSweeperDataChannel();

        TYRCTVisionManager visionModule = (TYRCTVisionManager) modules.get("TYRCTVisionManager");
        System.out.println("TYRCTVisionManager:");
        visionModule.setVisionMapState(0, out);
        visionModule.addVisionMapRectWithType(0);
        visionModule.getVisionMapPoints(out);
        visionModule.refreshStateView();

        TYRCTTransferManager transfer = (TYRCTTransferManager) modules.get("TYRCTTransferManager");
        System.out.println("TYRCTTransferManager:");
        transfer.startConnect();
        transfer.subscribeDevice();
        // Sent after subscribing and before unsubscribing, for the same device.
        TuyaHomeSdk.getTransferInstance().onDeviceData(new TransferDataBean("sweeper-1", new byte[]{1, 2, 0x7f}));
        transfer.disSubscribeDevice();
        transfer.stopConnect();

        System.out.println("events that reached JS:");
        // Every JS module call from the views and modules above, in the order they arrived.
        for (ReactHost.JsCall call : host.jsCalls) {
            System.out.println("  " + call);
        }
    }

    private static void print(String what, java.io.File png) {
        System.out.println(what + " -> " + png.getAbsolutePath());
    }
}
