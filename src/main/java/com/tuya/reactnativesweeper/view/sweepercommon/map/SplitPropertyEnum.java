/*
 * Defines the three string tags that mark a room property as an icon URI, text or a number. The
 * StringDef annotation restricts annotated strings to these values when lint runs.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.map;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SplitPropertyEnum {
    public static final String URI = "uri";
    public static final String TEXT = "text";
    public static final String NUMBER = "number";

    @StringDef({URI, TEXT, NUMBER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SplitPropertyType {
    }
}
