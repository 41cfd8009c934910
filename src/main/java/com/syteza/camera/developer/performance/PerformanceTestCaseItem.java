/*
 * Serializable pair of a title resource id and a checked flag, both set by the constructor.
 */
package com.syteza.camera.developer.performance;

import java.io.Serializable;

public class PerformanceTestCaseItem implements Serializable {

    public PerformanceTestCaseItem(int id, boolean check){
        titleId = id;
        checked = check;
    }
    public int titleId;
    public boolean checked;
}
