/*
 * Null-safe emptiness check for any Collection: a null collection and a collection of size zero
 * both count as empty.
 */
package com.tuya.reactnativesweeper.utils;

import java.util.Collection;

public class CollectionUtils {

    /**
     * 判断集合是否为null或者没有长度
     *
     * @param collection 集合对象
     * @return 集合为null或则是没有长度，返回true;反之，返回false
     */
    public static boolean isEmpty(Collection collection){
        if(collection == null || collection.isEmpty()){
            return true;
        }
        return false;
    }
}
