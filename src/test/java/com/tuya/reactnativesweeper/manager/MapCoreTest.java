/*
 * Tests the singleton SweeperMapStateManager and the map helpers on real laser maps mounted
 * through the package under native Robolectric graphics. The first map mounted becomes the main
 * map, and calls that pass a null id act on it. Many map operations post their drawing, so tests
 * call ReactHost.idle before reading the results. Other tests cover the run queue, the point and
 * colour helpers and the appoint view without a map.
 */
package com.tuya.reactnativesweeper.manager;

import static com.tuya.reactnativesweeper.example.SweeperExample.laserMapData;
import static com.tuya.reactnativesweeper.example.SweeperExample.square;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.TYRCTSweeper;
import com.tuya.reactnativesweeper.bean.MapAreaContentBean;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.MapSplitEnum;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.example.JsonArray;
import com.tuya.reactnativesweeper.example.JsonMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.reactnativesweeper.util.PointUtil;
import com.tuya.reactnativesweeper.view.laserMap.TYRCTLaserView;
import com.tuya.reactnativesweeper.view.sweepercommon.AppointView;
import com.tuya.reactnativesweeper.view.sweepercommon.SelectAreaUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.map.MapSplitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The shared map state and helpers that the map views rest on, with laser maps mounted through the package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapCoreTest {
    ReactHost host;
    ViewManager<View, ?> manager;
    TYRCTLaserView main;
    SweeperMapStateManager state;

    @Before
    public void start() {
        // Released before the first mount so the map made here registers as the main map and no
        // cached area or state is left from an earlier test.
        SweeperMapStateManager.getInstance().release();
        host = new ReactHost("dev-1").load(new TYRCTSweeper());
        manager = host.manager("TYRCTLaserMap");
        main = mapView();
        state = SweeperMapStateManager.getInstance();
    }

    /**
     * Renders once before the props are applied and once after, so the map is laid out both before
     * and after its data and colours arrive.
     */
    TYRCTLaserView mapView() {
        TYRCTLaserView view = (TYRCTLaserView) host.mount(manager, JsonMap.of("width", 400, "height", 400));
        host.render(view, 400, 400);
        host.update(manager, view, JsonMap.of("mapData", laserMapData(60, 40), "sweepRegionColor", "#FF0000FF",
                "virtualAreaColor", "#FFFF0000", "virtualWallColor", "#FF00FF00"));
        host.render(view, 400, 400);
        return view;
    }

    /**
     * Switches the main map to the given state, because a null id means the main map, and counts
     * the entries that state reports; the state therefore changes as a side effect.
     */
    int regions(int type) {
        state.setState(true, null, type);
        return state.getTypePointsInfo().getData().size();
    }

    /**
     * A 5 by 5 square listed as four corners, enough for any area type.
     */
    MapAreaData area(String id, int type) {
        MapAreaData area = new MapAreaData();
        area.setId(id);
        area.setType(type);
        area.setPoints(Arrays.asList(new PointF(0, 0), new PointF(5, 0), new PointF(5, 5), new PointF(0, 5)));
        return area;
    }

    @Test
    public void stateAndEditArePerMapAndTheFirstMapIsTheMain() {
        TYRCTLaserView other = mapView();
        assertTrue(state.isMainMap(main));
        // The three-argument setState puts the state on the main map even when another map's id is
        // passed, so the other map stays at 0.
        state.setState(true, other.getMapId(), 2);
        assertEquals("main-map state ignores the id", 2, state.getState(main.getMapId()));
        assertEquals(0, state.getState(other.getMapId()));
        // The four-argument form with true applies the state to the map whose id is given, and
        // that map is then in edit mode.
        state.setState(true, other.getMapId(), 3, true);
        assertEquals("a given id is kept", 3, state.getState(other.getMapId()));
        assertTrue(state.isEdit(other.getMapId()));
        assertFalse(state.isEdit(main.getMapId()));
        // An empty id is never in edit mode, and an unknown id reports state 0 rather than
        // failing.
        assertFalse(state.isEdit(""));
        assertEquals(0, state.getState("no-such-map"));
    }

    @Test
    public void addLaserMapRectWithTypeAddsTheShapeOfThatType() {
        for (int type : new int[]{1, 2, 3, 4, 5}) {
            // Each added shape is drawn through a posted task, so the looper runs after each type
            // before the next one is added.
            state.addLaserMapRectWithType(type);
            ReactHost.idle();
        }
        assertEquals(1, regions(2));
        assertEquals(1, regions(3));
        // Types 4 and 5 both add a wall, so state 4 counts two entries and type 5 adds no state of
        // its own.
        assertEquals("types 4 and 5 both add a wall", 2, regions(4));
        state.setState(true, null, 0);
        // State 0 has no points info at all, and not an empty one, so callers must check for null.
        assertNull(state.getTypePointsInfo());
        state.setState(true, null, 2);
        assertEquals(2, state.getMapPointsInfo(main.getMapId()).getType());
    }

    @Test
    public void areaCacheKeepsOneAreaAnIdInMapTypeModeOnly() {
        // Areas are cached only after setMapType(true); before that addArea refuses and returns
        // false.
        assertFalse(state.addArea(main.getMapId(), area("a", 2)));
        state.setMapType(true);
        assertTrue(state.addArea(main.getMapId(), area("a", 2)));
        MapAreaData moved = area("a", 2);
        moved.setExtend("moved");
        // A second area with the same id replaces the first, so the cache holds the newer instance
        // itself.
        assertTrue(state.addArea(main.getMapId(), moved));
        assertSame(moved, state.getMapAreaDataFromCache(main.getMapId(), "a"));
        // An empty id fails the check and a null id makes updateArea refuse, so every cached area
        // has a real id.
        assertFalse(state.checkAreaData(area("", 2)));
        assertFalse(state.updateArea(main.getMapId(), area(null, 2)));
        assertTrue(state.updateArea(main.getMapId(), area("a", 2)));
        // addAreaList replaces the whole cache, which drops "a" even though "b" has a different
        // id.
        state.addAreaList(main.getMapId(), new ArrayList<>(Arrays.asList(area("b", 3))));
        assertNull("a new list replaces the cache", state.getMapAreaDataFromCache(main.getMapId(), "a"));
        assertEquals(3, state.getMapAreaDataFromCache(main.getMapId(), "b").getType());
    }

    @Test
    public void drawAllStateViewRedrawsFromTheCacheOnlyWhenAllowed() {
        // One region comes from JS and a second is added in code, which gives the 2 counted below.
        host.update(manager, main, JsonMap.of("sweepRegionData", JsonArray.of(square(0, 0, 5))));
        ReactHost.idle();
        state.setState(true, null, 2);
        state.addLaserMapRectWithType(2);
        ReactHost.idle();
        assertEquals(2, regions(2));
        // Redrawing is skipped while the map is not in state 0 and, below, while the main map is
        // in edit mode, so the count stays at 2 both times.
        state.drawAllStateView(main.getMapId());
        ReactHost.idle();
        assertEquals("not in state 0", 2, regions(2));
        state.setEdit(main.getMapId(), true);
        state.drawAllStateView(false);
        ReactHost.idle();
        assertEquals("the main map is being edited", 2, regions(2));
        // Forcing the redraw rebuilds the regions from the cache, which holds one region, so the
        // region added in code is gone.
        state.drawAllStateView(true);
        ReactHost.idle();
        assertEquals("forced: the cached region alone", 1, regions(2));
    }

    @Test
    public void runQueueRunsOneTaskAtATimeInOrder() throws Exception {
        SweeperMapRunQueue queue = new SweeperMapRunQueue();
        List<String> ran = new CopyOnWriteArrayList<>();
        // The first task runs as soon as it is queued, on another thread, which is why ran is a
        // CopyOnWriteArrayList and the test sleeps.
        queue.enqueue(SweeperMapRunQueue.Command.DO_MAP_DATA, () -> ran.add("map"));
        queue.enqueue(SweeperMapRunQueue.Command.PILE, () -> ran.add("pile"));
        // A task with an empty command is dropped rather than queued, so the third deQueue finds
        // nothing left to run.
        queue.enqueue("", () -> ran.add("dropped"));
        Thread.sleep(200);
        assertEquals(List.of("map"), ran);
        // Each deQueue frees the queue for the next task; pile runs only after the first deQueue,
        // and the 200 ms sleep gives its thread time to run.
        queue.deQueue();
        Thread.sleep(200);
        queue.deQueue();
        queue.deQueue();
        assertEquals(List.of("map", "pile"), ran);
    }

    @Test
    public void pointUtilMeasuresFiltersAndMovesPoints() {
        PointUtil util = PointUtil.getInstance();
        // A 3-4-5 triangle gives 5, and a null point gives Double.MAX_VALUE, so it counts as
        // farther away than any real point.
        assertEquals(5, util.getPointsDistance(new PointF(0, 0), new PointF(3, 4)), 1e-9);
        assertEquals(Double.MAX_VALUE, util.getPointsDistance(null, new PointF()), 0);
        List<Integer> pixels = Arrays.asList(9, 9, 9, 9, 1, 9, 9, 9, 9);
        assertArrayEquals("a lone pixel takes its neighbours' median", new int[]{9, 9, 9, 9, 9, 9, 9, 9, 9},
                util.medianFiltering(pixels, 3, 3));
        Matrix twice = new Matrix();
        twice.setScale(2, 2);
        // Takes the point out of the first matrix's space and into the second's: 4 under a scale
        // of 2 goes back to 2, and the identity leaves it at 2.
        PointF moved = util.transformPointWithM(new PointF(4, 4), twice, new Matrix());
        assertEquals(2, moved.x, 1e-6);
    }

    @Test
    public void pointUtilTransFillsTheRegionOfTheStartPoint() {
        int clear = 0x00FFFFFF;
        PointUtil util = PointUtil.getInstance();
        // A 4 by 1 grid whose cells are indexed as [x][y], with clear as the background colour.
        util.initSize(4, 1, clear);
        int[][] cells = {{Color.RED}, {Color.RED}, {clear}, {Color.BLUE}};
        // Only the red cells joined to the start point are kept; the clear cell stops the fill, so
        // the blue cell beyond it also becomes clear.
        assertArrayEquals(new int[]{Color.RED, Color.RED, clear, clear}, util.trans(cells, new PointUtil.ScreenPoint(0, 0)));
    }

    @Test
    public void mapStaysInPlaceAndRegisteredAcrossLayoutsAndReattaching() {
        // The padding and the two layout requests must not move the view away from the top-left
        // corner.
        main.setPadding(4, 4, 0, 0);
        main.requestLayout();
        main.requestLayout();
        assertEquals(0, main.getLeft());
        assertEquals(0, main.getTop());
        ViewGroup parent = (ViewGroup) main.getParent();
        // Removing the view and adding it back must keep it registered as the main map.
        parent.removeView(main);
        parent.addView(main);
        assertTrue(SweeperMapStateManager.getInstance().isMainMap(main));
        MapSplitView split = new MapSplitView(host.activity);
        // A split view is registered before the split type is set; the type is stored for each map
        // and read back by map id.
        SweeperMapStateManager.getInstance().registerMapSplitDataChannel(split);
        SweeperMapStateManager.getInstance().setMapSplitType(main.getMapId(), MapSplitEnum.SPLIT.type);
        assertEquals(MapSplitEnum.SPLIT.type, SweeperMapStateManager.getInstance().getMapSplitType(main.getMapId()));
    }

    @Test
    public void areasWithoutContentOrPointsAreTakenAsTheyCome() {
        state.setMapType(true);
        state.setState(true, null, 2);
        assertTrue(state.addArea(main.getMapId(), area("a", 2)));
        ReactHost.idle();
        // An area that only gains text is still accepted as an update for the same id.
        MapAreaData named = area("a", 2);
        MapAreaContentBean content = new MapAreaContentBean();
        content.setText("Hall");
        named.setContent(content);
        assertTrue(state.updateArea(main.getMapId(), named));
        ReactHost.idle();
        MapAreaData appoint = area("p", 1);
        // An appoint with an empty point list is accepted, but afterwards the map shows no appoint
        // point.
        appoint.setPoints(new ArrayList<>());
        state.setState(true, null, 1);
        state.addAreaList(main.getMapId(), new ArrayList<>(Arrays.asList(appoint)));
        ReactHost.idle();
        assertNull("an appoint without points shows none", main.getAppointPoint());
    }

    @Test
    public void appointPointFollowsTheMapWhenItIsReset() {
        // The appoint icon is set on the state manager before the appoint view is built and drawn.
        state.setAppointIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        AppointView appoint = new AppointView(host.activity);
        appoint.addPoint(10, 20, false, 1f);
        Matrix shift = new Matrix();
        shift.setTranslate(5, 0);
        // reset moves the point by the new matrix, so a shift of 5 in x takes 10 to 15 once the
        // posted work has run.
        appoint.reset(shift);
        ReactHost.idle();
        assertEquals(15, appoint.getCurrentPoint().x, 0.01);
    }

    @Test
    public void selectAreaUtilFindsRoomsByColour() {
        RoomColorInfo kitchen = new RoomColorInfo();
        kitchen.setNormalColor("#FF0000");
        kitchen.setHighlightColor("#00FF00");
        kitchen.setDefaultSelected(true);
        HashMap<String, RoomColorInfo> rooms = new HashMap<>();
        rooms.put("k", kitchen);
        // A room is found by its normal colour, so red finds "k", and a colour that matches no
        // room gives null.
        assertEquals("k", SelectAreaUtil.getRoomIdByColor(Color.RED, rooms).first);
        assertNull(SelectAreaUtil.getRoomIdByColor(Color.BLUE, rooms));
        // Because the kitchen is selected by default, its red maps to the green highlight.
        assertEquals(Integer.valueOf(Color.GREEN), SelectAreaUtil.getHighlightColor(Color.RED, rooms));
        assertEquals(Integer.valueOf(Color.GREEN), SelectAreaUtil.getSelectAreaColorMap(rooms).get(Color.RED));
        HashMap<String, String> colourOfRoom = new HashMap<>();
        colourOfRoom.put("k", "#FF0000");
        HashMap<String, HashMap> selected = new HashMap<>();
        HashMap<String, Object> info = new HashMap<>();
        info.put(SelectAreaUtil.DEFAULTSELECTEDKEY, true);
        info.put(SelectAreaUtil.NORMALCOLORKEY, "#FF0000");
        info.put(SelectAreaUtil.HIGHLIGHTCOLORKEY, "#00FF00");
        selected.put("k", info);
        // Pixels in a selected room's colour become the room's highlight colour, while 7, which
        // matches no room, passes through unchanged.
        assertEquals(Arrays.asList(Color.GREEN, 7), SelectAreaUtil.generateMapDataWithRoomInfo(Arrays.asList(Color.RED, 7), colourOfRoom, selected));
    }

    @Test
    public void mapPointsInfoReportsTheAreasOfEachState() {
        host.update(manager, main, JsonMap.of("sweepRegionData", JsonArray.of(square(0, 0, 5)),
                "virtualAreaData", JsonArray.of(square(-10, 0, 5)), "appointIcon", null, "appointData", JsonArray.of(JsonMap.of("x", 1, "y", 2)),
                "virtualWallData", JsonArray.of(JsonArray.of(JsonMap.of("x", 0, "y", -5), JsonMap.of("x", 9, "y", -5)))));
        ReactHost.idle();
        for (int type = 1; type <= 4; type++) {
            state.setState(true, null, type);
            assertEquals(type, state.getMapPointsInfo(main.getMapId()).getType());
            assertEquals(1, state.getMapPointsInfo(main.getMapId()).getData().size());
        }
        // After the loop the state is 4, the wall, so the single entry holds the wall's two end
        // points.
        assertEquals(2, state.getMapPointsInfo(main.getMapId()).getData().get(0).getPoints().size());
        state.setState(true, null, 0);
        assertNull(state.getMapPointsInfo(main.getMapId()));
    }
}
