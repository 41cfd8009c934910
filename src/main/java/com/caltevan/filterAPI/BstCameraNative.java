/*
 * Static front end over two preview filter instances, a main one and a small one, plus a one-shot
 * capture filter for NV21 buffers. Each init creates its preview only while the slot is null, and
 * calls made after that return 0 without changing anything until the matching deinit clears the
 * slot. The texture filter calls return -1 when their preview has not been initialised. Every
 * filtering path passes pgLevel minus 100 to the filter, and both inits use the back main sensor
 * id.
 */
package com.caltevan.filterAPI;

import com.caltevan.BstFilterCapture;
import com.caltevan.BstFilterPreview;
import com.caltevan.BstFilterSensorID;

public class BstCameraNative {

    /**
     * Shared by both init methods and later read by the NV21 path, so whichever init ran last
     * decides the filter path and provide count used there.
     */
    private static String mPath = null;
    private static int nProvideNum = 1;

    public static int nativeInitTier(String filterPath,int provideNum){
        if(null == mMainPreview){
            mPath = filterPath;
            nProvideNum = provideNum;

            mMainPreview = new BstFilterPreview();
            return mMainPreview.init(filterPath, BstFilterSensorID.BST_FILTER_BACKMAIN_SENSOR,provideNum );
        }

        return 0;
    }

    public static int nativeInitSmallTier(String filterPath,int provideNum){
        if(null == mSubPreview){
            mPath = filterPath;
            nProvideNum = provideNum;

            mSubPreview = new BstFilterPreview();
            return mSubPreview.init(filterPath, BstFilterSensorID.BST_FILTER_BACKMAIN_SENSOR,provideNum);
        }

        return 0;
    }

    public static int nativeFilterImageSlut(int inTex,int outTex,int width,int height,int pgLevel, int strength){
        if(null != mMainPreview){
            // pgLevel is shifted down by 100 before the call, e.g. 150 becomes 50.
            return mMainPreview.gpuProcess(inTex, width, height, outTex, (pgLevel - 100), strength);
        }

        return -1;
    }

    private static BstFilterPreview mMainPreview = null;
    public static int nativeFilterImageSlutSmall(int inTex,int outTex,int width,int height,int pgLevel, int strength, boolean full){

        if(null != mSubPreview){
            return mSubPreview.gpuProcess(inTex, width, height, outTex,pgLevel-100, strength);
        }

        return -1;
    }

    /**
     * Builds, runs and releases a fresh capture filter on each call, using the stored path, so an
     * init method must have run first; the buffer is filtered in place with width as both strides,
     * and the method returns 0 whatever the filter does.
     */
    public static int nativeFilterImageSlutNv21(byte[] input, int width, int height,int pgLevel, int strength){
        BstFilterCapture mCapture = new BstFilterCapture();
        mCapture.init(mPath,BstFilterSensorID.BST_FILTER_BACKMAIN_SENSOR, nProvideNum );
        mCapture.process(input,width,width,height,input,width,pgLevel-100,strength);
        mCapture.unInit();
        return 0;
    }

    public static int nativeDeinit(){
        if(null != mMainPreview){
            mMainPreview.unInit();
            mMainPreview = null;
        }
        return 0;
    }

    private static BstFilterPreview mSubPreview = null;
    public static int nativeDeinitSmall(){

        if(null != mSubPreview){
            mSubPreview.unInit();
            mSubPreview = null;
        }
        return 0;
    }

}
