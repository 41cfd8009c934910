/*
 * Translates each DocType constant into the fixed integer code the native algorithms take, one
 * code per constant from 0 to 8 in declaration order. A null type, or any constant without a case,
 * raises UNSUPPORTED_DOCTYPE instead of returning a code.
 */
package com.lenovo.device.dolphin.engine.util;

import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.model.DocType;

/**
 * Maps a DocType to the integer the native algorithms take.
 */
public class DocTypeMapper {

    public static int toNativeType(DocType docType) throws DolphinException {
        // Checked first, because a switch on a null enum throws NullPointerException.
        if (docType == null) {
            throw new DolphinException(DolphinException.ErrorCode.UNSUPPORTED_DOCTYPE);
        }
        switch (docType) {
            case DOCUMENT:
                return 0;
            case WHITE_BOARD:
                return 1;
            case ORDINARY_TEXT:
                return 2;
            case ID_CARD:
                return 3;
            case BUSINESS_CARD:
                return 4;
            case PPT:
                return 5;
            case TEST_PAPER:
                return 6;
            case TEST_QUESTIONS:
                return 7;
            case OCR_AUTO_ENHANCE:
                return 8;
            default:
                throw new DolphinException(DolphinException.ErrorCode.UNSUPPORTED_DOCTYPE);
        }
    }
}
