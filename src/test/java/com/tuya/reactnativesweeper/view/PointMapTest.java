/*
 * Robolectric tests that mount the point map view through the package's React host, set props as
 * JS would and check pixels of a 400 by 400 render. Points are set through "data" and drawn in the
 * chosen shape. Icons, stroke and enclosed-region fill follow their props, and a zoom is held to
 * maxZoomScale. The last test calls the native contour finder directly on a drawn bitmap and
 * checks the contours, hierarchy and areas it returns.
 */
package com.tuya.reactnativesweeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.R;
import com.tuya.reactnativesweeper.TYRCTSweeper;
import com.tuya.reactnativesweeper.example.JsonArray;
import com.tuya.reactnativesweeper.example.JsonMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.smart.panel.reactnative.view.pointMap.ContoursResult;
import com.tuya.smart.panel.reactnative.view.pointMap.PointJniUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The point map as JS mounts it through the package: with radius 4 and space 2, point (x, y) is at (10 x, 10 y). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointMapTest {
    /**
     * The opaque form of the point colour #5C6BC0 that the tests send.
     */
    static final int DOT = 0xFF5C6BC0;
    ReactHost host;
    ViewManager<View, ?> manager;
    View view;

    @Before
    public void mount() {
        host = new ReactHost("dev-1").load(new TYRCTSweeper());
        manager = host.manager("TYRCTPointMap");
        // Points start as circles; the first test switches them to squares.
        view = host.mount(manager, JsonMap.of("width", 400, "height", 400, "radius", 4, "space", 2, "pointType", "circle"));
        host.render(view, 400, 400);
    }

    /**
     * Applies the key-value props in one update and renders at once.
     */
    Bitmap show(Object... props) {
        host.update(manager, view, JsonMap.of(props));
        return host.render(view, 400, 400);
    }

    /** A square ring of points from (from, from) to (to, to). */
    static List<Object> ring(int from, int to, String color) {
        List<Object> points = new ArrayList<>();
        for (int x = from; x <= to; x++) {
            for (int y = from; y <= to; y++) {
                // Only border cells are kept, so for from 15 and to 17 there are 8 points around
                // the empty centre (16, 16).
                if (x == from || y == from || x == to || y == to) {
                    points.add(JsonMap.of("x", x, "y", y, "color", color));
                }
            }
        }
        return points;
    }

    @Test
    public void pointsAreDrawnAsCirclesOrSquaresAndCleared() {
        Bitmap shown = show("data", JsonArray.of(JsonMap.of("x", 10, "y", 10, "color", "#5C6BC0")));
        // Point (10, 10) lands at (100, 100); (103, 103) is about 4.2 pixels from it, outside a
        // radius 4 circle but inside a square.
        assertEquals(DOT, shown.getPixel(100, 100));
        assertNotEquals(DOT, shown.getPixel(103, 103));
        shown = show("pointType", "square");
        assertEquals(DOT, shown.getPixel(103, 103));
        shown = show("clearData", null);
        // A null clearData leaves the points; true clears them.
        assertEquals("a reset clearData keeps the points", DOT, shown.getPixel(100, 100));
        shown = show("clearData", true);
        assertEquals(Color.WHITE, shown.getPixel(100, 100));
    }

    @Test
    public void strokeOutlinesThePoints() {
        show("strokeColor", "#263238", "strokeWidth", 2);
        Bitmap shown = show("data", JsonArray.of(JsonMap.of("x", 10, "y", 10, "color", "#5C6BC0")));
        // Pixel (105, 100) is 5 pixels from the centre, just past radius 4, so it lies in the
        // stroke.
        int stroke = shown.getPixel(105, 100);
        assertEquals(0x26, Color.red(stroke), 16);
        assertEquals(0x38, Color.blue(stroke), 16);
        assertEquals(DOT, shown.getPixel(100, 100));
    }

    @Test
    public void smallEnclosedRegionsAreFilledWithThePointColour() {
        // With space 0 the checks assume 8 pixels per point, so (128, 128) is the small ring's
        // empty centre (16, 16) and (200, 200) is (25, 25) inside the large ring.
        show("space", 0, "pointColor", "#FFB74D", "limitPointNum", 10);
        List<Object> points = ring(5, 35, "#5C6BC0");
        points.addAll(ring(15, 17, "#5C6BC0"));
        Bitmap shown = show("data", JsonArray.of(points.toArray()));
        assertEquals("the small ring's inside", 0xFFFFB74D, shown.getPixel(128, 128));
        assertEquals("the large ring's inside", Color.WHITE, shown.getPixel(200, 200));
        // A limit of 0 leaves even the small ring's inside unfilled.
        shown = show("limitPointNum", 0);
        assertEquals(Color.WHITE, shown.getPixel(128, 128));
    }

    @Test
    public void scaleZoomsOnTheGivenPointUpToTheMaxZoomScale() {
        show("data", JsonArray.of(JsonMap.of("x", 20, "y", 20, "color", "#5C6BC0"), JsonMap.of("x", 22, "y", 20, "color", "#5C6BC0")));
        show("maxZoomScale", 3);
        // Scale 8 is asked for but held at 3, so points 20 pixels apart end up 60 apart, with (20,
        // 20) still at (200, 200).
        Bitmap shown = show("scale", JsonMap.of("scale", 8, "x", 20, "y", 20));
        assertEquals(DOT, shown.getPixel(200, 200));
        assertEquals("three times as far apart", DOT, shown.getPixel(260, 200));
    }

    @Test
    public void pileAndMarkerShowTheirIcons() throws Exception {
        show("data", JsonArray.of(JsonMap.of("x", 1, "y", 1, "color", "#5C6BC0")),
                "pileIcon", ReactHost.iconUri(host.activity, R.drawable.panel_pile, "pile.png"),
                "markerIcon", ReactHost.iconUri(host.activity, R.drawable.panel_current, "marker.png"));
        // Pile (5, 5) lands at (50, 50) and the current position (30, 30) at (300, 300).
        Bitmap shown = show("pilePosition", JsonMap.of("x", 5, "y", 5), "currentPos", JsonMap.of("x", 30, "y", 30));
        assertEquals(0xFF2E7D32, shown.getPixel(50, 50));
        assertEquals(0xFF2196F3, shown.getPixel(300, 300));
        shown = show("pileIcon", null, "markerIcon", null);
        assertEquals("removed icon props keep the icons", 0xFF2E7D32, shown.getPixel(50, 50));
        assertEquals(0xFF2196F3, shown.getPixel(300, 300));
    }

    @Test
    public void contoursOfARingAreItsOuterAndInnerEdge() {
        // A black 20 by 20 square at pixels 10..29 with the 10 by 10 block 15..24 cleared to
        // transparent.
        Bitmap ring = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        new Canvas(ring).drawRect(10, 10, 30, 30, paint);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        new Canvas(ring).drawRect(15, 15, 25, 25, paint);
        ContoursResult result = PointJniUtil.find_contours(ring);
        assertEquals(2, result.getContoursList().size());
        // Each hierarchy entry holds the first child at index 2 and the parent at index 3.
        assertEquals("outer has no parent", -1, (int) result.getHierarchysList().get(0).get(3));
        assertEquals("its first child is the hole", 1, (int) result.getHierarchysList().get(0).get(2));
        assertEquals("the hole's parent is the outer", 0, (int) result.getHierarchysList().get(1).get(3));
        // The outer contour runs through pixel centres 10 to 29, so its side is 19.
        assertEquals(19 * 19, result.getAreas()[0], 0.5);
        // The hole's border runs on black pixels 14 and 25, side 11, with two pixels of area lost
        // at its corners.
        assertEquals("the hole, its corners cut", 11 * 11 - 2, result.getAreas()[1], 0.5);
    }
}
