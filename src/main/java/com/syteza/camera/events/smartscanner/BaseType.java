/*
 * Only declarations: the three package-private fields are not read here, and their annotations
 * give each event's name and value type within the group. The enums are the values that observers
 * of each bus receive; Status and Page each have a BORDER constant, but they are distinct types.
 */
package com.syteza.camera.events.smartscanner;

import com.syteza.camera.bus.annotation.Event;
import com.syteza.camera.bus.annotation.EventGroup;

/**
 * The document scanner's events: the step the scanner is in (status), the page the scanner
 * overlay shows (page) and live border tracking (trackStatus). autoGen.ScannerEventBus gives one
 * bus per event.
 */
@EventGroup("Scanner")
public class BaseType {

    /**
     * This value string is the key ScannerEventBus passes to LiveDataBus, so renaming one side
     * without the other splits the event onto two buses.
     */
    @Event(value = "status", description = "scanner step")
    Status status;

    @Event(value = "page", description = "page the scanner overlay shows")
    Page page;

    @Event(value = "trackStatus", description = "live border tracking")
    TrackStatus trackStatus;

    public enum Status {
        PREVIEW_IDLE,
        PREVIEW_ID_IDLE,
        PREVIEW_PDF_IDLE,
        SWITCH_MODE,
        CAPTURE,
        SAVED_SRC,
        BORDER,
        ENHANCE,
        ENHANCE_ALL,
        BORDER_ENHANCE,
        SCAN_IDLE,
        ID_CARD_ENHANCE_1,
        ID_CARD_ENHANCE_2,
        ID_CARD_COMBINE,
        ID_CARD_PREVIEW_IMAGE_SHOW,
        SAVING,
        SAVED,
        SAVING_PDF_IDLE,
        SAVED_PDF_ENHANCE,
        SAVED_PDF_ENHANCE_ONLY,
        PDF_IDLE,
        PDF_IMAGES_SHOWING,
        PDF_PREVIEW_IMAGE_SHOW,
        PDF_SINGLE_PREVIEW,
        PDF_SELECT_ALL,
        PDF_DESELECT_ALL,
        CANCEL_SELECT_STATUS,
        UPDATE_DELETE_STATE,
        PDF_RESULT_HINT,
        UI_THEME_CHANGE_PDF,
        UI_THEME_CHANGE_PDF_PREVIEW
    }

    public enum Page {
        NONE,
        BORDER,
        RESULT,
        ID_CARD_1,
        PREVIEW_PDF,
        PDF_MULTIPAGE,
        PDF_SINGLE_RECAPTURE
    }

    public enum TrackStatus {
        TRACKING,
        TRACKING_PAUSE,
        TRACKING_RESUME,
        GOT_RESULT
    }
}
