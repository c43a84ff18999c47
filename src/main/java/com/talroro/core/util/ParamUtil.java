package com.talroro.core.util;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil {
    /**
     * Puts the pairs key1, value1, key2, value2, ... into map (a new one when it is null).
     */
    public static Map arrayToMap(Map map, Object... keyValues) {
        if (map == null) {
            map = new HashMap();
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static String getError(Exception e) {
        return e.getMessage();
    }
}
