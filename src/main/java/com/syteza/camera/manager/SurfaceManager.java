/*
 * Builds and tracks the output Surfaces for each camera's capture session: ImageReaders for YUV
 * preview, YUV capture, JPEG, RAW and two panorama streams, a preview Surface made from a
 * SurfaceTexture, and a persistent MediaCodec video input surface. createSessionSurfaces builds
 * what a StreamConfig lists and stores each Surface weakly in a per-camera insertion-ordered map.
 * getSurfaces returns them in that order, and per-type getters pick single ones out.
 * setImageAvliableListener must follow creation, since it uses the reader fields. clearSurfaces
 * releases the mapped surfaces, closes the matching readers and empties the map.
 */
package com.syteza.camera.manager;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.util.Size;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SurfaceManager {

    private static final Log.Tag TAG = new Log.Tag("SurfaceManager");
    /**
     * These counts are passed as maxImages to ImageReader.newInstance, the most images a consumer
     * can hold acquired from that reader at once.
     */
    private static final int YUV_PREVIEW_BUFFER_CNT = 6;
    private static final int YUV_CAPTURE_BUFFER_CNT = 15;
    private static final int JPEG_CAPTURE_BUFFER_CNT = 15;
    private static final int RAW_BUFFER_CNT = 1;
    /**
     * Indexed by cameraId like every per-camera array here; filled by createSessionSurfaces and
     * closed and nulled by clearSurfaces.
     */
    private final ImageReader[] mYuvPreviewImageReaders;
    private final ImageReader[] mYuvCaptureImageReaders;
    private final ImageReader[] mJpegCaptureImageReaders;

    /**
     * One reader shared by all camera ids: the latest createSessionSurfaces call listing this type
     * replaces it, and clearSurfaces for any camera listing it closes it.
     */
    private ImageReader mPanoramaSmallPreviewReader;
    private ImageReader mPanoramaBigPreviewReader;

    /**
     * Shared across camera ids in the same way as the panorama readers.
     */
    private ImageReader mRawImageReader;

    /**
     * Each constant is a key of the surface map and picks what createSessionSurfaces builds;
     * PREVIEW and VIDEO are the only ones without an ImageReader behind them.
     */
    public enum SurfaceType {
        PREVIEW,
        YUV_PREVIEW,
        YUV_CAPTURE,
        JPEG_CAPTURE,
        VIDEO,
        RAW,
        PANORAMA_SMALL_PREVIEW,
        PANORAMA_BIG_PREVIEW,
    }


    /**
     * Surfaces are held weakly. Reader surfaces stay alive through the reader fields, and a
     * PREVIEW surface built from a texture stays alive through mPreviewSurfaces; getSurfaces
     * still rebuilds it if it is missing. LinkedHashMap keeps the insertion order of config.surfaceTypes.
     */
    private final LinkedHashMap<SurfaceType, WeakReference<Surface>>[] mSurfaceMaps;
    /**
     * Persistent codec input surfaces, made only by updateVideoSurface; createSessionSurfaces just
     * references whatever is here for VIDEO.
     */
    private final Surface[] mVideoSurface;
    /**
     * Strong references that keep the weakly mapped preview surfaces from being collected.
     */
    private final Surface[] mPreviewSurfaces;
    /**
     * Reuses the cached surface unless there is none or the caller asks for a new one;
     * createSessionSurfaces must run afterwards for the VIDEO map entry to point at the returned
     * surface.
     */
    public Surface updateVideoSurface(int cameraId, boolean isNeedNewSurface) {
        if (mVideoSurface[cameraId] == null || isNeedNewSurface) {
            mVideoSurface[cameraId] = MediaCodec.createPersistentInputSurface();
        }
        return mVideoSurface[cameraId];
    }

    /**
     * Returned by reference from getPreviewSurfaceTextures with no setter, so texture slots are
     * filled through that array; PREVIEW creation needs a non-null texture in the camera's slot.
     */
    private SurfaceTexture[] mPreviewSurfaceTextures;

    public SurfaceTexture[] getPreviewSurfaceTextures() {
        return mPreviewSurfaceTextures;
    }

    /**
     * Drops the whole array, so both ready checks return false and getPreviewSurfaceTextures
     * returns null; only the constructor allocates it again.
     */
    public void clearPreviewTexture() {
        mPreviewSurfaceTextures = null;
    }

    /**
     * Camera index 0 is the one checked as the main preview.
     */
    public boolean isMainPreviewSurfaceReady() {
        return mPreviewSurfaceTextures != null && mPreviewSurfaceTextures[0] != null;
    }

    public boolean isPreviewSurfaceReady(int cameraId) {
        return mPreviewSurfaceTextures != null && mPreviewSurfaceTextures[cameraId] != null;
    }

    /**
     * Map slots start null and are made lazily by createSessionSurfaces, so each getter and
     * getSurfaces needs that call first for the same cameraId.
     */
    public SurfaceManager(int cameraCount) {
        mSurfaceMaps = new LinkedHashMap[cameraCount];
        mYuvPreviewImageReaders = new ImageReader[cameraCount];
        mYuvCaptureImageReaders = new ImageReader[cameraCount];
        mJpegCaptureImageReaders = new ImageReader[cameraCount];
        mVideoSurface = new Surface[cameraCount];
        mPreviewSurfaces = new Surface[cameraCount];
        mPreviewSurfaceTextures = new SurfaceTexture[cameraCount];
    }

    /**
     * Collects surfaces in the order the config listed their types. A cleared PREVIEW reference is
     * rebuilt from the texture, while other cleared references are skipped, so the list can be
     * shorter than the key set. For example, a config of PREVIEW then JPEG_CAPTURE yields the
     * preview surface followed by the JPEG reader surface.
     */
    public List<Surface> getSurfaces(int cameraId) {
        List<Surface> list = new ArrayList<>();
        for (SurfaceType type : mSurfaceMaps[cameraId].keySet()) {
            WeakReference<Surface> reference = mSurfaceMaps[cameraId].get(type);
            if (type == SurfaceType.PREVIEW) {
                // Recreate the preview surface from the texture if it is missing
                if (reference == null || reference.get() == null) {
                    Log.i(TAG, "preview surface is null");
                    // The rebuilt surface is kept in mPreviewSurfaces as well, like the one from
                    // createSessionSurfaces.
                    mPreviewSurfaces[cameraId] = new Surface(mPreviewSurfaceTextures[cameraId]);
                    // Putting an existing key into a LinkedHashMap in insertion order is not a
                    // structural change, so this does not break the ongoing key-set iteration.
                    mSurfaceMaps[cameraId].put(SurfaceType.PREVIEW, new WeakReference<>(mPreviewSurfaces[cameraId]));
                    // Re-read so the check below adds the rebuilt surface.
                    reference = mSurfaceMaps[cameraId].get(type);
                }
            }
            if (reference != null && reference.get() != null) {
                list.add(reference.get());
            }
        }
        return list;
    }

    /**
     * Releases each mapped surface before closing its reader. VIDEO has no case in the switch, so
     * its surface is released but mVideoSurface keeps that object until clearVideoSurfaces or
     * updateVideoSurface with a new surface requested.
     */
    public synchronized void clearSurfaces(int cameraId) {
        if (mSurfaceMaps[cameraId] == null) {
            return;
        }
        Set<SurfaceType> surfaceTypes = mSurfaceMaps[cameraId].keySet();
        if (surfaceTypes == null || surfaceTypes.size() == 0) {
            return;
        }
        for (SurfaceType type : surfaceTypes) {
            WeakReference<Surface> reference = mSurfaceMaps[cameraId].get(type);
            if (reference != null && reference.get() != null) {
                reference.get().release();
            }
            switch (type) {
                case PREVIEW:
                    // The texture is kept, so a later PREVIEW creation can make a fresh surface
                    // from it.
                    mPreviewSurfaces[cameraId] = null;
                    break;
                case YUV_PREVIEW:
                    if (mYuvPreviewImageReaders[cameraId] != null) {
                        mYuvPreviewImageReaders[cameraId].close();
                        mYuvPreviewImageReaders[cameraId] = null;
                    }
                    break;
                case YUV_CAPTURE:
                    if (mYuvCaptureImageReaders[cameraId] != null) {
                        mYuvCaptureImageReaders[cameraId].close();
                        mYuvCaptureImageReaders[cameraId] = null;
                    }
                    break;
                case JPEG_CAPTURE:
                    if (mJpegCaptureImageReaders[cameraId] != null) {
                        mJpegCaptureImageReaders[cameraId].close();
                        mJpegCaptureImageReaders[cameraId] = null;
                    }
                    break;
                case RAW:
                    if (mRawImageReader != null) {
                        mRawImageReader.close();
                        mRawImageReader = null;
                    }
                    break;
                case PANORAMA_SMALL_PREVIEW:
                    if (mPanoramaSmallPreviewReader != null) {
                        mPanoramaSmallPreviewReader.close();
                        mPanoramaSmallPreviewReader = null;
                    }
                    break;
                case PANORAMA_BIG_PREVIEW:
                    if (mPanoramaBigPreviewReader != null) {
                        mPanoramaBigPreviewReader.close();
                        mPanoramaBigPreviewReader = null;
                    }
                    break;
            }
        }
        // Cleared only after the loop; removing keys while iterating the key set would throw
        // ConcurrentModificationException.
        mSurfaceMaps[cameraId].clear();
    }

    /**
     * Acts only while a VIDEO key is present, so it has an effect only before clearSurfaces
     * empties the map. It drops the cached surface without releasing it.
     */
    public void clearVideoSurfaces(int cameraId) {
        if (mSurfaceMaps != null && mSurfaceMaps[cameraId] != null) {
            if (mSurfaceMaps[cameraId].containsKey(SurfaceType.VIDEO)) {
                mVideoSurface[cameraId] = null;
            }
        }
    }

    /**
     * Only sizes for the listed types are read: previewSize for PREVIEW and YUV_PREVIEW,
     * pictureSize for YUV_CAPTURE, PANORAMA_BIG_PREVIEW and JPEG without interpolationSize,
     * rawPictureSize for RAW, and panoramaSmallPreviewSize for the small panorama stream.
     */
    public static class StreamConfig {
        public Size previewSize;
        public Size pictureSize;
        public Size interpolationSize;
        public Size rawPictureSize;
        public Size panoramaSmallPreviewSize;
        public List<SurfaceType> surfaceTypes;
    }

    /**
     * Re-putting a key that is already present keeps its original position in the order, and the
     * reader it replaces is not closed here; only clearSurfaces closes readers.
     */
    @SuppressWarnings("unchecked")
    public void createSessionSurfaces(StreamConfig config, int cameraId) {
        int format;
        if (mSurfaceMaps[cameraId] == null) {
            mSurfaceMaps[cameraId] = new LinkedHashMap<>();
        }
        for (SurfaceType type : config.surfaceTypes) {
            switch (type) {
                case YUV_PREVIEW:
                    mYuvPreviewImageReaders[cameraId] = ImageReader.newInstance(config.previewSize.width(),
                            config.previewSize.height(), ImageFormat.YUV_420_888, YUV_PREVIEW_BUFFER_CNT);
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mYuvPreviewImageReaders[cameraId].getSurface()));
                    break;
                case YUV_CAPTURE:
                    mYuvCaptureImageReaders[cameraId] = ImageReader.newInstance(config.pictureSize.width(),
                            config.pictureSize.height(), ImageFormat.YUV_420_888, YUV_CAPTURE_BUFFER_CNT);
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mYuvCaptureImageReaders[cameraId].getSurface()));
                    break;
                case JPEG_CAPTURE:
                    // interpolationSize, when set, takes the place of pictureSize for the JPEG
                    // reader: pictureSize 4000x3000 with interpolationSize 8000x6000 gives an
                    // 8000x6000 reader.
                    if (config.interpolationSize != null) {
                        mJpegCaptureImageReaders[cameraId] = ImageReader.newInstance(config.interpolationSize.width(),
                                config.interpolationSize.height(), ImageFormat.JPEG, JPEG_CAPTURE_BUFFER_CNT);
                    } else {
                        mJpegCaptureImageReaders[cameraId] = ImageReader.newInstance(config.pictureSize.width(),
                                config.pictureSize.height(), ImageFormat.JPEG, JPEG_CAPTURE_BUFFER_CNT);
                    }
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mJpegCaptureImageReaders[cameraId].getSurface()));
                    break;
                case RAW:
                    // The RAW pixel format comes from the device info rather than a fixed
                    // ImageFormat constant, with a single buffer.
                    format = CameraDeviceInfo.getInstance().getRawFormat();
                    mRawImageReader = ImageReader.newInstance(config.rawPictureSize.width(),
                            config.rawPictureSize.height(), format, RAW_BUFFER_CNT);
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mRawImageReader.getSurface()));
                    break;
                case PANORAMA_SMALL_PREVIEW:
                    mPanoramaSmallPreviewReader = ImageReader.newInstance(config.panoramaSmallPreviewSize.width(),
                            config.panoramaSmallPreviewSize.height(), ImageFormat.YUV_420_888, 3);
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mPanoramaSmallPreviewReader.getSurface()));
                    break;
                case PANORAMA_BIG_PREVIEW:
                    mPanoramaBigPreviewReader = ImageReader.newInstance(config.pictureSize.width(),
                            config.pictureSize.height(), ImageFormat.YUV_420_888, 3);
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mPanoramaBigPreviewReader.getSurface()));
                    break;
                case PREVIEW:
                    // Sets the texture's buffer size before the Surface is made from it, so frames
                    // sent to the preview surface come in at previewSize.
                    mPreviewSurfaceTextures[cameraId].setDefaultBufferSize(config.previewSize.width(),
                            config.previewSize.height());
                    mPreviewSurfaces[cameraId] = new Surface(mPreviewSurfaceTextures[cameraId]);
                    mSurfaceMaps[cameraId].put(type,
                            new WeakReference<>(mPreviewSurfaces[cameraId]));
                    break;
                case VIDEO:
                    // If updateVideoSurface never ran for this camera, the reference holds null,
                    // and getSurfaces skips it.
                    mSurfaceMaps[cameraId].put(type, new WeakReference<>(mVideoSurface[cameraId]));
                    break;
                default:
                    break;
            }
            // Also logged for types the switch ignores.
            Log.i(TAG, "[Camera " + cameraId + "] " + type + " create surface success!");
        }
    }

    /**
     * The reader for the type must already exist or this throws a NullPointerException. PREVIEW
     * and VIDEO have no reader and fall to the default case. For RAW, discardFreeBuffers also
     * frees the reader's buffers that are not currently in use.
     */
    public void setImageAvliableListener(SurfaceType type, ImageReader.OnImageAvailableListener listener,
                                         Handler handler, int cameraId) {
        switch (type) {
            case YUV_PREVIEW:
                mYuvPreviewImageReaders[cameraId].setOnImageAvailableListener(listener, handler);
                break;
            case YUV_CAPTURE:
                mYuvCaptureImageReaders[cameraId].setOnImageAvailableListener(listener, handler);
                break;
            case JPEG_CAPTURE:
                mJpegCaptureImageReaders[cameraId].setOnImageAvailableListener(listener, handler);
                break;
            case RAW:
                mRawImageReader.setOnImageAvailableListener(listener, handler);
                mRawImageReader.discardFreeBuffers();
                break;
            case PANORAMA_SMALL_PREVIEW:
                mPanoramaSmallPreviewReader.setOnImageAvailableListener(listener, handler);
                break;
            case PANORAMA_BIG_PREVIEW:
                mPanoramaBigPreviewReader.setOnImageAvailableListener(listener, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the YUV_PREVIEW reader surface when the feature is on and that reader exists, otherwise
     * the PREVIEW entry. Unlike getSurfaces this does not rebuild a cleared preview reference, and
     * a missing key throws.
     */
    public Surface getPreviewSurface(int cameraId) {
        if (AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW) && mYuvPreviewImageReaders[cameraId] != null) {
            return mSurfaceMaps[cameraId].get(SurfaceType.YUV_PREVIEW).get();
        }
        return mSurfaceMaps[cameraId].get(SurfaceType.PREVIEW).get();
    }

    /**
     * The opposite condition of getPreviewSurface: the YUV_PREVIEW surface is handed out here only
     * when the feature is off, that is, when it is not serving as the preview.
     */
    public Surface getYUVAnalyse(int cameraId) {
        if (AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW)) {
            return null;
        }
        return mSurfaceMaps[cameraId].get(SurfaceType.YUV_PREVIEW).get();
    }

    /**
     * This and the other typed getters need their key in the map, or they throw; they return null
     * once the weak reference is cleared.
     */
    public Surface getJpegCaptureSurface(int cameraId) {
        return mSurfaceMaps[cameraId].get(SurfaceType.JPEG_CAPTURE).get();
    }

    public Surface getYuvCaptureSurface(int cameraId) {
        return mSurfaceMaps[cameraId].get(SurfaceType.YUV_CAPTURE).get();
    }

    public Surface getRawSurface(int cameraId) {
        return mSurfaceMaps[cameraId].get(SurfaceType.RAW).get();
    }

    public Surface getPanoramaSmallPreviewSurface(int cameraId) {
        return mSurfaceMaps[cameraId].get(SurfaceType.PANORAMA_SMALL_PREVIEW).get();
    }

    /**
     * Not tied to a camera id, because the reader field is shared.
     */
    public ImageReader getPanoramaSmallPreviewReader() {
        return mPanoramaSmallPreviewReader;
    }

    public Surface getPanoramaBigPreviewSurface(int cameraId) {
        return mSurfaceMaps[cameraId].get(SurfaceType.PANORAMA_BIG_PREVIEW).get();
    }

    public ImageReader getPanoramaBigPreviewReader() {
        return mPanoramaBigPreviewReader;
    }

    /**
     * The only getter that checks for a missing key, returning null instead of throwing.
     */
    public Surface getVideoSurface(int cameraId) {
        if (mSurfaceMaps[cameraId].get(SurfaceType.VIDEO) == null) {
            return null;
        }
        return mSurfaceMaps[cameraId].get(SurfaceType.VIDEO).get();
    }

}
