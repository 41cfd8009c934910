package com.lenovo.device.dolphin.sdk.model;

/**
 * The kind of document, which selects how borders are found and how the page is enhanced.
 */
public enum DocType {
    DOCUMENT,
    WHITE_BOARD,
    ORDINARY_TEXT,
    ID_CARD,
    BUSINESS_CARD,
    PPT,
    TEST_PAPER,
    TEST_QUESTIONS,
    OCR_AUTO_ENHANCE
}
