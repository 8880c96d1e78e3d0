/*
 * String keys naming how map icons may be used: editing only, tapping only, or both.
 */
package com.tuya.reactnativesweeper.constants;

public interface SweeperMapIconAbility {

    String EDIT = "edit";//只支持新增减一般性的编辑
    String ACTIVE = "active"; //只支持点击交互
    String EDIT_AND_ATIVE = "editAndActive"; //即支持编辑 又支持点击交互
}
