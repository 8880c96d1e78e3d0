/*
 * Static helpers that configure an existing StickerView from MapAreaData: they set action icons,
 * copy the points into its sticker, and apply box colors and text content, falling back to
 * defaults for missing values. buildAreaView, the only public method, uses the edit variant with
 * remove and resize icons; the two other private variants also add a center icon. buildBox and
 * buildContent are shared by all three.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.text.TextUtils;

import com.tuya.react_sweeper_common.R;
import com.tuya.reactnativesweeper.bean.MapAreaBoxBean;
import com.tuya.reactnativesweeper.bean.MapAreaContentBean;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.util.BitmapUtil;

public class StickerUtils {
    /**
     * Fill used for non-forbidden areas when the box gives no background color.
     */
    private static final String DEFAULT_SWEEP_COLOR =  "#3DFFFFFF";
    /**
     * Fill used for the forbidden zone when the box gives no background color.
     */
    private static final String DEFAULT_VIRTUAL_COLOR = "#80F53D23";

    public static void buildAreaView(MapAreaData data, StickerView stickerView) {
            // Always takes the edit layout, whatever the area's state.
            buildEditView(data, stickerView);
    }

    /**
     * Replaces the right-top and right-bottom icons, then sets the points as given, with no
     * corner-count check here.
     */
    private static void buildEditView(MapAreaData data, StickerView stickerView) {
        //rightTop
        ActionIcon rightTopIcon = new ActionIcon(stickerView.getContext());
        rightTopIcon.setSrcIcon(R.drawable.panel_sticker_remove);
        stickerView.setRightTopIcon(rightTopIcon);
        //rightBottom
        ActionIcon rightBottomIcon = new ActionIcon(stickerView.getContext());
        rightBottomIcon.setSrcIcon(R.drawable.panel_sticker_resize);
        stickerView.setRightBottomIcon(rightBottomIcon);
        //point
        stickerView.getSticker().setPointList(data.getPoints());
        //box
        buildBox(data.getType(), data.getBox(), stickerView.getSticker());
        //content
        buildContent(data.getContent(), stickerView.getSticker());
    }

    /**
     * Sets a center icon, and the second icon, built from a background bitmap, is stored in the
     * right-top slot.
     */
    private static void buildActiveView(MapAreaData data, StickerView stickerView) {
        //center
        ActionIcon centerIcon = new ActionIcon(stickerView.getContext());
        centerIcon.setSrcIcon(R.drawable.panel_sticker_acitve);
        stickerView.setCenterIcon(centerIcon);
        ActionIcon leftTopIcon = new ActionIcon(stickerView.getContext());
        leftTopIcon.setSrcIcon(BitmapUtil.getBitmap(stickerView.getContext().getResources(),R.drawable.panel_action_icon_bg));
        stickerView.setRightTopIcon(leftTopIcon);
        //point
        stickerView.getSticker().setPointList(data.getPoints());
        //box
        buildBox(data.getType(), data.getBox(), stickerView.getSticker());
        //content
        buildContent(data.getContent(), stickerView.getSticker());
    }

    /**
     * Combines the edit icons with the center icon before applying points, box and content.
     */
    private static void buildEditAndActiveIcon(MapAreaData data, StickerView stickerView) {
        //RIGHT_TOP
        ActionIcon rightTopIcon = new ActionIcon(stickerView.getContext());
        rightTopIcon.setSrcIcon(R.drawable.panel_sticker_remove);
        stickerView.setRightTopIcon(rightTopIcon);
        //RIGHT_BOTTOM
        ActionIcon rightBottomIcon = new ActionIcon(stickerView.getContext());
        rightBottomIcon.setSrcIcon(R.drawable.panel_sticker_resize);
        stickerView.setRightBottomIcon(rightBottomIcon);
        //center
        ActionIcon centerIcon = new ActionIcon(stickerView.getContext());
        centerIcon.setSrcIcon(R.drawable.panel_sticker_acitve);
        stickerView.setCenterIcon(centerIcon);
        //point
        stickerView.getSticker().setPointList(data.getPoints());
        //box
        buildBox(data.getType(), data.getBox(), stickerView.getSticker());
        //content
        buildContent(data.getContent(), stickerView.getSticker());
    }


    /**
     * The forbidden zone defaults to DEFAULT_VIRTUAL_COLOR (ARGB with alpha 0x80, about 50%). Other types
     * default to DEFAULT_SWEEP_COLOR (white with alpha 0x3D, about 24%). Non-empty colors in the
     * box override the fill and the white border, and a null box keeps the defaults.
     */
    private static void buildBox(int type, MapAreaBoxBean box, Sticker sticker) {
        String boxColor = "";
        String borderColor = "#FFFFFF";

        if(type == SweeperMapType.FORBIDDEN_ZONE){
            boxColor = DEFAULT_VIRTUAL_COLOR;
        }else{
            boxColor = DEFAULT_SWEEP_COLOR;
        }

        if (null != box && !TextUtils.isEmpty(box.getBorderColor())) {
            borderColor = box.getBorderColor();
        }
        if (null != box && !TextUtils.isEmpty(box.getBgColor())) {
            boxColor = box.getBgColor();
        }

        sticker.setBoxColor(boxColor, borderColor);
    }

    private static void buildContent(MapAreaContentBean contentBean, Sticker sticker) {
        // Defaults are empty text, black text and size 12; each is overridden on its own, and a
        // size counts only when above zero, so a negative size here keeps 12.
        String content = "";
        //text color
        String textColor = "#000000";
        //text size
        int textSize = 12;

        if (null != contentBean && !TextUtils.isEmpty(contentBean.getTextColor())) {
            textColor = contentBean.getTextColor();
        }
        if (null != contentBean && !TextUtils.isEmpty(contentBean.getText())) {
            content = contentBean.getText();
        }
        if (null != contentBean && contentBean.getTextSize() > 0) {
            textSize = contentBean.getTextSize();
        }

        sticker.setContent(content, textColor, textSize);
    }
}
