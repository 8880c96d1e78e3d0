/*
 * Mounts the TYRCTVisionMap view through a test React host and checks its drawn pixels in a 400 by
 * 400 bitmap, plus what the TYRCTVisionManager module reports back. Each test starts from mount,
 * which leaves a view that already shows the grey global grid scaled on cell (0, 0). Tests then
 * push more props through show, which updates the view and re-renders it. They read pixels at the
 * spots the class comment's mapping predicts. The last test checks the history outline path
 * directly, without a view.
 */
package com.tuya.reactnativesweeper.view;

import static com.tuya.reactnativesweeper.example.SweeperExample.square;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.TYRCTSweeper;
import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.example.JsonArray;
import com.tuya.reactnativesweeper.example.JsonMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.manager.TYRCTVisionManager;
import com.tuya.reactnativesweeper.view.visionmap.TYRCTVisionView;
import com.tuya.reactnativesweeper.view.visionmap.VisionHistoryPointParse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The vision map as JS mounts it through the package. With radius 5 and scale 2 on cell (0, 0), a cell (x, y) shows
 * at view pixel (200 + 20 x, 200 + 20 y). The global cells fill the upper half, y up to 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisionMapTest {
    /**
     * Same colour as the "#B0BEC5" string in the globalData entries, with full alpha, so getPixel
     * can compare it as an int.
     */
    static final int GREY = 0xFFB0BEC5;
    ReactHost host;
    ViewManager<View, ?> manager;
    TYRCTVisionView view;
    TYRCTVisionManager module;

    @Before
    public void mount() {
        // The state manager is a process-wide singleton, so it is released here to keep one test's
        // state from leaking into the next.
        SweeperMapStateManager.getInstance().release();
        host = new ReactHost("dev-1").load(new TYRCTSweeper());
        manager = host.manager("TYRCTVisionMap");
        // Looked up by name among the host's native modules and cast, so a change to that
        // registered name breaks every test here.
        module = (TYRCTVisionManager) host.modules.get("TYRCTVisionManager");
        view = (TYRCTVisionView) host.mount(manager, JsonMap.of("width", 400, "height", 400, "radius", 5));
        host.render(view, 400, 400);
        // 17 by 9 cells from x -8 to 8 and y -8 to 0. At 20 pixels a cell they reach from (40, 40)
        // to (360, 200), the upper half of the view.
        show("globalWidth", 1, "globalData", global(), "scale", JsonMap.of("scale", 2, "x", 0, "y", 0));
    }

    static JsonArray global() {
        List<Object> global = new ArrayList<>();
        for (int x = -8; x <= 8; x++) {
            for (int y = -8; y <= 0; y++) {
                global.add(JsonMap.of("x", x, "y", y, "color", "#B0BEC5"));
            }
        }
        return JsonArray.of(global.toArray());
    }

    /**
     * The props are given as alternating key and value, and the returned bitmap already reflects
     * them.
     */
    Bitmap show(Object... props) {
        host.update(manager, view, JsonMap.of(props));
        return host.render(view, 400, 400);
    }

    /**
     * Looks for an exact colour match anywhere in the 7 by 7 pixels around (x, y), so a stroke
     * that lands a pixel or two off still passes.
     */
    static boolean near(Bitmap shown, int x, int y, int color) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                if (shown.getPixel(x + dx, y + dy) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void globalDataShowsCellsScaledOnTheGivenCell() {
        Bitmap shown = host.render(view, 400, 400);
        assertEquals(GREY, shown.getPixel(200, 200));
        // (360, 40) is cell (8, -8), the far corner of the grid. (200, 240) is cell (0, 2), below
        // the grid, so it stays white.
        assertEquals(GREY, shown.getPixel(360, 40));
        assertEquals(Color.WHITE, shown.getPixel(200, 240));
    }

    @Test
    public void historyOutlinesItsCellsInTheColourOfTheLastPoint() {
        Bitmap shown = show("historyWidth", 2, "historyData", JsonArray.of(JsonMap.of("x", 0, "y", 3, "color", "#FF0000"),
                JsonMap.of("x", 1, "y", 3, "color", "#00FF00")));
        // Cells (0, 3) and (1, 3) are centred at (200, 260) and (220, 260) and are 20 pixels wide.
        // So x 190 is the left edge of the pair and x 230 is the right edge. Both are drawn in the
        // green of the last point, not the red of the first.
        assertTrue(near(shown, 190, 260, Color.GREEN));
        assertTrue(near(shown, 230, 260, Color.GREEN));
        // x 210 is the edge the two cells share, which the outline leaves out.
        assertEquals("the shared edge is not drawn", Color.WHITE, shown.getPixel(210, 260));
    }

    @Test
    public void eachMapDrawsOnlyItsOwnHistory() {
        show("historyWidth", 2, "historyData", JsonArray.of(JsonMap.of("x", 0, "y", 3, "color", "#00FF00")));
        TYRCTVisionView other = (TYRCTVisionView) host.mount(manager, JsonMap.of("width", 400, "height", 400, "historyWidth", 2));
        host.render(other, 400, 400);
        // The second map gets the same grid but no historyData, so any green it shows could only
        // come from the first map's history.
        host.update(manager, other, JsonMap.of("globalData", global(), "radius", 5));
        Bitmap shown = host.render(other, 400, 400);
        int[] pixels = new int[400 * 400];
        shown.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        assertFalse("the other map has no history", Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.GREEN));
        // The first map must still show its own history after the second one is mounted and
        // rendered.
        assertTrue(near(host.render(view, 400, 400), 190, 260, Color.GREEN));
    }

    @Test
    public void pathEndsAtTheMarker() {
        Bitmap shown = show("pathWidth", 2, "markerIcon", null, "pathData", JsonArray.of(
                JsonMap.of("x", -5, "y", 3, "color", "#FF0000"), JsonMap.of("x", 0, "y", 3, "color", "#FF0000"),
                JsonMap.of("x", 5, "y", 3, "color", "#FF0000")));
        assertTrue(near(shown, 200, 260, Color.RED));
        // The path points sit at x 100, 200 and 300 on row y 260. The last point, cell (5, 3), is
        // expected to show this colour with a null markerIcon.
        assertEquals(0xFF2196F3, shown.getPixel(300, 260));
    }

    @Test
    public void initialAndPilePositionsShowTheirIcons() {
        Bitmap shown = show("initialPos", JsonMap.of("x", -5, "y", -5), "initialIcon", null,
                "pilePosition", JsonMap.of("x", 5, "y", -5), "pileIcon", null);
        // (-5, -5) maps to (100, 100) and (5, -5) maps to (300, 100). Each icon is null here, and
        // each spot is expected to show its own fixed colour.
        assertEquals(0xFFFF9800, shown.getPixel(100, 100));
        assertEquals(0xFF2E7D32, shown.getPixel(300, 100));
    }

    @Test
    public void tapInEditedAppointStateAddsTheAppointPoint() {
        show("edit", true, "appointIcon", null);
        // Sets map state 1 and ignores the callback. getVisionMapPoints later reports this as type
        // 1.
        module.setVisionMapState(1, args -> { });
        // A press and release at the same point (240, 160), which is cell (2, -2).
        ReactHost.touch(view, 240, 160, 240, 160);
        // Lets queued work finish before the points are read back.
        ReactHost.idle();
        List<Object> got = new ArrayList<>();
        module.getVisionMapPoints(args -> got.add(args[0]));
        ReadableMap points = (ReadableMap) got.get(0);
        assertEquals(1, points.getInt("type"));
        assertEquals(1, points.getArray("data").size());
        // Checks a pixel 18 pixels above the tapped point.
        assertEquals(0xFFE53935, host.render(view, 400, 400).getPixel(240, 142));
    }

    @Test
    public void regionsAreasAndWallsShowInTheirColoursAndAddedRegionsComeBack() {
        Bitmap shown = show("sweepRegionColor", "#FF0000FF", "virtualAreaColor", "#FFFF0000", "virtualWallColor", "#FF00FF00",
                "sweepRegionData", JsonArray.of(square(1, 1, 3)), "virtualAreaData", JsonArray.of(square(-4, 1, 3)),
                "virtualWallData", JsonArray.of(JsonArray.of(JsonMap.of("x", -4, "y", 6), JsonMap.of("x", 4, "y", 6))));
        // (250, 250) maps to cell (2.5, 2.5), and (150, 250) maps to cell (-2.5, 2.5).
        assertEquals(Color.BLUE, shown.getPixel(250, 250));
        assertEquals(Color.RED, shown.getPixel(150, 250));
        boolean wall = false;
        // The wall runs from cell (-4, 6) to (4, 6), which is pixels 120 to 280 on row 320. Any
        // strongly green pixel on that row counts, not only exactly 0xFF00FF00, so a blended
        // stroke edge still passes.
        for (int x = 120; x < 280; x++) {
            int pixel = shown.getPixel(x, 320);
            wall |= Color.green(pixel) > 200 && Color.red(pixel) < 150 && Color.blue(pixel) < 150;
        }
        assertTrue(wall);
        module.setVisionMapState(2, args -> { });
        module.refreshStateView();
        module.addVisionMapRectWithType(2);
        ReactHost.idle();
        List<Object> got = new ArrayList<>();
        module.getVisionMapPoints(args -> got.add(args[0]));
        // The shown sweep region plus the one added in state 2 make two entries.
        assertEquals(2, ((ReadableMap) got.get(0)).getArray("data").size());
    }

    /**
     * PathMeasure starts on the first contour and nextContour steps to the next one, so the loop
     * sums every contour of the outline.
     */
    static float length(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = 0;
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        return length;
    }

    @Test
    public void historyOutlineDropsSharedEdgesAndRepeatedCells() {
        PointInfo a = new PointInfo(0, 0, "#FF0000");
        PointInfo b = new PointInfo(1, 0, "#FF0000");
        // One cell of size 10 has four edges of 10, so the outline is 40 long.
        assertEquals(40, length(VisionHistoryPointParse.parsePoint(Arrays.asList(a), 10)), 0.01);
        // Two side-by-side cells have 8 edges, but the shared one is dropped from both cells,
        // leaving 6 times 10, which is 60.
        assertEquals(60, length(VisionHistoryPointParse.parsePoint(Arrays.asList(a, b), 10)), 0.01);
        // The same cell again in another colour adds nothing, so the outline stays at 40.
        assertEquals(40, length(VisionHistoryPointParse.parsePoint(Arrays.asList(a, new PointInfo(0, 0, "#00FF00")), 10)), 0.01);
        // An empty list gives no path, and so does a cell size of 0.
        assertNull(VisionHistoryPointParse.parsePoint(new ArrayList<>(), 10));
        assertNull(VisionHistoryPointParse.parsePoint(Arrays.asList(a), 0));
    }
}
