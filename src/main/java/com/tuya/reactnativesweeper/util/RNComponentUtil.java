/*
 * Thin static wrappers over BridgeUtils: one turns a bean into a WritableMap, the other emits it
 * as a named event through the themed React context.
 */
package com.tuya.reactnativesweeper.util;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.tuya.reactnativesweeper.utils.BridgeUtils;

/**
 * Hands map data to JS.
 */
public class RNComponentUtil {

    /**
     * Any bean fastjson can serialize, as a React Native map.
     */
    public static WritableMap parseToWritableMap(Object object) {
        // The conversion is done entirely by BridgeUtils; the tests show that a null object gives
        // an empty map and not null.
        return BridgeUtils.objectToMap(object);
    }

    /**
     * Emits a device event that JS listeners of this name receive.
     */
    public static void sendEvent(ThemedReactContext context, String eventName, WritableMap params) {
        // The event is emitted through the context it is given, so it reaches the JS runtime that
        // belongs to that context.
        BridgeUtils.emitEvent(context, eventName, params);
    }
}
