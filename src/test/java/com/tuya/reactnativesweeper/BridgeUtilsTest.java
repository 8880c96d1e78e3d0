/*
 * Checks how BridgeUtils turns JSON text into React Native maps and arrays, with each value typed
 * by its JSON kind, and what it returns for empty or null input, all under Robolectric.
 */
package com.tuya.reactnativesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.tuya.reactnativesweeper.utils.BridgeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeUtilsTest {
    @Test
    public void jsonBecomesMapsByValueType() {
        // One document covering every value kind, both at the top level and inside a nested array,
        // plus a number too large for an int.
        ReadableMap map = BridgeUtils.jsonStringToMap(
                "{\"i\":7,\"d\":1.5,\"s\":\"x\",\"b\":true,\"o\":{\"a\":[1,2.5,\"y\",false,null,{\"k\":1}]},\"l\":12345678901}");
        assertEquals(7, map.getInt("i"));
        assertEquals(1.5, map.getDouble("d"), 0);
        assertEquals("x", map.getString("s"));
        assertTrue(map.getBoolean("b"));
        ReadableArray array = map.getMap("o").getArray("a");
        assertEquals(1, array.getInt(0));
        assertEquals(2.5, array.getDouble(1), 0);
        assertEquals("y", array.getString(2));
        assertFalse(array.getBoolean(3));
        // A JSON null inside an array stays a Null entry, so the array keeps its length and its
        // indexes.
        assertEquals(ReadableType.Null, array.getType(4));
        assertEquals(1, array.getMap(5).getInt("k"));
        // a number that fastjson reads as Long reaches JS as a number
        assertEquals(12345678901d, map.getDouble("l"), 0);
    }

    @Test
    public void emptyInputGivesEmptyMap() {
        // Empty JSON text and a null object both give an empty map and not null, and a null
        // context gives an empty device id.
        assertFalse(BridgeUtils.jsonStringToMap("").keySetIterator().hasNextKey());
        assertFalse(BridgeUtils.objectToMap(null).keySetIterator().hasNextKey());
        assertEquals("", BridgeUtils.getDevId(null));
    }
}
