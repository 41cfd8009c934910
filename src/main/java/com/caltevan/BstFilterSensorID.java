/*
 * Camera sensors; only the ordinal, 0 to 3, reaches native init.
 */
package com.caltevan;

public enum BstFilterSensorID {
    BST_FILTER_BACKMAIN_SENSOR,
    BST_FILTER_FRONTMAIN_SENSOR,
    BST_FILTER_BACKWIDE_SENSOR,
    BST_FILTER_BACKMICRO_SENSOR,

};
