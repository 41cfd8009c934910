package com.lenovo.device.dolphin.util;

import android.graphics.Point;

import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.DocType;

import java.util.Locale;

/**
 * Formats request parameters for the cloud API.
 */
public class RequestFormatter {

    /**
     * "x1,y1,x2,y2,..." in point order; a null border or no points give "".
     */
    public static String formatBorder(Border border) {
        StringBuilder builder = new StringBuilder();
        if (border != null && border.points != null) {
            for (Point point : border.points) {
                if (point == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(point.x).append(',').append(point.y);
            }
        }
        return builder.toString();
    }

    /**
     * The type's name in lower case, e.g. "id_card"; null gives null, which leaves the type out.
     */
    public static String formatDocType(DocType docType) {
        return docType == null ? null : docType.name().toLowerCase(Locale.ROOT);
    }
}
