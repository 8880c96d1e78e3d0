/*
 * Robolectric tests that mount the laser map view through the package's React host, set props the
 * way JS would, render the view into a 400 by 400 bitmap and check pixels, events or module
 * callbacks. Every test starts from mount, which releases the shared map state singleton so map
 * ids, split types and split data do not carry over from an earlier test. Props go through show,
 * which updates and renders in one step. Map state changes go through the module in state,
 * followed by an idle of the main looper so queued work has run before the next touch or check.
 */
package com.tuya.reactnativesweeper.view;

import static com.tuya.reactnativesweeper.example.SweeperExample.laserMapData;
import static com.tuya.reactnativesweeper.example.SweeperExample.square;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.TYRCTSweeper;
import com.tuya.reactnativesweeper.bean.MapSplitData;
import com.tuya.reactnativesweeper.bean.MapSplitEnum;
import com.tuya.reactnativesweeper.example.JsonArray;
import com.tuya.reactnativesweeper.example.JsonMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.reactnativesweeper.manager.AbsLaserManager;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.view.laserMap.LaserLayerView;
import com.tuya.reactnativesweeper.view.laserMap.LaserMapView;
import com.tuya.reactnativesweeper.view.laserMap.LaserPoint;
import com.tuya.reactnativesweeper.view.laserMap.TYRCTLaserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The laser map as JS mounts it through the package. On the 60 by 40 map of SweeperExample a map point p shows at
 * view pixel (200 + 4 p.x, 200 + 4 p.y).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserMapTest {
    /**
     * The room colour the pixel checks compare against exactly; the assertions expect it at the
     * centre of the example map.
     */
    static final int ROOM = 0xFFB0BEC5;
    ReactHost host;
    ViewManager<View, ?> manager;
    TYRCTLaserView view;
    AbsLaserManager module;

    @Before
    public void mount() {
        // The state manager is a process-wide singleton, so it must be released before the new
        // host mounts or it would still hold state from the previous test.
        SweeperMapStateManager.getInstance().release();
        host = new ReactHost("dev-1").load(new TYRCTSweeper());
        manager = host.manager("TYRCTLaserMap");
        module = (AbsLaserManager) host.modules.get("TYRCTLaserManager");
        // The view is mounted at 400 by 400, the same size every render uses, and rendered once so
        // it is laid out before any map data arrives.
        view = (TYRCTLaserView) host.mount(manager, JsonMap.of("width", 400, "height", 400));
        host.render(view, 400, 400);
    }

    /**
     * Applies the key-value props in one update and renders at once, so each call returns the
     * bitmap as it stands after exactly that update.
     */
    Bitmap show(Object... props) {
        host.update(manager, view, JsonMap.of(props));
        return host.render(view, 400, 400);
    }

    ReadableMap points() {
        List<Object> got = new ArrayList<>();
        // Keeps the first argument of each callback call; get(0) below needs the callback to run
        // before getLaserMapPoints returns, or it throws.
        module.getLaserMapPoints(args -> got.add(args[0]));
        return (ReadableMap) got.get(0);
    }

    void state(int state) {
        // The result of the state change is ignored; the idle afterwards lets posted work run so
        // the new state holds before the test touches the view.
        module.setLaserMapState(state, args -> { });
        ReactHost.idle();
    }

    /**
     * Takes the latest event of that name, checks its first argument is this view's id and returns
     * the third argument as the payload; fails with the event name if none was sent.
     */
    ReadableMap lastEvent(String name) {
        List<ReactHost.JsCall> events = host.events(name);
        assertFalse(name + " not sent", events.isEmpty());
        ReactHost.JsCall call = events.get(events.size() - 1);
        assertEquals(view.getId(), call.args.get(0));
        return (ReadableMap) call.args.get(2);
    }

    /**
     * Builds the JSON array string that the "data" field of mapData carries, one entry per map
     * pixel.
     */
    static String pixels(Object... roomsAndColours) {
        return JsonArray.of(roomsAndColours).toString();
    }

    @Test
    public void pixelListMapIsDrawnAndItsIdSent() {
        Bitmap shown = show("mapData", laserMapData(60, 40));
        assertEquals(ROOM, shown.getPixel(200, 200));
        // Pixel (60, 200) is map point ((60 - 200) / 4, 0) = (-35, 0), which the test expects to
        // stay background white.
        assertEquals(Color.WHITE, shown.getPixel(60, 200));
        assertTrue(view.isInitMap());
        assertEquals(view.getMapId(), lastEvent("onMapId").getString("mapId"));
    }

    @Test
    public void pixelListOfWrongSizeDrawsNothing() {
        JsonMap data = laserMapData(60, 40);
        // Three entries for a 60 by 40 map that needs 2400, so nothing is drawn and the map is not
        // marked initialised.
        data.putString("data", pixels(0xFFFF0000, 0xFFFF0000, 0xFFFF0000));
        assertEquals(Color.WHITE, show("mapData", data).getPixel(200, 200));
        assertFalse(view.isInitMap());
    }

    @Test
    public void pixelListIsDrawnWhateverRoomMapComesWithIt() {
        JsonMap data = laserMapData(60, 40);
        data.putString("map", "0102");
        data.putString("roomIdColorMap", "{\"01\":\"#00FF00\"}");
        // A room string without pointCount does not replace the pixel list.
        assertEquals("no pointCount", ROOM, show("mapData", data).getPixel(200, 200));
        // With origin x 1 the two cells cover map x -1..0 and 0..1, view pixels 196..200 and
        // 200..204; 197 lies in the first cell, so the red pixel shows even though a one-room map
        // and a flip come with the data.
        Bitmap shown = show("mapData", JsonMap.of("origin", JsonMap.of("x", 1, "y", 0), "width", 2, "height", 1,
                "data", pixels(0xFFFF0000, 0xFF0000FF), "map", "01", "pointCount", 1,
                "roomIdColorMap", "{\"01\":\"#00FF00\"}", "flipOrientation", 5));
        assertEquals("a room map too short to flip", Color.RED, shown.getPixel(197, 200));
    }

    @Test
    public void roomMapSkipsUnreadableColoursAndAShortTail() {
        // "01020" holds two room ids and a lone trailing "0" that is dropped; room "02" has an
        // unreadable colour, yet the first cell is still red.
        Bitmap shown = show("mapData", JsonMap.of("origin", JsonMap.of("x", 1, "y", 0), "width", 2, "height", 1,
                "map", "01020", "pointCount", 2, "roomIdColorMap", "{\"01\":\"#FF0000\",\"02\":\"unknown\"}"));
        assertEquals(Color.RED, shown.getPixel(197, 200));
    }

    @Test
    public void malformedMapDataDoesNotHoldBackLaterUpdates() {
        JsonMap broken = laserMapData(60, 40);
        // The unterminated JSON array cannot be parsed; the next valid update must still draw.
        broken.putString("data", "[1,2");
        show("mapData", broken);
        assertEquals(ROOM, show("mapData", laserMapData(60, 40)).getPixel(200, 200));
    }

    @Test
    public void roomMapTakesTheColourOfEachRoom() {
        // As above, 197 falls in the first cell and 203 in the second, so each cell takes its
        // room's colour.
        Bitmap shown = show("mapData", JsonMap.of("origin", JsonMap.of("x", 1, "y", 0), "width", 2, "height", 1,
                "map", "0102", "pointCount", 2, "roomIdColorMap", "{\"01\":\"#FF0000\",\"02\":\"#0000FF\"}"));
        assertEquals(Color.RED, shown.getPixel(197, 200));
        assertEquals(Color.BLUE, shown.getPixel(203, 200));
    }

    @Test
    public void pathAndTypedPathAndPlanPathAreDrawn() {
        // Colours and widths are set before the path data arrives, so the paths are drawn with
        // them.
        show("mapData", laserMapData(60, 40), "pathColor", "#FF0000", "pathWidth", 2,
                "planPathColor", "#0000FF", "planPathWidth", 2);
        // The path runs along map y 0 from x -10 to 10, view pixels 160..240 on row 200; the plan
        // path runs on map y 10, view row 240.
        Bitmap shown = show("pathData", "[{\"x\":-10,\"y\":0},{\"x\":10,\"y\":0}]",
                "planPathData", "[{\"x\":-10,\"y\":10},{\"x\":10,\"y\":10}]");
        assertEquals(Color.RED, shown.getPixel(200, 200));
        // Counts blue pixels along the 80 pixel stretch of the plan path; a count strictly between
        // 20 and 80 means part of it is drawn and part is gap.
        int dashes = 0;
        for (int x = 160; x < 240; x++) {
            dashes += shown.getPixel(x, 240) == Color.BLUE ? 1 : 0;
        }
        assertTrue("plan path is dashed: " + dashes, dashes > 20 && dashes < 80);
        // Points of type 1 whose dataColors map type "1" to green are drawn in that colour instead
        // of pathColor.
        shown = show("pathData", "[{\"x\":-10,\"y\":0,\"type\":1},{\"x\":10,\"y\":0,\"type\":1,\"dataColors\":{\"1\":\"#00FF00\"}}]");
        assertEquals(Color.GREEN, shown.getPixel(200, 200));
    }

    @Test
    public void pathBreaksOnlyWhereItResumesAfterSkippedPoints() {
        show("mapData", laserMapData(60, 40), "pathColor", "#FF0000", "pathWidth", 2);
        Bitmap shown = show("pathData", "[{\"x\":-10,\"y\":-10},{\"x\":-10,\"y\":0},{\"x\":10,\"y\":0},"
                + "{\"x\":0,\"y\":10,\"skip\":1},{\"x\":-10,\"y\":0},{\"x\":-10,\"y\":8}]");
        // Pixel (160, 180) is map point (-10, -5) on the first segment, (-10, -10) to (-10, 0);
        // the path later returns to (-10, 0) after the skipped point, and this segment must still
        // be drawn.
        assertEquals("the line to a point the robot later comes back to", Color.RED, shown.getPixel(160, 180));
    }

    @Test
    public void mapAndLayerViewsTakeAnEmptyPathAndNoShowType() {
        // Built directly with an empty path and no show type; the test passes as long as setting
        // the path and rendering do not throw.
        LaserMapView mapView = new LaserMapView(host.activity);
        mapView.setPathList(new ArrayList<LaserPoint>(), true);
        LaserLayerView layers = new LaserLayerView(host.activity);
        layers.setMapId(view.getMapId());
        host.render(layers, 10, 10);
    }

    @Test
    public void pileAndMarkerShowDefaultIconsOrTheirUris() throws Exception {
        show("mapData", laserMapData(60, 40), "pathColor", "#FF0000", "pathWidth", 2,
                "pathData", "[{\"x\":-10,\"y\":0},{\"x\":10,\"y\":0}]");
        // Pile (-20, -10) lands at view (120, 160); the marker is checked at (240, 200), map (10,
        // 0), the last point of the path, both with the default icons.
        Bitmap shown = show("pilePosition", JsonMap.of("x", -20, "y", -10), "pileIcon", null, "markerIcon", null);
        assertEquals(0xFF2E7D32, shown.getPixel(120, 160));
        assertEquals(0xFF2196F3, shown.getPixel(240, 200));
        // A URI for the panel_sticker_remove drawable, made by the host under the name red.png;
        // once set, the pile shows that drawable's colour.
        String red = ReactHost.iconUri(host.activity, com.tuya.reactnativesweeper.R.drawable.panel_sticker_remove, "red.png");
        shown = show("pileIcon", red);
        assertEquals(0xFFC62828, shown.getPixel(120, 160));
    }

    @Test
    public void tapInEditedAppointStateAddsTheAppointPoint() {
        show("mapData", laserMapData(60, 40), "edit", true, "appointIcon", null);
        state(1);
        // View (240, 160) is map point (10, -10); the down and up land on the same spot.
        ReactHost.touch(view, 240, 160, 240, 160);
        ReactHost.idle();
        ReadableMap points = points();
        // The reported type matches the state the tap was made in.
        assertEquals(1, points.getInt("type"));
        assertEquals(1, points.getArray("data").size());
        // the icon stands on the point
        assertEquals(0xFFE53935, host.render(view, 400, 400).getPixel(240, 142));
    }

    @Test
    public void appointDataShowsTheAppointIcon() {
        // The appoint point (-20, 10) is at view (120, 240); the icon is checked 18 pixels above
        // it, the same offset as in the tapped case.
        Bitmap shown = show("mapData", laserMapData(60, 40), "appointIcon", null,
                "appointData", JsonArray.of(JsonMap.of("x", -20, "y", 10)));
        assertEquals(0xFFE53935, shown.getPixel(120, 222));
    }

    @Test
    public void sweepRegionAddedInState2ComesBackAroundTheRobot() {
        show("mapData", laserMapData(60, 40), "sweepRegionColor", "#664CAF50", "markerIcon", null,
                "pathColor", "#FF0000", "pathWidth", 2, "pathData", "[{\"x\":0,\"y\":0},{\"x\":10,\"y\":5}]");
        state(2);
        // The new region is placed around the robot, whose position is the last path point (10,
        // 5).
        module.addLaserMapRectWithType(2);
        ReactHost.idle();
        ReadableMap points = points();
        assertEquals(2, points.getInt("type"));
        ReadableArray region = points.getArray("data").getArray(0);
        assertEquals(4, region.size());
        // points come back in map bitmap coordinates: the robot at (10, 5) is at (40, 25) there
        assertTrue(region.getMap(0).getDouble("x") < 40 && 40 < region.getMap(2).getDouble("x"));
        assertTrue(region.getMap(0).getDouble("y") < 25 && 25 < region.getMap(2).getDouble("y"));
    }

    @Test
    public void editedForbiddenAreaAndNewWallReportTheirPoints() {
        show("mapData", laserMapData(60, 40), "virtualAreaColor", "#FFFF0000", "virtualWallColor", "#FF00FF00");
        state(3);
        // Edit is turned on after the state change so that the rectangle added next can be
        // dragged.
        show("edit", true);
        module.addLaserMapRectWithType(3);
        ReactHost.idle();
        // Render so the new rectangle is laid out before the drag starts on it.
        host.render(view, 400, 400);
        // The drag goes from the view centre by 30 by 15 pixels; the event checked is the latest
        // onLaserMapPoints sent after it.
        ReactHost.touch(view, 200, 200, 210, 205, 220, 210, 230, 215);
        ReadableMap event = lastEvent("onLaserMapPoints");
        assertEquals(3, event.getInt("type"));
        assertEquals(4, event.getArray("data").size());
        state(4);
        module.addLaserMapRectWithType(4);
        ReactHost.idle();
        event = lastEvent("onLaserMapPoints");
        assertEquals(4, event.getInt("type"));
        // A forbidden area reports its four corners and a wall its two ends.
        assertEquals(2, event.getArray("data").size());
    }

    @Test
    public void regionsAreasAndWallsFromJsShowInTheirColours() {
        show("mapData", laserMapData(60, 40), "sweepRegionColor", "#FF0000FF", "virtualAreaColor", "#FFFF0000",
                "virtualWallColor", "#FF00FF00");
        // Pixel (240, 240) is map (10, 10), (120, 240) is map (-20, 10), and the wall runs along
        // map y -15 from x 0 to 20, view row 140 from x 200 to 280.
        Bitmap shown = show("sweepRegionData", JsonArray.of(square(5, 5, 10)),
                "virtualAreaData", JsonArray.of(square(-25, 5, 10)),
                "virtualWallData", JsonArray.of(JsonArray.of(JsonMap.of("x", 0, "y", -15), JsonMap.of("x", 20, "y", -15))));
        assertEquals(Color.BLUE, shown.getPixel(240, 240));
        assertEquals(Color.RED, shown.getPixel(120, 240));
        boolean wall = false;
        for (int x = 200; x < 280; x++) {
            int pixel = shown.getPixel(x, 140);
            // The line's edges blend with the background, so any strongly green pixel along the
            // row counts as the wall.
            wall |= Color.green(pixel) > 200 && Color.red(pixel) < 150 && Color.blue(pixel) < 150;
        }
        assertTrue(wall);
    }

    @Test
    public void dragPansAndPinchZoomsUpToTheMaxZoomScale() {
        // Initial scale 2 with a maximum zoom of 4.
        show("mapData", laserMapData(60, 40), "maxZoomScale", 4, "scale", JsonMap.of("scale", 2));
        // Drags right by 60 pixels; after it the left edge of the view shows background and x 330
        // shows room.
        ReactHost.touch(view, 200, 200, 220, 200, 240, 200, 260, 200);
        Bitmap shown = host.render(view, 400, 400);
        assertEquals(Color.WHITE, shown.getPixel(100, 200));
        assertEquals(ROOM, shown.getPixel(330, 200));
        // Drags back to where it started before pinching, so the pinch acts on the unpanned map.
        ReactHost.touch(view, 260, 200, 240, 200, 220, 200, 200, 200);
        ReactHost.pinch(view, 200, 200, 50, 400);
        shown = host.render(view, 400, 400);
        assertEquals("zoomed in", ROOM, shown.getPixel(60, 200));
        assertEquals("but no more than the max over the initial scale", Color.WHITE, shown.getPixel(200, 20));
    }

    /**
     * One renamable area r1 with corners (-20, -10) and (0, 10), view pixels 120..200 by 160..240;
     * (130, 170) lies inside it.
     */
    static final String AREAS = "[{\"id\":\"r1\",\"type\":2,\"points\":[{\"x\":-20,\"y\":-10},{\"x\":0,\"y\":-10},{\"x\":0,\"y\":10},"
            + "{\"x\":-20,\"y\":10}],\"box\":{\"bgColor\":\"#FF0000FF\",\"borderColor\":\"#FFFFFF\"},"
            + "\"content\":{\"text\":\"Kitchen\",\"textColor\":\"#FFFFFF\",\"textSize\":12,\"renameEnable\":true}}]";

    @Test
    public void areaListShowsNamedAreasAndLongPressAsksForANewName() {
        show("mapData", laserMapData(60, 40), "hasTypeMap", true);
        state(2);
        Bitmap shown = show("edit", true, "areaInfoList", AREAS);
        assertEquals(Color.BLUE, shown.getPixel(130, 170));
        // A press held 1500 ms on the area must raise the long press with the area's id.
        ReactHost.press(view, 130, 170, 1500);
        assertEquals("r1", lastEvent("onLongPressInAreaView").getString("id"));
    }

    @Test
    public void longPressOnAnAreaSurvivesTouchJitter() {
        show("mapData", laserMapData(60, 40), "hasTypeMap", true);
        state(2);
        show("edit", true, "areaInfoList", AREAS);
        long time = SystemClock.uptimeMillis();
        // A down and two moves 20 ms apart that shift the finger by at most about 1.6 pixels.
        float[][] moves = {{130.5f, 170.5f}, {130.5f, 170.5f}, {132, 171}};
        for (int i = 0; i < moves.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 20L, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    moves[i][0], moves[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Advancing the main looper by 1500 ms lets the long press fire after the last move.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("r1", lastEvent("onLongPressInAreaView").getString("id"));
    }

    @Test
    public void wallEndDraggedStraightStaysAWall() {
        show("mapData", laserMapData(60, 40), "virtualWallColor", "#FF00FF00");
        state(4);
        show("edit", true);
        module.addLaserMapRectWithType(4);
        ReactHost.idle();
        host.render(view, 400, 400);
        // The wall's start x, in the coordinates the module reports.
        double startX = points().getArray("data").getArray(0).getMap(0).getDouble("x");
        // Drags along row 200 only, so the wall end moves in a straight line.
        ReactHost.touch(view, 266, 200, 280, 200, 300, 200, 320, 200);
        host.render(view, 400, 400);
        // A tap away from the wall, after which the test reads the points back.
        ReactHost.touch(view, 100, 350, 100, 350);
        ReadableArray wall = points().getArray("data").getArray(0);
        assertEquals("the wall keeps its start", startX, wall.getMap(0).getDouble("x"), 0.5);
        assertTrue("and its end moved", wall.getMap(1).getDouble("x") > startX + 40);
    }

    @Test
    public void roomTapInClickSplitModeSendsTheRoomId() {
        JsonMap data = laserMapData(60, 40);
        // Room r7 with its normal and highlight colours; the tap at the centre of the map must
        // resolve to it.
        data.putString("roomInfo", "{\"r7\":{\"normalColor\":\"#B0BEC5\",\"highlightColor\":\"#FFC107\"}}");
        show("mapData", data, "splitColor", "#FFFFFF");
        state(5);
        // Click split mode is set on the state manager for this view's map id.
        SweeperMapStateManager.getInstance().setMapSplitType(view.getMapId(), MapSplitEnum.CLICK.type);
        ReactHost.touch(view, 200, 200, 200, 200);
        ReactHost.idle();
        ReadableMap event = lastEvent("onClickSplitArea");
        assertEquals(4, event.getInt("type"));
        assertEquals("r7", event.getArray("data").getMap(0).getString("pixel"));
        // A barrier colour equal to the room's normal colour makes the tapped pixel count as
        // barrier, so the second tap sends no new event.
        data.putString("pointTypeColorMap", "{\"barrier\":\"#B0BEC5\"}");
        show("mapData", data);
        ReactHost.touch(view, 200, 200, 200, 200);
        ReactHost.idle();
        assertEquals("a barrier is no room", 1, host.events("onClickSplitArea").size());
        // The last update restores a distinct barrier colour and asserts nothing.
        data.putString("pointTypeColorMap", "{\"barrier\":\"#5BA569\"}");
        show("mapData", data);
    }

    /** Room r7 fills rows 10 to 29 and columns from to to - 1 of a map 40 high, white elsewhere; the room is tapped in split mode. */
    void selectForSplit(int width, int from, int to) {
        // Pixels go row by row, width entries per row for 40 rows.
        List<Integer> pixels = new ArrayList<>();
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < width; x++) {
                pixels.add(x >= from && x < to && y >= 10 && y < 30 ? ROOM : Color.WHITE);
            }
        }
        // Origin (width / 2, 20) puts the middle of the map at the view centre, so view (200, 200)
        // is inside the room.
        show("mapData", JsonMap.of("origin", JsonMap.of("x", width / 2, "y", 20), "width", width, "height", 40, "data", pixels.toString(),
                "roomInfo", "{\"r7\":{\"normalColor\":\"#B0BEC5\",\"highlightColor\":\"#FFC107\"}}"));
        state(5);
        SweeperMapStateManager.getInstance().setMapSplitType(view.getMapId(), MapSplitEnum.SPLIT.type);
        ReactHost.touch(view, 200, 200, 200, 200);
    }

    /**
     * The ends of the first split line, or an empty list when there is none.
     */
    List<?> splitEnds() {
        List<MapSplitData.SplitData> data = SweeperMapStateManager.getInstance().getMapSplitData(view.getMapId()).getData();
        return data.isEmpty() ? List.of() : data.get(0).getPoints();
    }

    @Test
    public void splitLineDraggedOutOfARoomComesBackAsItsTwoEnds() {
        // A 60 wide map with the room in columns 10 to 49.
        selectForSplit(60, 10, 50);
        assertEquals(2, splitEnds().size());
        // The drag starts on the room's right edge and leaves the room up and to the left.
        ReactHost.touch(view, 276, 200, 260, 180, 240, 150);
        assertEquals("the ends of the line drawn last", 2, splitEnds().size());
    }

    @Test
    public void splitLineAlongARoomThatReachesTheMapEdgeHasNoEnd() {
        // The room spans the whole 100 wide map, so its left and right edges are the map's edges
        // at view x 0 and 400.
        selectForSplit(100, 0, 100);
        // Drags near the right edge of the view, along the room's border that is also the map's
        // edge.
        ReactHost.touch(view, 399, 200, 380, 203, 300, 205);
        assertTrue(splitEnds().isEmpty());
    }

    @Test
    public void mapDataOptimizeFiltersLonePixelsAndFlipMirrorsRoomMaps() {
        JsonMap data = laserMapData(60, 40);
        List<Object> pixels = new ArrayList<>(com.alibaba.fastjson.JSON.parseArray(data.getString("data")));
        // Index 20 * 60 + 30 is row 20, column 30; setting it red leaves one lone pixel inside the
        // room.
        pixels.set(20 * 60 + 30, 0xFFFF0000);
        data.putString("data", pixels.toString());
        // Without optimize the lone pixel shows, so the checked pixel is far from green.
        assertTrue(Color.green(show("mapData", data).getPixel(202, 202)) < 100);
        data.putBoolean("optimize", true);
        // With optimize the lone pixel takes the room colour.
        assertEquals(ROOM, show("mapData", data).getPixel(202, 202));
        // A 1 by 2 map with origin y 1: its cells cover map y -1..0 and 0..1, view rows 196..200
        // and 200..204, so row 197 is the first cell.
        JsonMap rooms = JsonMap.of("origin", JsonMap.of("x", 0, "y", 1), "width", 1, "height", 2,
                "map", "0102", "pointCount", 2, "roomIdColorMap", "{\"01\":\"#FF0000\",\"02\":\"#0000FF\"}");
        assertEquals(Color.RED, show("mapData", rooms).getPixel(200, 197));
        rooms.putInt("flipOrientation", 5);
        // Flip orientation 5 mirrors the room map, so the second room's blue shows where red was.
        assertEquals(Color.BLUE, show("mapData", rooms).getPixel(200, 197));
    }

    @Test
    public void roomTapInEditedState6HighlightsTheRoom() {
        JsonMap data = laserMapData(60, 40);
        data.putString("roomInfo", "{\"r7\":{\"normalColor\":\"#B0BEC5\",\"highlightColor\":\"#FFC107\"}}");
        show("mapData", data, "edit", true);
        state(6);
        // In state 6 with edit on, a tap at the centre selects the room.
        ReactHost.touch(view, 200, 200, 200, 200);
        ReactHost.idle();
        // The highlighted room no longer shows its normal colour.
        assertNotEquals(ROOM, host.render(view, 400, 400).getPixel(210, 210));
    }

    @Test
    public void zoomFactorLabelsEditedAreasAndRotateIconShowsOnForbiddenAreas() {
        // Factor 0.5 with a magenta label colour and font size 14; isRotate adds a rotate icon to
        // forbidden areas.
        show("mapData", laserMapData(60, 40), "virtualAreaColor", "#FF0000FF", "isRotate", true,
                "factorInfo", JsonMap.of("factor", 0.5, "color", "#FFFF00FF", "font", 14));
        state(3);
        show("edit", true);
        module.addLaserMapRectWithType(3);
        ReactHost.idle();
        Bitmap shown = host.render(view, 400, 400);
        // The rotate icon is checked at view (130, 130), map (-17.5, -17.5).
        assertEquals("rotate icon", 0xFFEF6C00, shown.getPixel(130, 130));
        boolean label = false;
        // Scans a 100 by 25 pixel band for the label's exact colour.
        for (int x = 150; x < 250; x++) {
            for (int y = 290; y < 315; y++) {
                label |= shown.getPixel(x, y) == 0xFFFF00FF;
            }
        }
        assertTrue("size label in the factor's colour", label);
    }

    @Test
    public void areasCannotBeResizedBelowTheMinimumWidth() {
        // Factor 1.0 with a minimum area width of 30.
        show("mapData", laserMapData(60, 40), "sweepRegionColor", "#FF0000FF", "minAreaWidth", 30,
                "factorInfo", JsonMap.of("factor", 1.0));
        state(2);
        show("edit", true);
        module.addLaserMapRectWithType(2);
        ReactHost.idle();
        host.render(view, 400, 400);
        // Drags a corner from (270, 270) to (170, 170), 100 pixels inward on both axes.
        ReactHost.touch(view, 270, 270, 250, 250, 230, 230, 210, 210, 190, 190, 170, 170);
        ReadableArray region = points().getArray("data").getArray(0);
        // The width the module reports stays at the minimum of 30, however far the corner was
        // dragged.
        assertEquals("held at the minimum", 30, region.getMap(1).getDouble("x") - region.getMap(0).getDouble("x"), 0.5);
    }

    @Test
    public void roomPropertiesShowOnTheirRoom() {
        JsonMap data = laserMapData(60, 40);
        data.putString("roomInfo", "{\"r7\":{\"normalColor\":\"#B0BEC5\",\"highlightColor\":\"#FFC107\",\"defaultOrder\":2,"
                + "\"roomProperty\":[{\"propertyType\":\"text\",\"value\":\"Mop\"}]}}");
        // The room carries a default order and a text property "Mop".
        show("mapData", data);
        // Idle lets posted work finish so the property panel is in place before the render.
        ReactHost.idle();
        Bitmap shown = host.render(view, 400, 400);
        // Counts white pixels along row 192 near the centre; more than 20 means the panel is drawn
        // over the room.
        int panel = 0;
        for (int x = 170; x < 230; x++) {
            panel += shown.getPixel(x, 192) == Color.WHITE ? 1 : 0;
        }
        assertTrue("the room's property panel at its centre: " + panel, panel > 20);
    }
}
