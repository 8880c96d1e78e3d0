/*
 * Keeps room selection state for splitting, merging and clean-area picking on a sweeper map, and
 * works out a split line across a selected room. A tap is turned into a grid cell through the
 * shared state manager, and the cell's value is used as the room color. Selected colors and
 * MergeInfoBean icon entries live in two copy-on-write lists that refreshMap, getMapPointsData and
 * the split code all read. refreshMap paints the grid into a bitmap that highlights the selected
 * colors and hands it to the registered update listener. areaSplit samples the view bitmap given
 * to setBitMap along a dragged line, finds where the line leaves the selected room, and stores
 * both ends in bitmap and map coordinates, so setBitMap and setMatrix must be called before any
 * split.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.tuya.react_sweeper_common.R;
import com.tuya.reactnativesweeper.bean.MapSplitData;
import com.tuya.reactnativesweeper.bean.MapSplitEnum;
import com.tuya.reactnativesweeper.bean.MergeInfoBean;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.BitmapUtil;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.SelectAreaUtil;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor registers the instance with the state manager, and onMapDataReached then runs
 * for every map data event, filtering by mapId.
 */
public class MapSplitModel implements SweeperMapStateManager.LaserMapRefreshListener{
    private static final String TAG = "MapSplitView";

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    private String mapId;

    private ISweeperMapUpdateListener iSweeperMapUpdateListener;
    /**
     * Maps room color to highlight color for clean-area mode. onMapDataReached replaces it,
     * getSelectAreaInfo edits it, and refreshMap(int) paints it directly.
     */
    private Map<Integer,Integer> selectAreaMap=new HashMap<>();
    /**
     * Both colors are static and public, so onMapDataReached in any instance overwrites them for
     * all instances. selectColorOrClean treats grid cells of either value as a miss.
     */
    public static int OBSTACLE_COLOR = 0xff5b_a569;
    public static int BACKGROUND_COLOR = 0x00ff_ffff;
    /**
     * Holds one entry per touched room color, and the showing flag marks it as selected. Insertion
     * order matters, because removeFirstShowingIcon evicts the earliest showing entry.
     */
    private CopyOnWriteArrayList<MergeInfoBean> mIconInfoList;
    /**
     * Holds the raw grid colors of the selected rooms. The split code compares view bitmap pixels
     * directly against these values.
     */
    private CopyOnWriteArrayList<Integer> selectedColorList;
    /**
     * Holds the map-grid coordinates of the split line's two ends. It is filled only after a line
     * with two ends is found, and getMapPointsData reads it for type 3.
     */
    private List<Point> criticalMapPointList;
    public static int DEFAULT_DISTANCE = 20;
    private static final String BACKGROUND_NAME = "unknown";
    private static final String OBSTACLE_NAME = "barrier";
    public static int TYPE_MAP_SPILT_AREA_NUM = 1;//分区场景下最大可供选择的区域数
    public static int TYPE_MAP_MERGE_AREA_NUM = 2;//合并场景下最大可供选择的区域数
    public static int TYPE_SPILIT_CLEAN_AREA_NUM = 0;
    /**
     * These are the split line's ends in bitmap pixels, set by areaSplit and genLineInArea.
     * getPointOnLineByX and getPointOnLineByY interpolate along this line.
     */
    float lineStartX = 0;
    float lineStartY = 0;
    float lineEndX = 0;
    float lineEndY = 0;
    /**
     * first is the grid width (columns) and second is the height (rows). It is re-read on each tap
     * and each refreshMap, and isOutIndex expects it to be set already.
     */
    private Pair<Integer, Integer> mapSize;
    private Bitmap mMapBitmap;
    /**
     * Stores split line points in bitmap pixels, and the first and last entries are the line's
     * ends. The two extension paths store exactly two points, while the crossing path keeps every
     * selected sample in between.
     */
    private List<PointF> splitList = new ArrayList<>();
    /**
     * Only genLineInArea sets these.
     */
    public PointF whitePoint1;
    public PointF whitePoint2;
    public Matrix whitePointMatrix;
    /**
     * This is a copy of matrix taken when a line was formed, and it is null while no line exists,
     * so the line can be drawn with the transform it was computed under.
     */
    public Matrix splitListMatrix;
    /**
     * Held by reference from setMatrix. New Matrix copies are made from it when a split line
     * forms.
     */
    private Matrix matrix;
    private Context mContext;
    private IMapSplitView iMapSplitView;
    public MapSplitModel(Context context,IMapSplitView iMapSplitView){
        this.iMapSplitView = iMapSplitView;
        mIconInfoList = new CopyOnWriteArrayList<>();
        mContext = context;
        splitList = new ArrayList<>();
        criticalMapPointList = new CopyOnWriteArrayList<>();
        selectedColorList = new CopyOnWriteArrayList<>();
        SweeperMapStateManager.getInstance().registerMapRefreshListener(this);

    }


    /**
     * Scans the room-id-to-color-string map in order, parses each value and returns the first key
     * whose color equals the grid color. It returns null when the map is missing or no value
     * matches. Color.parseColor throws on a value it cannot parse.
     */
    private String findRoomIdByColor(int color) {
        // The debug log uses Color.valueOf, which only exists from API 26, so logging is guarded
        // by the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            L.d(TAG, "find color :" + color + " " + BitmapUtil.colorToHexValue(Color.valueOf(color)));
        }
        HashMap<String, String> roomIdMap = SweeperMapStateManager.getInstance().getRoomIdColorMap();
        if (roomIdMap == null) {
            L.e(TAG,"getRoomIdColorMap == null");
            return null;
        }
        Iterator<Map.Entry<String, String>> iterator = roomIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue() != null && Color.parseColor(entry.getValue()) == color) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Checks x against the width (first) and y against the height (second). For a size of (100,
     * 80), point (99, 79) is inside and (100, 0) is outside.
     */
    public boolean isOutIndex(Point point) {
        if (point.x < 0 || point.y < 0 || point.x >= mapSize.first || point.y >= mapSize.second) {
            return true;
        }
        return false;
    }

    public List<PointF> getSplitList(){
        return splitList;
    }

    /**
     * Gives the entry the default merge icon the first time it is shown, marks it as showing,
     * trims the showing count to limit and redraws the view. A limit of 0 means no cap.
     */
    private void showIcon(int limit,MergeInfoBean iconInfoBean) {
        if (iconInfoBean.getBitmap() == null) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.sweeper_map_merge_icon);
            // The resource is cast to BitmapDrawable, so it must be a bitmap drawable.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            iconInfoBean.setBitmap(bitmap);
        }
        iconInfoBean.setShowing(true);
        keepShowingIconNum(limit);
        iMapSplitView.refresh();
    }
    private void showIcon(MergeInfoBean iconInfoBean){
        showIcon(0,iconInfoBean);
    }
    private void hiddenIcon(MergeInfoBean iconInfoBean) {
        iconInfoBean.setShowing(false);
        iMapSplitView.refresh();
    }

    /**
     * Returns the first entry whose color matches, or null.
     */
    private MergeInfoBean getContainColor(int color) {
        for (MergeInfoBean iconInfoBean : mIconInfoList) {
            if (iconInfoBean.getColor() == color) {
                return iconInfoBean;
            }
        }
        return null;
    }

    /**
     * Counts showing entries and, while the count exceeds limit, removes the earliest showing
     * entry entirely, deselecting its color as well. For example, with limit 2 and A and B
     * showing, adding C gives 3, so A is removed and the count drops back to 2.
     */
    private void keepShowingIconNum(int limit) {
        if(limit==0){
            return;
        }
        int showNum = 0;
        for (MergeInfoBean iconInfoBean : mIconInfoList) {
            if (iconInfoBean.isShowing()) {
                showNum++;
            }
        }
        if (showNum > limit) {
            removeFirstShowingIcon();
            keepShowingIconNum(limit);    //重新检测一遍
        }
    }

    private void removeFirstShowingIcon() {
        for (MergeInfoBean iconInfoBean : mIconInfoList) {
            if (iconInfoBean.isShowing()) {
                // Removing inside the loop works because a CopyOnWriteArrayList iterator walks a
                // snapshot. The entry is dropped from the list, not just hidden.
                mIconInfoList.remove(iconInfoBean);
                removeFromSelectedList(iconInfoBean.getColor());
                break;
            }
        }
    }

    /**
     * Removes every occurrence of color. The Integer is unboxed for the comparison, and
     * remove(Object) deletes one equal element per match while the loop keeps walking its
     * snapshot.
     */
    private void removeFromSelectedList(int color) {
        for (Integer selectedColor : selectedColorList) {
            if (selectedColor == color) {
                selectedColorList.remove(selectedColor);
            }
        }
    }

    public CopyOnWriteArrayList<MergeInfoBean> getIconInfoList() {
        return mIconInfoList;
    }

    public CopyOnWriteArrayList<Integer> getSelectedColorList() {
        return selectedColorList;
    }


    /**
     * Also resets the split line. selectAreaMap is left as it is, and the view is not redrawn.
     */
    public void clear() {
        clearSelect();
        if (mIconInfoList != null) {
            mIconInfoList.clear();
        }
        if (selectedColorList != null) {
            selectedColorList.clear();
        }
    }

    /**
     * Resets only the split line and its map ends, so the room selection, line coordinates and
     * white points are kept.
     */
    public void clearSelect(){
        splitList.clear();
        splitListMatrix=null;
        if (criticalMapPointList != null) {
            criticalMapPointList.clear();
        }
    }

    /**
     * Packs the selection for the current split type. Type 2 adds the room id of each showing
     * icon. Type 3 needs both map ends and a selected color, and sends the first selected color's
     * room id with the end points. Any other type, or a failed check, gives an empty data list.
     */
    public MapSplitData getMapPointsData() {
        MapSplitData mapSplitData = new MapSplitData();
        mapSplitData.setType(SweeperMapStateManager.getInstance().getMapSplitType(mapId));
        List<MapSplitData.SplitData> data = new ArrayList<>();
        mapSplitData.setData(data);
        switch (SweeperMapStateManager.getInstance().getMapSplitType(mapId)) {
            case 2:
                if (mIconInfoList == null) {
                    break;
                }
                for (MergeInfoBean iconInfoBean : mIconInfoList) {
                    if (iconInfoBean.isShowing()) {
                        MapSplitData.SplitData mergeData = new MapSplitData.SplitData<>();
                        mergeData.setPixel(iconInfoBean.getId());
                        data.add(mergeData);
                    }
                }
                break;
            case 3:
                MapSplitData.SplitData splitData = new MapSplitData.SplitData<>();
                if (criticalMapPointList.size() < 2) {
                    break;
                }
                if (selectedColorList.size() == 0) {
                    L.e(TAG, "selectedColorList is null");
                    break;
                }
                int selectedColor = selectedColorList.get(0);
                // The room id can be null when the color has no entry in the room color map.
                String pixel = findRoomIdByColor(selectedColor);
                splitData.setPixel(pixel);
                splitData.setPoints(criticalMapPointList);
                data.add(splitData);
                break;
            default:
                break;
        }
        return mapSplitData;
    }

    @Override
    public void onMapDataReached(String mapId) {
        if(!TextUtils.equals(this.mapId,mapId)){
            return;
        }
        HashMap<String, String> colorTypeMap = SweeperMapStateManager.getInstance().getPointTypeColorMap();
        if (colorTypeMap != null) {
            String backgroundValue = colorTypeMap.get(BACKGROUND_NAME);
            String obstacleValue = colorTypeMap.get(OBSTACLE_NAME);
            if (!TextUtils.isEmpty(backgroundValue)) {
                BACKGROUND_COLOR=Color.parseColor(backgroundValue);
            }
            if (!TextUtils.isEmpty(obstacleValue)) {
                OBSTACLE_COLOR = Color.parseColor(obstacleValue);
            }
        }
        selectAreaMap = SelectAreaUtil.getSelectAreaColorMap(SweeperMapStateManager.getInstance().getRoomInfo(mapId));
        if (selectAreaMap.size()>0) {
            defaultSelectedInfo(selectAreaMap);
        }
        refreshMap(selectAreaMap);
    }

    /**
     * Split keeps a single area: a hit replaces all selections and icons, and a miss keeps the
     * previous state. Merge toggles the tapped area with a cap of TYPE_MAP_MERGE_AREA_NUM. Any
     * other type changes nothing and returns true.
     */
    public boolean selectArea(PointF pointF, MapSplitEnum type, Matrix currMatrix) {
        // -1 means the tap missed a room: it fell outside the grid, or on background or obstacle.
        int color = selectColorOrClean(pointF, false);
        if (type == MapSplitEnum.SPLIT) {
            if (color == -1) {
                return mIconInfoList.size() > 0;
            } else {
                selectedColorList.clear();
                selectedColorList.add(color);
                mIconInfoList.clear();
                // This path never sets the entry's room id, unlike selectMultiArea.
                MergeInfoBean iconInfoBean = new MergeInfoBean(color, false, pointF, currMatrix);
                mIconInfoList.add(iconInfoBean);
                showIcon(1,iconInfoBean);
                return mIconInfoList.size() > 0;
            }
        } else if (type == MapSplitEnum.MERGE) {
            if (color == -1) {
                return getSelectNum() > 0;
            } else {
                return selectMultiArea(color, TYPE_MAP_MERGE_AREA_NUM, pointF, currMatrix) > 0;
            }
        }else {
            return true;
        }
    }

    /**
     * Resolves a tap to a room color, or -1, without changing any selection.
     */
    public int selectColor(PointF pointF) {
       return selectColorOrClean(pointF,false);
    }

    /**
     * Converts the view point to map coordinates, truncates it to a cell and reads row y, column
     * x. For example, map point (12.7, 3.2) reads mapArray[3][12]. isCleanMode clears the
     * selection on a miss, but every call in this class passes false.
     */
    private int selectColorOrClean(PointF pointF, boolean isCleanMode) {
        PointF pointMap = SweeperMapStateManager.getInstance().getXYInMap(mapId, pointF);
        Point point = new Point((int) pointMap.x, (int) pointMap.y);
        int[][] mapArray = SweeperMapStateManager.getInstance().getDataArray();
        // The size is refreshed here so that isOutIndex checks against the current grid.
        mapSize = SweeperMapStateManager.getInstance().getMapSize();
        if (isOutIndex(point)) {
            L.d(TAG, "out of index ");
            if(isCleanMode) {
                selectedColorList.clear();
            }
            return -1;
        }

        int color = mapArray[point.y][point.x];
        L.d(TAG,"select color:"+color);
        if ( color  == BACKGROUND_COLOR||color==OBSTACLE_COLOR) {
            L.d(TAG,"background color or OBSTACLE_COLOR");
            if(isCleanMode){
                selectedColorList.clear();
            }
            return -1;
        }
        return color;
    }

    /**
     * A miss returns 0 here, while the color overload returns the current selection count for -1.
     */
    public int selectMultiArea(int maxNum, PointF pointF, Matrix matrix) {
        int color = selectColor(pointF);
        if (color == -1) {
            L.e(TAG, "not select any areas");
            return 0;
        }
        return selectMultiArea(color, maxNum, pointF, matrix);
    }

    /**
     * A miss still reaches getSelectAreaInfo when clean areas are already selected. maxNum is
     * passed on, but getSelectAreaInfo shows icons with no cap. The result is the number of
     * showing icons.
     */
    public int selectCleanAreaMode(int maxNum, PointF pointF, Matrix matrix) {
        int color = selectColor(pointF);
        if (color == -1&&selectAreaMap.size()==0) {
                L.e(TAG, "not select any areas");
                return 0;
        }
        getSelectAreaInfo(color, maxNum, pointF, matrix);
        return getSelectNum();
    }

    /**
     * Toggles the room: a showing entry is hidden and deselected, otherwise it is selected and
     * shown under limitNum, which can evict the oldest selection. For example, with limit 2 and A
     * and B selected, tapping C selects C, evicts A and returns 2. Id, location and matrix are
     * refreshed on every tap.
     */
    public int selectMultiArea(int color,int limitNum, PointF pointF, Matrix matrix) {
        if (color == -1) {
            return getSelectNum();
        }
        MergeInfoBean iconInfoBean = getContainColor(color);
        if (iconInfoBean == null) {
            iconInfoBean = new MergeInfoBean(color, false, pointF, matrix);
            mIconInfoList.add(iconInfoBean);
        }
        String roomId = findRoomIdByColor(color);
        L.d(TAG, "map select id:" + roomId);
        iconInfoBean.setId(roomId);
        iconInfoBean.setLocation(pointF);
        iconInfoBean.setMatrix(matrix);
        if (iconInfoBean.isShowing()) {
            hiddenIcon(iconInfoBean);
            removeFromSelectedList(color);
        } else {
            selectedColorList.add(color);
            showIcon(limitNum,iconInfoBean);
        }
        return getSelectNum();
    }

    /**
     * Clean-mode toggle that uses room info, not the room color map. Turning a room off removes it
     * from selectAreaMap. Turning it on adds it only when a highlight color exists.
     * selectedColorList is never changed here.
     */
    private void getSelectAreaInfo(int color,int limitNum, PointF pointF, Matrix matrix) {
        MergeInfoBean iconInfoBean = getContainColor(color);
        if (iconInfoBean == null) {
            iconInfoBean = new MergeInfoBean(color, false, pointF, matrix);
            mIconInfoList.add(iconInfoBean);
        }
        Pair<String, RoomColorInfo> pair = SelectAreaUtil.getRoomIdByColor(color, SweeperMapStateManager.getInstance().getRoomInfo(mapId));
        if (pair == null) {
            L.e(TAG, "get color info failed");
            // The entry created above stays in the list, unselected, when the color has no room
            // info.
            return;
        }
        iconInfoBean.setLocation(pointF);
        iconInfoBean.setId(pair.first);
        iconInfoBean.setMatrix(matrix);
        iconInfoBean.setExtend(pair.second.getExtend());
        if (iconInfoBean.isShowing()) {
            hiddenIcon(iconInfoBean);
            selectAreaMap.remove(color);
        }else{
            Integer roomParsedColor = SelectAreaUtil.getHighlightColor(color, SweeperMapStateManager.getInstance().getRoomInfo(mapId));
            if (roomParsedColor != null) {
                selectAreaMap.put(color, roomParsedColor);
                iconInfoBean.setShowing(true);
                showIcon(iconInfoBean);
            }
        }
    }
    /**
     * Makes sure each preselected color has an entry with room id, matrix and extend data. New
     * entries start as showing, with a null location. A color without room info returns early, so
     * later colors get no id.
     */
    private void defaultSelectedInfo(Map<Integer,Integer> selectedMap) {
        Set<Integer> colors = selectedMap.keySet();
        for(Integer color:colors) {
            MergeInfoBean iconInfoBean = getContainColor(color);
            if (iconInfoBean == null) {
                iconInfoBean = new MergeInfoBean(color, true, null, matrix);
                mIconInfoList.add(iconInfoBean);
            }
            Pair<String, RoomColorInfo> pair = SelectAreaUtil.getRoomIdByColor(color, SweeperMapStateManager.getInstance().getRoomInfo(mapId));
            if (pair == null) {
                L.e(TAG, "get color info failed");
                return;
            }
            iconInfoBean.setId(pair.first);
            iconInfoBean.setMatrix(matrix);
            iconInfoBean.setExtend(pair.second.getExtend());
        }
    }

    /**
     * Counts showing icon entries, and selectedColorList is not consulted.
     */
    private int getSelectNum() {
        int selectNum = 0;
        for (MergeInfoBean mergeInfoBean : mIconInfoList) {
            if (mergeInfoBean.isShowing()) {
                selectNum++;
            }
        }
        return selectNum;
    }

    public void registerMapUpdateListener(ISweeperMapUpdateListener iSweeperMapUpdateListener) {
        this.iSweeperMapUpdateListener = iSweeperMapUpdateListener;
    }

    public void unregisterMapUpdateListener() {
        this.iSweeperMapUpdateListener = null;
    }

    /**
     * Paints every grid cell: a cell whose value is a key in selectedMap takes the mapped color,
     * and every other cell is 0, fully transparent. A null map is built from selectedColorList,
     * with saturation raised. Nothing happens when no listener is registered or the map size is
     * unknown.
     */
    public void refreshMap(Map<Integer,Integer> selectedMap) {
        if (iSweeperMapUpdateListener == null) {
            return;
        }

        int[][] mapArray = SweeperMapStateManager.getInstance().getDataArray();
        mapSize = SweeperMapStateManager.getInstance().getMapSize();
        if (mapSize == null) {
            return;
        }

        //选中区域染色
        if(selectedMap==null){
            selectedMap =new HashMap<>();
            for (Integer selectColor : selectedColorList) {
                Integer newColor=getDarkerColor(selectColor, 0.5f);
                selectedMap.put(selectColor,newColor);
            }
        }
        // Pixels are row-major, so with width 4 the cell at row 2, column 1 goes to index 2 * 4 +
        // 1 = 9.
        int[] pixels = new int[mapSize.first * mapSize.second];
        for (int i = 0; i < mapSize.second; ++i) {
            for (int j = 0; j < mapSize.first; ++j) {
                Integer newColor=selectedMap.get(mapArray[i][j]);
                if (newColor == null) {
                    pixels[i * mapSize.first + j] = 0;
                } else {
                    pixels[i * mapSize.first + j] = newColor;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, mapSize.first, mapSize.second, Bitmap.Config.ARGB_8888);
        iSweeperMapUpdateListener.onMapUpdate(bitmap, mapSize.first, mapSize.second);
    }

    public void refreshMap() {
       refreshMap(null);
    }

    /**
     * 清扫模式刷新地图时判断扫地模式刷新地图需要特殊处理
     */
    public void refreshMap(int type){
        // Clean mode paints the highlight colors from selectAreaMap, while other types derive
        // colors from selectedColorList.
        if(type==SweeperMapType.MAP_SPILIT_CLEAN){
            refreshMap(selectAreaMap);
        }else{
            refreshMap();
        }
    }

    /**
     * Returns false when there was nothing to clear. The split line and selectAreaMap are kept,
     * and the view is not redrawn.
     */
    public boolean cleanSelectedInfo(){
        if(CollectionUtils.isEmpty(selectedColorList)&& CollectionUtils.isEmpty(mIconInfoList)){
            return false;
        }
        if(!CollectionUtils.isEmpty(selectedColorList)){
            selectedColorList.clear();
        }
        if(!CollectionUtils.isEmpty(mIconInfoList)){
            mIconInfoList.clear();
        }
        return true;
    }

    /**
     * 加重颜色
     *
     * @param color     原来的颜色值
     * @param darkRatio 加重饱和度系数
     */
    private int getDarkerColor(int color, float darkRatio) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + darkRatio;
        return Color.HSVToColor(hsv);
    }


    public void refresh(){

    }

    /**
     * Coordinates are bitmap pixels. The previous split line and its map points are reset and the
     * endpoints are stored before any check. A missing bitmap or an endpoint outside it clears the
     * view location.
     */
    public void areaSplit(float startX, float startY, float endX, float endY) {
        splitList.clear();
        criticalMapPointList.clear();
        splitListMatrix=null;
        lineStartX = startX;
        lineStartY = startY;
        lineEndX = endX;
        lineEndY = endY;
        if (mMapBitmap == null) {
            L.e(TAG, "bitmap is null");
            iMapSplitView.updateLocation(0,0,0,0);
            iMapSplitView.refresh();
            return;
        }
        if (isOutofBitmap(mMapBitmap, (int) startX, (int) startY) || isOutofBitmap(mMapBitmap, (int) endX, (int) endY)) {
            L.e(TAG, "out of bitmap");
            iMapSplitView.updateLocation(0,0,0,0);
            iMapSplitView.refresh();
            return;
        }
        // Each end is classified by whether its bitmap pixel is one of the selected room colors.
        // This chooses between extending inside the room, crossing it, or extending from one end.
        int startColor = mMapBitmap.getPixel((int) startX, (int) startY);
        int endColor = mMapBitmap.getPixel((int) endX, (int) endY);
        if (selectedColorList.contains(startColor) && selectedColorList.contains(endColor)) {   //连接同一个区域
            pointsInSameArea();
        } else if (!selectedColorList.contains(startColor) && !selectedColorList.contains(endColor)) {
            pointsNotInSameArea();
        } else {
            onePointInArea();
        }
    }


    /**
     * 在选中区域中心生成水平分割线
     */
    public void genLineInArea() {
        int firstRow =-1;
        int lastRow =-1;
        int width =mMapBitmap.getWidth();
        int height =mMapBitmap.getHeight();
        for (int i = 0; i < height; i+=4) {
            boolean inSelectScope=false;
            for (int j = 0; j < width; j+=4) {
                int color =mMapBitmap.getPixel(j,i);
                if (selectedColorList.contains(color)) {
                    inSelectScope =true;
                    if(firstRow ==-1){
                        firstRow=i;
                    }
                    lastRow =i;
                    break;
                }
            }
            // The scan stops at the first sampled row without a selected pixel after the band
            // starts, so only the topmost region is measured.
            if(firstRow !=-1&& lastRow !=-1&&!inSelectScope){
                break;
            }

        }
        if(firstRow !=-1&& lastRow !=-1){
            // For example, a band from row 40 to row 120 gives a split row of 80.
            int middleY =(firstRow + lastRow)/2;
            int firstColumn =-1;
            int lastColumn =-1;
            for (int j = 0; j < width; j+=4) {
                int color =mMapBitmap.getPixel(j,middleY);
                if (selectedColorList.contains(color)) {
                    if(firstColumn ==-1){
                        firstColumn=j;
                    }
                    lastColumn =j;
                }
            }
            // If the middle row sampled no selected pixel, both columns stay -1. This loop and the
            // next then do not run, and the check below skips storing a line. Column 0 is never
            // examined here.
            for (int j = firstColumn; j > 0; j--) {
                int color =mMapBitmap.getPixel(j,middleY);
                if (selectedColorList.contains(color)) {
                    firstColumn=j;
                }else{
                    break;
                }
            }
            for (int j = lastColumn; j >= 0 && j <width; j++) {
                int color =mMapBitmap.getPixel(j,middleY);
                if (selectedColorList.contains(color)) {
                    lastColumn=j;
                }else{
                    break;
                }
            }
            if(firstColumn!=-1&& lastColumn!=-1){
                PointF startPointF=new PointF(firstColumn,middleY);
                PointF endPointF=new PointF(lastColumn,middleY);
                splitList.add(startPointF);
                splitList.add(endPointF);
                splitListMatrix =new Matrix(matrix);

                PointF startPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(0));
                PointF endPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(splitList.size()-1));
                Point start =new Point((int)startPoint.x,(int)startPoint .y);
                Point end =new Point((int)endPoint.x,(int)endPoint.y);
                criticalMapPointList.add(start);
                criticalMapPointList.add(end);
                whitePoint1 =new PointF(firstColumn,middleY);
                whitePoint2 =new PointF(lastColumn,middleY);
                whitePointMatrix=new Matrix(matrix);

                lineStartX =whitePoint1.x;
                lineStartY =whitePoint1.y;
                lineEndX =whitePoint2.x;
                lineEndY =whitePoint2.y;

            }
        }
    }

    /**
     * 连接同一个区域
     */
    private void pointsInSameArea() {
        float diffX = Math.abs(lineEndX - lineStartX);
        float diffY = Math.abs(lineEndY - lineStartY);
        if (diffX < diffY) {
            int start;
            int end;
            if (lineStartY >= lineEndY) {
                start = (int) lineEndY;
                end = (int) lineStartY;
            } else {
                start = (int) lineStartY;
                end = (int) lineEndY;
            }
            for (int i = start; i >= 0; i -= 4) {
                PointF splitPoint = getPointOnLineByY(i);
                int color = getBitmapColorWithPoint(splitPoint);
                if (!selectedColorList.contains(color)) {
                    splitList.add(splitPoint);
                    break;
                }
            }
            // Sampling past the edge reads a clamped edge pixel, so a room touching the border may
            // give no exit point on that side.
            for (int i = end; i <= mMapBitmap.getHeight(); i += 4) {
                PointF splitPoint = getPointOnLineByY(i);
                int color = getBitmapColorWithPoint(splitPoint);
                if (!selectedColorList.contains(color)) {
                    splitList.add(splitPoint);
                    break;
                }
            }
        } else {
            int start;
            int end;
            if (lineStartX >= lineEndX) {
                start = (int) lineEndX;
                end = (int) lineStartX;
            } else {
                start = (int) lineStartX;
                end = (int) lineEndX;
            }
            for (int i = start; i >= 0; i -= 4) {
                PointF splitPoint = getPointOnLineByX(i);
                int color = getBitmapColorWithPoint(splitPoint);
                if (!selectedColorList.contains(color)) {
                    splitList.add(splitPoint);
                    break;
                }
            }
            for (int i = end; i <= mMapBitmap.getWidth(); i += 4) {
                PointF splitPoint = getPointOnLineByX(i);
                int color = getBitmapColorWithPoint(splitPoint);
                if (!selectedColorList.contains(color)) {
                    splitList.add(splitPoint);
                    break;
                }
            }
        }
        // A line needs two ends. Otherwise the line is dropped and the view location zeroed. When
        // it succeeds, the current matrix is copied and both ends are converted to map cells for
        // getMapPointsData.
        if (splitList.size() < 2) {
            splitList.clear();
            splitListMatrix=null;
            iMapSplitView.updateLocation(0,0,0,0);
        } else {
            splitListMatrix =new Matrix(matrix);
            PointF startPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(0));
            PointF endPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(splitList.size()-1));
            Point start =new Point((int)startPoint.x,(int)startPoint .y);
            Point end =new Point((int)endPoint.x,(int)endPoint.y);
            criticalMapPointList.add(start);
            criticalMapPointList.add(end);
        }
        iMapSplitView.refresh();
    }

    /**
     * 一个在选区一个不在选区
     */
    private void onePointInArea() {
        float diffX = Math.abs(lineEndX - lineStartX);
        float diffY = Math.abs(lineEndY - lineStartY);
        int startColor = mMapBitmap.getPixel((int) lineStartX, (int) lineStartY);
        int endColor = mMapBitmap.getPixel((int) lineEndX, (int) lineEndY);
        if (diffX < diffY) {
            if (selectedColorList.contains(startColor)) {
                for (int i = (int) lineStartY; i > 0; i -= 4) {
                    PointF splitPoint = getPointOnLineByY(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
                for (int i = (int) lineStartY; i < mMapBitmap.getHeight(); i += 4) {
                    PointF splitPoint = getPointOnLineByY(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
            }
            if (selectedColorList.contains(endColor)) {
                for (int i = (int) lineEndY; i > 0; i -= 4) {
                    PointF splitPoint = getPointOnLineByY(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
                for (int i = (int) lineEndY; i < mMapBitmap.getHeight(); i += 4) {
                    PointF splitPoint = getPointOnLineByY(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
            }
        } else {
            if (selectedColorList.contains(startColor)) {
                for (int i = (int) lineStartX; i > 0; i -= 4) {
                    PointF splitPoint = getPointOnLineByX(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
                for (int i = (int) lineStartX; i < mMapBitmap.getWidth(); i += 4) {
                    PointF splitPoint = getPointOnLineByX(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
            }
            if (selectedColorList.contains(endColor)) {
                for (int i = (int) lineEndX; i > 0; i -= 4) {
                    PointF splitPoint = getPointOnLineByX(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
                for (int i = (int) lineEndX; i < mMapBitmap.getWidth(); i += 4) {
                    PointF splitPoint = getPointOnLineByX(i);
                    int color = getBitmapColorWithPoint(splitPoint);
                    if (!selectedColorList.contains(color)) {
                        splitList.add(splitPoint);
                        break;
                    }
                }
            }
        }
        if (splitList.size() < 2) {
            splitList.clear();
            splitListMatrix=null;
            iMapSplitView.updateLocation(0,0,0,0);
        } else {
            splitListMatrix =new Matrix(matrix);
            PointF startPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(0));
            PointF endPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(splitList.size()-1));
            Point start =new Point((int)startPoint.x,(int)startPoint .y);
            Point end =new Point((int)endPoint.x,(int)endPoint.y);
            criticalMapPointList.add(start);
            criticalMapPointList.add(end);
        }
        iMapSplitView.refresh();
    }

    /**
     * Clamps truncated coordinates into 1..size-1 before reading. For example, with width 200, x
     * of -3 or 0 becomes 1 and x of 205 becomes 199.
     */
    private int getBitmapColorWithPoint(PointF pointF) {
        int x = (int) pointF.x;
        int y = (int) pointF.y;
        x = x <= 0 ? 1 : x;
        x = x >= mMapBitmap.getWidth() ? mMapBitmap.getWidth() - 1 : x;
        y = y <= 0 ? 1 : y;
        y = y >= mMapBitmap.getHeight() ? mMapBitmap.getHeight() - 1 : y;
        return mMapBitmap.getPixel(x, y);
    }

    /**
     * 两点都不在选区里
     */
    private void pointsNotInSameArea() {
        List<PointF> calculateList = new ArrayList<>();
        float diffX = Math.abs(lineEndX - lineStartX);
        float diffY = Math.abs(lineEndY - lineStartY);
        if (diffX < diffY) {
            int start;
            int end;
            if (lineStartY >= lineEndY) {
                start = (int) lineEndY;
                end = (int) lineStartY;
            } else {
                start = (int) lineStartY;
                end = (int) lineEndY;
            }
            for (int i = start; i <= end; i += 4) {
                PointF splitPoint = getPointOnLineByY(i);
                calculateList.add(splitPoint);
            }
        } else {
            int start;
            int end;
            if (lineStartX >= lineEndX) {
                start = (int) lineEndX;
                end = (int) lineStartX;
            } else {
                start = (int) lineStartX;
                end = (int) lineEndX;
            }
            for (int i = start; i <= end; i += 4) {
                PointF splitPoint = getPointOnLineByX(i);
                calculateList.add(splitPoint);
            }
        }
        L.d(TAG, "list size:" + calculateList.size() + "  ");
        parseColor(calculateList);
    }

    /**
     * Linear interpolation along the stored line. For example, with a line from (0,0) to (8,4), x
     * 6 gives y 3. Callers use it only when the x span is at least the y span.
     */
    private PointF getPointOnLineByX(float x) {
        PointF splitPoint = new PointF();
        splitPoint.x = x;
        splitPoint.y = (splitPoint.x - lineStartX) * (lineEndY - lineStartY) / (lineEndX - lineStartX) + lineStartY;
        return splitPoint;
    }

    private PointF getPointOnLineByY(float y) {
        PointF splitPoint = new PointF();
        splitPoint.y = y;
        splitPoint.x = (splitPoint.y - lineStartY) * (lineEndX - lineStartX) / (lineEndY - lineStartY) + lineStartX;
        return splitPoint;
    }

    /**
     * Pairs each in-bitmap sample with its pixel color, and samples outside the bitmap are
     * dropped.
     */
    private void parseColor(List<PointF> list) {
        if (mMapBitmap == null) {
            L.d(TAG, "bitmap is null");
            return;
        }
        // LinkedHashMap keeps sampling order, so the first and last points kept later are the
        // extreme ends of the crossing.
        HashMap<PointF, Integer> colorPointMap = new LinkedHashMap<>();
        for (PointF pointF : list) {
            if (isOutofBitmap(mMapBitmap, (int) pointF.x, (int) pointF.y)) {    //点超出范围
                continue;
            }
            int color = mMapBitmap.getPixel((int) pointF.x, (int) pointF.y);
            colorPointMap.put(pointF, color);
        }
        L.d(TAG, "before   hashMap size:" + colorPointMap.size());
        findCriticalColor(colorPointMap);
    }

    /**
     * Tests bounds by trying getPixel, which throws for coordinates outside the bitmap. Any
     * exception counts as outside.
     */
    private boolean isOutofBitmap(Bitmap bitmap, int x, int y) {
        try {
            bitmap.getPixel(x, y);
        }catch (Exception e){
            return true;
        }
        return false;
    }

    /**
     * 跳过 color = 0 的点，收集落在选中区域内的点
     */
    private void findCriticalColor(HashMap<PointF, Integer> hashMap) {
        // findNum counts accepted points, and at least two are needed. The first and last become
        // the map ends, while the points between stay in splitList.
        int findNum = 0;
        Set<Map.Entry<PointF, Integer>> entrySet = hashMap.entrySet();
        Iterator<Map.Entry<PointF, Integer>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<PointF, Integer> entry = iterator.next();
            if (entry.getValue() == 0) {
                continue;
            }
            if (selectedColorList.contains(entry.getValue())) {
                findNum++;
                splitList.add(entry.getKey());
            }
        }
        L.d(TAG, "after criticalList size:" + findNum + " " + splitList.toString());
        if (findNum < 2) {
            splitList.clear();
            splitListMatrix=null;
            iMapSplitView.updateLocation(0,0,0,0);
        } else {
            splitListMatrix =new Matrix(matrix);
            PointF startPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(0));
            PointF endPoint=SweeperMapStateManager.getInstance().getXYInMap(mapId,splitList.get(splitList.size()-1));
            Point start =new Point((int)startPoint.x,(int)startPoint .y);
            Point end =new Point((int)endPoint.x,(int)endPoint.y);
            criticalMapPointList.add(start);
            criticalMapPointList.add(end);
        }
        iMapSplitView.refresh();
    }

    /**
     * Split sampling reads this bitmap, and its pixel values must equal the grid room colors for
     * selection tests to match.
     */
    public void setBitMap(Bitmap bitmap) {
        mMapBitmap = bitmap;
    }

    /**
     * Held by reference, and copies are taken each time a split line forms.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
}
