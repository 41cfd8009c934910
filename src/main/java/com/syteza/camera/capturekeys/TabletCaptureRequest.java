/*
 * Defines vendor request keys and the integer codes written to them. A CaptureRequest.Builder uses
 * them to tag each request with a mode, an action and a flash setting. Each key takes an Integer
 * set through CaptureRequest.Builder.set.
 */
package com.syteza.camera.capturekeys;

import android.hardware.camera2.CaptureRequest;

public class TabletCaptureRequest {

     public static final CaptureRequest.Key<Integer> ODM_TBLENOVO_MODE =
            new CaptureRequest.Key<Integer>("odm.tblenovo.mode", Integer.class);
   
     public static final CaptureRequest.Key<Integer> ODM_TBLENOVO_ACTION =
            new CaptureRequest.Key<Integer>("odm.tblenovo.action", Integer.class);

	public static final CaptureRequest.Key<Integer> P12PRO_ODM_TALENOVO_FLASHTB =
            new CaptureRequest.Key<Integer>("odm.tblenovo.FlashTb", Integer.class);

    /**
     * Action codes for the ACTION key run from 1 to 5.
     */
    public static final int ODM_TBLENOVO_ACTION_PREVIEW = 1;

    public static final int ODM_TBLENOVO_ACTION_STILLCAPTURE = 2;

    public static final int ODM_TBLENOVO_ACTION_ZSLCAPTURE = 3;
    

    public static final int ODM_TBLENOVO_ACTION_RECORD = 4;

    public static final int ODM_TBLENOVO_ACTION_VIDEOSNAPSHOT = 5;

    /**
     * Mode codes for the MODE key run from 1 to 7.
     */
    public static final int ODM_TBLENOVO_MODE_PHOTO = 1;

    public static final int ODM_TBLENOVO_MODE_VIDEO = 2;

    public static final int ODM_TBLENOVO_MODE_PORTRAIT = 3;

    public static final int ODM_TBLENOVO_MODE_TRAPEZOIDCORRECTION =4;

    public static final int ODM_TBLENOVO_MODE_VIDEO1080P=5;

    public static final int ODM_TBLENOVO_MODE_VIDEO720P=6;

    public static final int ODM_TBLENOVO_MODE_VIDEO4k=7;

    /**
     * Values for the FlashTb key: 0 disables it and 1 enables it.
     */
    public static final int TAKE_PICTURE_FLASHTB_DISABLED = 0;
    public static final int TAKE_PICTURE_FLASHTB_ENABLE = 1;
    
    }
