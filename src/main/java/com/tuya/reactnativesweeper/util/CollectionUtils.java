/*
 * Treats a null collection and an empty one alike, so callers can test both with one call.
 */
package com.tuya.reactnativesweeper.util;

import java.util.Collection;

public class CollectionUtils {


    public static boolean isEmpty(Collection collection) {

        if (null == collection) {

            return true;

        } else if (collection.isEmpty()) {

            return true;

        }

        return false;

    }

}
