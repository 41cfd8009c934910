/*
 * Carries one camera frame and its capture statistics between stages as a single object. The frame
 * can hold pixel data as a whole YUV buffer, a byte array, separate Y/U/V planes or texture ids,
 * plus destination buffers and an output size. It also holds readings such as lux, exposure, ISO,
 * HDR values, zoom, EV and face data. Instances are made only through the nested Builder, whose
 * build call hands every collected value to the private constructor in one fixed order. Most
 * fields are final once built, but buffers, arrays and maps are held by reference, so the producer
 * and every reader share them.
 */
package com.syteza.camera.lcaf;

import android.media.Image;

import com.syteza.camera.developer.debug.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;

public final class FrameMetadata {
    private static final Log.Tag TAG = new Log.Tag("FrameMetadata");
    /**
     * Whole-frame YUV data kept alongside the per-plane buffers below; nothing here ties the two
     * forms together, so a frame may carry either, both or neither.
     */
    private final ByteBuffer mYuvDataBuffer;
    private final ByteBuffer yData;
    private final ByteBuffer uData;
    private final ByteBuffer vData;
    /**
     * Output is split into a Y buffer and a UV buffer rather than three planes like the input; its
     * size comes from outWidth and outHeight, which are stored independently of width and height.
     */
    private final ByteBuffer outBufferY;
    private final ByteBuffer outBufferUV;
    private final int width;
    private final int height;
    private final int stride;
    private final Common.FrameColor color;
    private final int mTextureId;//origin texture id
    private final int mRotation;
    private final byte[] mYuvData;
    private final Common.FrameType mFrameType;
    private final Image mImage;
    private final int mEffectId;
    /**
     * Kept apart from mTextureId; like every int here whose setter was never called, it is 0 on
     * the built frame.
     */
    private final int mOutputTextureId;
    private final long mTimeStamp;
    private final Common.FEATURE mFeature;
    private final int mLuxIndex;
    private final int mCheckerOrientation;
    private final int mHdrValue;
    private final float mAdrcGain;
    private final int mHdrModeSupport;
    private final boolean isLeft;
    private final long exposeTime;

    private final int iso;
    private final int []faceRect;
    private final int faceNum;
    private final float zoom;
    private final int ev;
    /**
     * Package-private and not final, unlike most fields, so code in this package can replace
     * either map after the frame is built.
     */
    HashMap<String, Integer> mBstAiScene;
    HashMap<String, Object> mArcHdrcheckerScene;

    /**
     * The only field without a builder setter; it starts false and changes only through success(),
     * so a result can be recorded after construction.
     */
    private boolean mSuccess;
    private final int blurLevel;
    private final int beautyLevel;
    private final int cameraId;
    private final boolean isTexPreview;
    private final int outWidth;
    private final int outHeight;


    /**
     * Takes every value positionally, so the order must match the call in Builder.build exactly;
     * neighbouring parameters of the same type, such as w, h, s or hdr and hdrModeSupport, would
     * swap silently if reordered. References are stored as given, with no null checks or copies.
     */
    private FrameMetadata(ByteBuffer yuvbuffer, ByteBuffer ydata, ByteBuffer udata, ByteBuffer vdata, ByteBuffer outbufferY,
                          ByteBuffer outbufferUV, int w, int h, int s, Common.FrameColor c, int txtid,
                          int rot, byte[] data, Common.FrameType type, Image image, int effectId, int otxtid, long time, Common.FEATURE feature, int luxIndex,
                          int orientation, int hdr, float adrcGain, int hdrModeSupport, boolean isLeft, long exposeTime, int iso, int[] faceRect, int faceNum, float zoom,
                          int ev, HashMap<String, Integer> bstAiScene, HashMap<String, Object> archdrCheckerScene,
                          int blurLevel, int beautyLevel, int cameraId, boolean isTexPreview, int outWidth, int outHeight) {
        mYuvDataBuffer = yuvbuffer;
        this.yData = ydata;
        this.uData = udata;
        this.vData = vdata;
        this.outBufferY = outbufferY;
        this.outBufferUV = outbufferUV;
        width = w;
        height = h;
        stride = s;
        color = c;
        mTextureId = txtid;
        mRotation = rot;
        mYuvData = data;
        mFrameType = type;
        mImage = image;
        mEffectId = effectId;
        mOutputTextureId = otxtid;
        mTimeStamp = time;
        mFeature = feature;
        mLuxIndex = luxIndex;

        mCheckerOrientation = orientation;
        mHdrValue = hdr;
        mAdrcGain = adrcGain;
        mHdrModeSupport = hdrModeSupport;
        this.isLeft = isLeft;
        this.exposeTime = exposeTime;
        this.iso =  iso;

        this.faceRect = faceRect;
        this.faceNum = faceNum;
        this.zoom = zoom;
        this.ev = ev;
        mBstAiScene = bstAiScene;
        mArcHdrcheckerScene = archdrCheckerScene;
        this.beautyLevel = beautyLevel;
        this.cameraId = cameraId;
        this.isTexPreview = isTexPreview;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.blurLevel = blurLevel;
    }

    /**
     * Returns the same buffer object, so its position and limit are shared with other readers, and
     * relative gets by one caller move the position for all of them.
     */
    public ByteBuffer getYUVDataBuffer() { return mYuvDataBuffer; }

    public ByteBuffer getyData() {
        return yData;
    }

    public ByteBuffer getuData() {
        return uData;
    }

    public ByteBuffer getvData() {
        return vData;
    }

    public ByteBuffer getOutBufferY() {
        return outBufferY;
    }

    public ByteBuffer getOutBufferUV() {
        return outBufferUV;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStride() {
        return stride;
    }

    public Common.FrameColor getColor() {
        return color;
    }

    public int getTextureId() {
        return mTextureId;
    }
    public int getRotation() {
        return mRotation;
    }

    /**
     * Returns the stored array itself, so writes through it change what every other holder of this
     * metadata sees.
     */
    public byte[] getYuvData() {
        return mYuvData;
    }
    public Common.FrameType getFrameType() {
        return mFrameType;
    }

    public Image getImage() {
        return mImage;
    }
    public int getEffectId() {
        return mEffectId;
    }

    public int getOutputTextureId() {
        return mOutputTextureId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public Common.FEATURE getFeature() {
        return mFeature;
    }

    public int getLuxIndex() { return mLuxIndex; }

    public int getCheckerOrientation() {
        return mCheckerOrientation;
    }
    public int getHdrValue() {
        return mHdrValue;
    }
    public float getAdrcGain(){
        return mAdrcGain;
    }
    public int getHdrModeSupport(){
        return mHdrModeSupport;
    }

    public long getExposeTime() {
        return exposeTime;
    }
    public int getIso(){
        return iso;
    }
    public boolean isLeft(){
        return isLeft;
    }
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Overwrites the flag; a later call replaces any earlier value.
     */
    public void success(boolean success) {
        mSuccess = success;
    }

    /**
     * Null when the builder never received a rectangle; faceNum is stored separately, and nothing
     * here checks it against the array length.
     */
    public int[] getFaceRect() {
        return faceRect;
    }

    public int getFaceNum() {
        return faceNum;
    }
    /**
     * Returns the value given to Builder.setBlurLevel, or 0 if that setter was never called.
     */
    public int getBlurLeve(){
        return blurLevel;
    }
    public float getZoom() {
        return zoom;
    }

    public int getEv() {
        return ev;
    }

    /**
     * Returns the live map rather than a copy, so entries put into it change this frame's scene
     * data.
     */
    public HashMap<String, Integer> getBstAiScene() {
        return mBstAiScene;
    }
    public HashMap<String, Object> getArcHdrCheckerScene() {
        return mArcHdrcheckerScene;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }
    public int getCameraId() {
        return cameraId;
    }
    public boolean getIsTexPreview() {
        return isTexPreview;
    }
    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    /**
     * Collects values one at a time, with each setter returning this so calls chain, for example
     * new Builder().width(1920).height(1080).stride(1920).build(). Setters can be called in any
     * order and repeated; the last call wins. Anything left unset reaches the frame as 0, 0f,
     * false or null. Calling build does not reset the fields, so a second build gives another
     * frame with the same values and the same shared buffers.
     */
    public static class Builder {
        private ByteBuffer mYuvdataBuffer;
        private ByteBuffer yData;
        private ByteBuffer uData;
        private ByteBuffer vData;
        private ByteBuffer outBufferY;
        private ByteBuffer outBufferUV;
        private int width;
        private int height;
        private int stride;
        private Common.FrameColor color;
        private int mTextureId;
        private int mRotation;
        private byte[] mYuvData;
        private Common.FrameType mFrameType;
        private Image mImage;
        private int mEffectId;
        private int mOutputTextureId;
        private long mTimeStamp;
        private Common.FEATURE mFeature;
        private int mLuxIndex;
        private int mCheckerOrientation;
        private int mHdrValue;
        private float mAdrcGain;
        private int mHdrModeSupport;
        private long exposeTime;
        private int iso;
        private boolean isLeft;

        private int []faceRect;
        private int faceNum;
        private float zoom;
        private int blurLevel;
        private int ev;
        private HashMap<String, Integer> mBstAiScene;
        private HashMap<String, Object> mArcHdrCheckerScene;
        private int beautyLevel;
        private int cameraId;
        private boolean isTexPreview;
        private int outWidth;
        private int outHeight;

        public Builder yuvdataBuffer(ByteBuffer yuvdataBuffer) {
            mYuvdataBuffer = yuvdataBuffer;
            return this;
        }

        public Builder ydata(ByteBuffer data) {
            yData = data;
            return this;
        }

        public Builder udata(ByteBuffer data) {
            uData = data;
            return this;
        }

        public Builder vdata(ByteBuffer data) {
            vData = data;
            return this;
        }

        public Builder outBufferY(ByteBuffer buffer) {
            outBufferY = buffer;
            return this;
        }

        public Builder outBufferUV(ByteBuffer buffer) {
            outBufferUV = buffer;
            return this;
        }

        public Builder width(int w) {
            width = w;
            return this;
        }

        public Builder height(int h) {
            height = h;
            return this;
        }

        public Builder stride(int s) {
            stride = s;
            return this;
        }

        public Builder color(Common.FrameColor c) {
            color = c;
            return this;
        }

        public Builder textureId(int textureid) {
            mTextureId = textureid;
            return this;
        }

        public Builder rotation(int rotation) {
            mRotation = rotation;
            return this;
        }
        public Builder yuvData(byte[] data) {
            mYuvData = data;
            return this;
        }
        public Builder frameType(Common.FrameType type) {
            mFrameType = type;
            return this;
        }
        public Builder image(Image image) {
            mImage = image;
            return this;
        }
        public Builder effectId(int effectId) {
            mEffectId = effectId;
            return this;
        }

        public Builder outputTextureId(int textureId) {
            mOutputTextureId = textureId;
            return this;
        }

        public Builder timeStamp(long time) {
            mTimeStamp = time;
            return this;
        }

        public Builder feature(Common.FEATURE feature) {
            mFeature = feature;
            return this;
        }

        public Builder luxIndex(int luxIndex) {
            mLuxIndex = luxIndex;
            return this;
        }

        public Builder checkerOrientation(int orientation) {
            mCheckerOrientation = orientation;
            return this;
        }
        public Builder hdrValue(int mHdrValue) {
            this.mHdrValue = mHdrValue;
            return this;
        }
        public Builder adrcGain(float mAdrcGain) {
            this.mAdrcGain = mAdrcGain;
            return this;
        }
        public Builder hdrModeSupport(int mHdrModeSupport) {
            this.mHdrModeSupport = mHdrModeSupport;
            return this;
        }
        public Builder exposeTime(long exposeTime) {
            this.exposeTime = exposeTime;
            return this;
        }
        public Builder iso(int iso){
            this.iso =iso;
            return this;
        }
        public Builder isLeft(boolean isLeft){
            this.isLeft =isLeft;
            return this;
        }

        /**
         * Stores the caller's array, so later edits to it show up in every frame built from this
         * builder.
         */
        public Builder setFaceRect(int []rect){
            this.faceRect = rect;
            return this;
        }
        public Builder setFaceNum(int num){
            this.faceNum = num;
            return this;
        }
        public Builder setZoom(float zoom){
            this.zoom = zoom;
            return this;
        }
        public Builder setBlurLevel(int blurLevel) {
            this.blurLevel = blurLevel;
            return this;
        }
        public Builder setEv(int ev) {
            this.ev = ev;
            return this;
        }
        /**
         * Capitalised, unlike the other setters; the map is kept by reference, as is the one
         * passed to ArcHdrCheckerScene.
         */
        public Builder BstAiScene(HashMap<String, Integer> bstAiScene) {
            this.mBstAiScene = bstAiScene;
            return this;
        }
        public Builder ArcHdrCheckerScene(HashMap<String, Object> checkerScene) {
            this.mArcHdrCheckerScene = checkerScene;
            return this;
        }
        public Builder setBeautyLevel(int beautyLevel) {
            this.beautyLevel = beautyLevel;
            return this;
        }

        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }
        public Builder setIsTexPreview(boolean isTexPreview) {
            this.isTexPreview = isTexPreview;
            return this;
        }

        public Builder outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }
        public Builder outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        /**
         * Argument order mirrors the constructor: isLeft comes before exposeTime and iso, and
         * blurLevel follows the two scene maps. A new field therefore has to go at the same
         * position in both lists. No value is validated, so a frame with zero width or null
         * buffers builds without error.
         */
        public FrameMetadata build() {
            return new FrameMetadata(mYuvdataBuffer, yData, uData, vData, outBufferY, outBufferUV,  width, height, stride, color, mTextureId, mRotation, mYuvData, mFrameType, mImage, mEffectId,mOutputTextureId, mTimeStamp, mFeature, mLuxIndex, mCheckerOrientation, mHdrValue, mAdrcGain, mHdrModeSupport, isLeft, exposeTime, iso, faceRect, faceNum, zoom, ev, mBstAiScene, mArcHdrCheckerScene, blurLevel, beautyLevel, cameraId, isTexPreview, outWidth, outHeight);
        }
    }
}
