package com.syteza.camera.lcaf.beauty.fotonation.vfb;

import android.content.Context;
import android.util.Log;

import com.syteza.camera.lcaf.beauty.BeautyTuningUtils;
import com.syteza.camera.lcaf.beauty.fotonation.utils.FNImage;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Size;
import com.syteza.camera.lcaf.beauty.fotonation.utils.Utilities;

import java.nio.ByteBuffer;

/**
 * Wraps one VfbEngineHalCtx for still capture. The stride-taking stillProcess overloads create the
 * engine, process one frame and destroy the engine within a single call, so each capture picks up
 * the current tuning, region id and configuration.
 */
public class VfbHALHandler {
	
	private static final String TAG = "VfbHALHandler";

	private VfbEngineHalCtx mVfbHalEngine = null;
	
	private boolean mEngineInited = false;
			
	protected int mCrtFrameID;

	private int mPreviewWidth = -1;
	private int mPreviewHeight = -1;
	
	// smoothing parameters
	private int mSmoothingStrength 		= 255;
	/**
	 * Smoothing and toning start at 255 and the other strengths at 0, so a config built before any
	 * level is set still smooths and tones.
	 */
	private int mToningStrength			= 255;
	private int mSlimmingStrength		= 0;
	private int mEyeEnlargementStrength = 0;
	private int mEyeCirclesStrength		= 0;
	private int mSmartLightStrength		= 0;
	private int mSmartColorStrength		= 0;
	private int mToningType     		= 0;
	
	// segmentation region Id
	private int regionId = 0;
	
	// current VFB SDK configuration
	protected VfbConfig mVfbConfig = new VfbConfig();

	protected boolean mbStillMode = false;
	protected boolean mUseRollAngle = false;
	protected boolean mLowPowerMode = false;
	protected boolean mBeautifyWhenNoFaces = true;
	protected boolean mHighQualityVideoSmoothing = false;
	protected int mFrameOrientationAngle = -180;
	
	protected Context mCameraActivityContext = null;
	String tuningInterfaceXml = null;
	
	/**
	 * Set the video/picture mode
	 * @param stillMode : true - pictures; false - videos
	 */
	public void setStillMode(boolean stillMode) {
		mbStillMode = stillMode;
	}
	
	/**
	 * Set the context used by the engine to read the tuning file
	 * @param ctx : the app context
	 */
	public void setCameraActivityContext(Context ctx) {
		synchronized (this) {
			mCameraActivityContext = ctx;
		}
	}
	
	/**
	 * Build the correspondent VFB configuration (with 1 face)
	 * from the local mSmoothingStrength, mToningStrength values.
	 */
	private void prepareSingleVfbConfiguration() {
		// Only entry 0 is filled, matching faceStrengthsCount = 1 below.
		final int faceIdx = 0;		// detected face to apply effect to
		int faceCategory = 0;		// age category to apply face strengths values to

		// only 1 face strengths entry is configured
		mVfbConfig.faceStrengthsCount = 1;
		// mVfbConfig is updated in place, so fields not set here, such as the sharpening fields
		// and colorTemperature, keep whatever an earlier call left in them.
		mVfbConfig.allocate( mVfbConfig.faceStrengthsCount );

		// setup global parameters
		mVfbConfig.skinSmoothing = mSmoothingStrength;
		mVfbConfig.skinToning = mToningStrength;
		mVfbConfig.skinToningType = mToningType;
 		mVfbConfig.smartLight = mSmartLightStrength;
		mVfbConfig.smartColor = mSmartColorStrength;
				
		// setup the configuration of the detected face index [faceIdx]
		mVfbConfig.faceStrengths[faceIdx].type = 1;
		mVfbConfig.faceStrengths[faceIdx].applyToCategory = faceCategory;
		mVfbConfig.faceStrengths[faceIdx].smoothing = mVfbConfig.skinSmoothing;
		mVfbConfig.faceStrengths[faceIdx].toning 	= mVfbConfig.skinToning;
		mVfbConfig.faceStrengths[faceIdx].slimming 	= mSlimmingStrength;
		mVfbConfig.faceStrengths[faceIdx].eyeEnlargement = mEyeEnlargementStrength;
		mVfbConfig.faceStrengths[faceIdx].eyeCircles = mEyeCirclesStrength;
		mVfbConfig.faceStrengths[faceIdx].eyeEnhancement = 0;
		mVfbConfig.faceStrengths[faceIdx].threeDLook = 0;
		
	}

	/**
	 * Set the new level for a VFB processing effect
	 * @param effectIdx : the effect
	 * @param effectLevel : the new desired level
	 * @param regionIdx : the region id, also used as toning type unless -1
	 */
	public void setVfbHALEffectLevel(int effectIdx, int effectLevel,int regionIdx) {
		// regionId is stored even when it is -1 and is shifted into the create flags at the next
		// engine init; only mToningType ignores -1.
		this.regionId = regionIdx;
		if(regionId != -1)
		{
			this.mToningType = regionIdx;
		}
		VfbConfig tmpLoadVfbConfig = BeautyTuningUtils.getBeautyParam(effectIdx, 1, effectLevel);
		
		if(tmpLoadVfbConfig != null)
		{
			// The tuning result replaces the whole config object, so nothing from the previous
			// config carries over except the toning type set next.
			mVfbConfig = tmpLoadVfbConfig;
			mVfbConfig.skinToningType = this.mToningType;
		}
		else
		{
			// This path does not update mSmoothingStrength and the other stored levels, so a later
			// call to the multi-level overload rebuilds the config from the old stored levels and
			// overwrites these values.
			FotoBeautyMapping captureModeMapping = new FotoBeautyMapping(effectLevel);
			VfbConfig captureConfig = captureModeMapping.captureConfigMapping(regionIdx);
			VfbFaceStrengths captureFaceStrenth = captureModeMapping.captureFaceStrengthsMapping(regionIdx);
			mVfbConfig.faceStrengthsCount = 1;
			mVfbConfig.allocate( mVfbConfig.faceStrengthsCount );
			// setup global parameters
			mVfbConfig.bUseCustomSharpening = captureConfig.bUseCustomSharpening;
			mVfbConfig.customSharpeningFace = captureConfig.customSharpeningFace;
			mVfbConfig.customSharpeningGlobal = captureConfig.customSharpeningGlobal;
			mVfbConfig.skinSmoothing = captureConfig.skinSmoothing;
			mVfbConfig.skinToning = captureConfig.skinToning;
			mVfbConfig.skinToningType = mToningType;
	 		mVfbConfig.smartLight = captureConfig.smartLight;
			mVfbConfig.smartColor = captureConfig.smartColor;
			mVfbConfig.colorTemperature = captureConfig.colorTemperature;
					
			// setup the configuration of the first face strengths entry
			mVfbConfig.faceStrengths[0].type = 1;
			mVfbConfig.faceStrengths[0].applyToCategory = 0;
			mVfbConfig.faceStrengths[0].smoothing = captureFaceStrenth.smoothing;
			mVfbConfig.faceStrengths[0].toning = captureFaceStrenth.toning;
			mVfbConfig.faceStrengths[0].slimming = captureFaceStrenth.slimming;
			mVfbConfig.faceStrengths[0].eyeEnlargement = captureFaceStrenth.eyeEnlargement;
			mVfbConfig.faceStrengths[0].eyeEnhancement = captureFaceStrenth.eyeEnhancement;
			mVfbConfig.faceStrengths[0].threeDLook = captureFaceStrenth.threeDLook;
			mVfbConfig.faceStrengths[0].spotsRemoval = captureFaceStrenth.spotsRemoval;
			mVfbConfig.faceStrengths[0].lipsPerfect = captureFaceStrenth.lipsPerfect;
			mVfbConfig.faceStrengths[0].eyeCircles = captureFaceStrenth.eyeCircles;
			mVfbConfig.faceStrengths[0].teethWhitening = captureFaceStrenth.teethWhitening;
		}
		// mVfbConfig is swapped outside the lock but pushed under it, in step with the
		// synchronized init that also applies it.
		synchronized(this) {
			if(mVfbHalEngine != null) {
				mVfbHalEngine.setConfiguration(mVfbConfig);
			}
		}
	}

	/**
	 * Set the new levels for the VFB processing effects; -1 keeps the current value
	 */
	public void setVfbHALEffectLevel(int smoothLevel, int toningLevel, int toningType, int slimmingLevel, int eyeEnlargementLevel,int eyeCirclesLevel, int smartLightLevel, int smartColorLevel, boolean applyToSdk) {
		// -1 means keep the current value, so no level or toning type can be set to -1 itself.
		if(toningType != -1)
		{
			this.mToningType = toningType;
		}
		setVfbHALEffectLevel(smoothLevel, toningLevel, slimmingLevel, eyeEnlargementLevel,eyeCirclesLevel, smartLightLevel, smartColorLevel, applyToSdk);
	}
	/**
	 * Set the new levels for the VFB processing effects; -1 keeps the current value
	 */
	private void setVfbHALEffectLevel(int smoothLevel, int toningLevel, int slimmingLevel, int eyeEnlargementLevel,int eyeCirclesLevel, int smartLightLevel, int smartColorLevel, boolean applyToSdk) {
		// save the new strength level
		if ( smoothLevel != -1 ) {
			mSmoothingStrength = smoothLevel;
		}
		if ( toningLevel != -1 ) {
			mToningStrength = toningLevel;
		}
		if ( slimmingLevel != -1 ) {
			mSlimmingStrength = slimmingLevel;
		}
		if( eyeEnlargementLevel != -1 ) {
			mEyeEnlargementStrength = eyeEnlargementLevel;
		}
		if( eyeCirclesLevel != -1 ) {
			mEyeCirclesStrength = eyeCirclesLevel;
		}
		if( smartLightLevel != -1 ) {
			mSmartLightStrength = smartLightLevel;
		}
		if( smartColorLevel != -1 ) {
			mSmartColorStrength = smartColorLevel;
		}

		// rebuild the whole VFB configuration
		prepareSingleVfbConfiguration();
		
		// apply the configuration to VFB if requested and the engine exists
		synchronized(this) {
			if ( applyToSdk ) {
				if(mVfbHalEngine != null) {
					mVfbHalEngine.setConfiguration(mVfbConfig);
				}
			}
		}
	}

	/**
	 * Initialize the VFB SDK
	 */
	private synchronized boolean _initializeVfbEngine(int w,int h) {

		Log.v(TAG, "_initializeVfbEngine() - Called from thread id " + Thread.currentThread().getId());
		tuningInterfaceXml  = BeautyTuningUtils.getTuningContent(); 
		// The tuning content from BeautyTuningUtils takes priority; the file is read only if none
		// is available and a context has been set. If neither is available, null is passed to
		// create.
		if(tuningInterfaceXml == null && mCameraActivityContext != null)
		{
			tuningInterfaceXml = Utilities.getFileContent(mCameraActivityContext, BeautyTuningUtils.vfbTuningPath);
		}

		// Returns false both when creation fails and when an engine already exists, so callers
		// check mEngineInited instead of the return value.
		if(mVfbHalEngine == null && !mEngineInited) {
			Log.v(TAG, "_initializeVfbEngine() - new VfbEngineCtx()");
			
			// create Vfb SDK
			mVfbHalEngine = new VfbEngineHalCtx();
			
			mPreviewWidth = w;
			mPreviewHeight = h;
			
			//build  configuration
			Size previewSize = new Size( mPreviewWidth, mPreviewHeight );
		
			Log.v(TAG, "_initializeVfbEngine() - previewSize = ("+mPreviewWidth+", "+mPreviewHeight+")");

			// region id in the top byte, build flags in the low bits
			int bitSet = regionId << 24 | 0x18;
			
			// build the VFB lib with all needed parameters
			boolean bSucc = mVfbHalEngine.create( previewSize, FNImage.Format.IMG_FORMAT_YVU420SP, bitSet, 
					tuningInterfaceXml, null);
			
			if( bSucc == false ){
				Log.v(TAG, "_initializeVfbEngine() - error initializing VFB");
				
				// Clearing the reference on failure lets the next call try create again.
				mVfbHalEngine = null;
				
				return false;
			}
		
			mEngineInited = true;
			
			// The config is pushed right after create so the new engine starts with the latest
			// levels.
			mVfbHalEngine.setConfiguration(mVfbConfig);
			
			return true;
		}else {
			Log.v(TAG, "_initializeVfbEngine() - already initialized!");
			return false;
		}
	}

	/**
	 * Destroy the VFB SDK
	 */
	private synchronized void _destroyVfbEngine() {

		Log.v(TAG, "destroyVfbEngine() - Called from thread id "+Thread.currentThread().getId());
		// The sizes go back to -1 and the frame id to 0 so the next init starts from a clean
		// state.
		mPreviewWidth = -1;
		mPreviewHeight = -1;
		mCrtFrameID = 0;
		
		// The engine is only destroyed if init succeeded; otherwise the reference is already null.
		if (mEngineInited){
			Log.v(TAG, "destroyVfbEngine() - mVfbEngine.destroy()");
			mVfbHalEngine.destroy();
			Log.v(TAG, "destroyVfbEngine() - after mVfbEngine.destroy()");

			mVfbHalEngine = null;
		}
	
		mEngineInited = false;
		
		Log.v(TAG, "_destroyVfbEngine() - end");
	}
	
	/**
	 * Start the still mode; the engine is initialized on first processing, so nothing is done here
	 */
	public synchronized boolean StillStart() {
		
		Log.v(TAG, "StillStart - do nothing in the start");
		return true;
	}
	
	
	/**
	 * Stop the still mode; nothing is done here
	 */
	public synchronized boolean StillStop() {

		Log.v(TAG, "StillStop - do nothing in the stop");
		return true;
	}
	
	/**
	 * Process the frame in place, keeping the engine for the next call
	 * @param width : the width of the frame
	 * @param height : the height of the frame
	 * @param beauty_buffer : current frame in YVU420SP format
	 * @return true if processing succeeded
	 */
	public synchronized boolean stillProcess(int width,int height, byte[] beauty_buffer) {
		
		// Creates the engine when none exists and does not destroy it. The engine is resumed for
		// this frame size and paused again after processing.
		_initializeVfbEngine(width,height);
		if(!mEngineInited){
			return false;
		}
		mVfbHalEngine.resume(width,height,FNImage.Format.IMG_FORMAT_YVU420SP);
		FNImage beautyImage = FNImage.CreateFromYUVBuffer(width, height, beauty_buffer);

		boolean bProcess = mVfbHalEngine.process(1, beautyImage, null, 0);
		mVfbHalEngine.pause();
		return bProcess;
	}

	/**
	 * The frame is processed in place in beauty_buffer. strideYY is the row stride and may be
	 * larger than previewWidth.
	 */
	public synchronized boolean stillProcess(int previewWidth,int strideYY,int previewHeight, byte[] beauty_buffer) {
		_initializeVfbEngine(previewWidth,previewHeight);
		
		// engine could not be initialized
		if(!mEngineInited){
			return false;
		}
	
		FNImage beautyInImage = FNImage.CreateFromYUVBuffer(previewWidth, strideYY,
				previewHeight, beauty_buffer);
	
		boolean bProcess = mVfbHalEngine.process(1,beautyInImage, null, 0);
		
		// The engine is destroyed after every frame, so the next call builds it again with the
		// current configuration.
		_destroyVfbEngine();
		return bProcess;
		
	}

	public synchronized boolean stillProcess(int previewWidth,int strideYY,int previewHeight, ByteBuffer beauty_buffer) {
		_initializeVfbEngine(previewWidth,previewHeight);
		
		// engine could not be initialized
		if(!mEngineInited){
			return false;
		}
	
		FNImage beautyImage = FNImage.CreateFromYUVBuffer(previewWidth,strideYY, previewHeight, beauty_buffer);
		
		boolean bProcess = mVfbHalEngine.process(1, beautyImage, null, 0);
		
		_destroyVfbEngine();
		return bProcess;
	}

}
