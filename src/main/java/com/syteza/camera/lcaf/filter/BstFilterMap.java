/*
 * Translates app effect ids 0 to 8 into the filter library's ids: 0 stays 0, and 1 to 8 map to 100
 * to 107.
 */
package com.syteza.camera.lcaf.filter;

import java.util.HashMap;
import java.util.Map;

public class BstFilterMap {

    private static Map<Integer, Integer> mBstFilterMap =
            new HashMap<Integer, Integer>() {
                {

                    put(0, 0);
                    put(1, 100);
                    put(2, 101);
                    put(3, 102);
                    put(4, 103);
                    put(5, 104);
                    put(6, 105);
                    put(7, 106);
                    put(8, 107);

                }
            };

    /**
     * An id outside 0 to 8 gets null from the map, and unboxing that null throws
     * NullPointerException.
     */
    public static int getRealBstId(int effectId) {
        return mBstFilterMap.get(effectId);
    }

}
