package com.syteza.camera.data;

import com.syteza.camera.exif.ExifInterface;

/**
 * Reads values out of a parsed EXIF block.
 */
public class Exif {

    /**
     * The clockwise rotation in degrees that the EXIF orientation tag asks for: 0 when the exif is
     * null, the tag is missing, or it holds a mirrored or unknown value.
     */
    public static int getOrientation(ExifInterface exif) {
        if (exif == null) {
            return 0;
        }
        Integer value = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
        if (value == null) {
            return 0;
        }
        switch (value) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }
}
