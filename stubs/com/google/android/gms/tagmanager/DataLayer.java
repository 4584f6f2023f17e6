// Stand-in for Google Tag Manager's data layer (analytics): events are only logged.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.*;

public class DataLayer {
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // An unpaired last key is dropped here; Tag Manager's mapOf throws
        // IllegalArgumentException for an odd count instead.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public void pushEvent(String event, Map<String, Object> params) {
        Log.i("DataLayer", event + " " + params);
    }
}
