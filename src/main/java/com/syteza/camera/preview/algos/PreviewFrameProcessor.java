/*
 * Runs one camera preview frame through a native algorithm feature by way of the LCAFManager,
 * which is fetched from CameraServicesImpl on every call. For each frame, processAlgorithm builds
 * a parameter object for the feature, calls init, then fills a FrameMetadata builder with the
 * frame's size, stride and plane buffers, calls doProcess and returns the success flag read back
 * from the metadata. Static fields remember the last preview width and zoom for the two ODC
 * features. When the width changes, destroyAlgorithm calls dinit before the next init. The other
 * static setters only store values or push parameters to the manager.
 */
package com.syteza.camera.preview.algos;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.syteza.camera.lcaf.Common.FrameType.FRAME_PREVIEW;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;

import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.lcaf.Common.AlgoParam;
import com.syteza.camera.lcaf.Common.BstDcParam;
import com.syteza.camera.lcaf.Common.BstSingleBokehParam;
import com.syteza.camera.lcaf.Common.FEATURE;
import com.syteza.camera.lcaf.Common.FrameColor;
import com.syteza.camera.lcaf.Common.SingleBokehParam;
import com.syteza.camera.lcaf.Common.morphoSuperResolutionParam;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.FrameMetadata.Builder;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.one.OneCamera.Parameters;
import com.syteza.camera.util.AspectRatio;
import com.syteza.camera.util.CameraUtil;

import javax.annotation.Nullable;

/**
 * 实现一个通用的算法处理接口
 */
public class PreviewFrameProcessor {
  /**
   * Dual-bokeh inputs kept across calls; all four are written together by
   * setParametersForDualBokeh.
   */
  private static Face[] mArcBokehFaces;
  private static MeteringRectangle[] mAFRegions;
  private static boolean mRefocusOn = false;
  private static int mBlurLevel;
  /**
   * Volatile so that an orientation written by updateARCOrientationValue on one thread is seen by
   * readers on others.
   */
  private static volatile int mDeviceARCOrientation = 0;
  /**
   * Last preview widths seen by the ODC features; starting at 0 means the first frame of each
   * feature always differs, so dinit runs before its first init.
   */
  private static int morphoBstOldPreviewWidth = 0;
  private static int morphoDcOldPreviewWidth = 0;
  private static float morphoDcOldZoom;

  public static boolean processAlgorithm(
      FEATURE feature,
      Image previewFrameProxy,
      boolean isLeft,
      float zoomRatio,
      Parameters frameParameters,
      @Nullable CameraCharacteristics characteristics,
      @Nullable Face[] facesForAlgo,
      int cameraId) {
    LCAFManager mLcafManager = CameraServicesImpl.instance().getLCAFManager();
    AlgoParam mlcafParam = null;
    if (feature == FEATURE.MORPH_ODC_PREVIEW) {
      // The stored width is written by buildMorphoDCPreviewParams on the previous frame; a new
      // size, or the first frame, de-initializes the feature before the init below.
      if (morphoDcOldPreviewWidth != previewFrameProxy.getWidth()) {
        destroyAlgorithm(feature);
      }
      // Building the params also records the new width, so the next frame at the same size skips
      // dinit.
      morphoSuperResolutionParam param =
          buildMorphoDCPreviewParams(previewFrameProxy, zoomRatio);
      mlcafParam = param;
    }
    if (feature == FEATURE.BST_ODC_PREVIEW) {
      // The compare must come before the width is recorded on the following lines, otherwise the
      // size change would never trigger dinit.
      if (morphoBstOldPreviewWidth != previewFrameProxy.getWidth()) {
        destroyAlgorithm(feature);
      }
      if (morphoBstOldPreviewWidth != previewFrameProxy.getWidth()) {
        morphoBstOldPreviewWidth = previewFrameProxy.getWidth();
      }
      // The BST ODC parameter carries only a fixed mode of 0.
      BstDcParam FaceParam = new BstDcParam();
      FaceParam.mode = 0;
      mlcafParam = FaceParam;
    }
    if (feature == FEATURE.BST_SINGLE_BOKEH) {
      // This branch needs non-null characteristics; checkNotNull throws NullPointerException if
      // the active array size is absent. setBstSingleBokehParam already pushes the parameter
      // through setParam, and the same object is then passed to init.
      BstSingleBokehParam singleBstParam =
          setBstSingleBokehParam(
              frameParameters.maxBlurLevel,
              frameParameters.blurLevel,
              CameraUtil.getJpegRotation(
                  frameParameters.deviceOrientation,
                  CameraUtil.getSensorOrientation(characteristics),
                  frameParameters.isFrontCamera),
              facesForAlgo,
              previewFrameProxy,
              checkNotNull(
                  characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)),
              cameraId,
              frameParameters.flipNeeded);
      mlcafParam = singleBstParam;
    }
    // init is called on every frame for every feature, with a null parameter for features other
    // than the three handled above.
    mLcafManager.init(feature, FRAME_PREVIEW, mlcafParam);
    // Single bokeh gets its level and rotation through setParam after init, the reverse of the BST
    // path, whose setParam runs before init.
    if (feature == FEATURE.SINGLE_BOKEH) {
      setSingleBokehParam(
          frameParameters.blurLevel,
          CameraUtil.getJpegRotation(
              frameParameters.deviceOrientation,
              CameraUtil.getSensorOrientation(characteristics),
              frameParameters.isFrontCamera));
    }
    // Every feature gets colour NV21, the preview type, the frame size and the row stride of plane
    // 0.
    Builder metaDataBuilder = new Builder();
    metaDataBuilder
        .feature(feature)
        .color(FrameColor.NV21)
        .frameType(FRAME_PREVIEW)
        .width(previewFrameProxy.getWidth())
        .height(previewFrameProxy.getHeight())
        .stride(previewFrameProxy.getPlanes()[0].getRowStride());
    switch (feature) {
      case ARC_BOKEH_PREVIEW:
        metaDataBuilder
            .image(previewFrameProxy)
            .isLeft(isLeft);
        break;
      // Plane 0 feeds the Y buffer and plane 2 feeds the chroma buffer named udata.
      case SINGLE_BOKEH:
        metaDataBuilder
            .yuvdataBuffer(previewFrameProxy.getPlanes()[0].getBuffer())
            .udata(previewFrameProxy.getPlanes()[2].getBuffer());
        break;
      case BST_SINGLE_BOKEH:
        metaDataBuilder
            .yuvdataBuffer(previewFrameProxy.getPlanes()[0].getBuffer())
            .udata(previewFrameProxy.getPlanes()[2].getBuffer());
        break;
        // Morpho ODC passes the Image itself, both buffers and the zoom; setting the stride again
        // writes the same plane 0 row stride.
        case MORPH_ODC_PREVIEW:
          metaDataBuilder
              .image(previewFrameProxy)
              .ydata(previewFrameProxy.getPlanes()[0].getBuffer())
              .udata(previewFrameProxy.getPlanes()[2].getBuffer())
              .stride(previewFrameProxy.getPlanes()[0].getRowStride())
              .setZoom(zoomRatio);
          break;
        // BST ODC adds a rotation computed the same way as in the bokeh branches.
        case BST_ODC_PREVIEW:
          metaDataBuilder
                  .image(previewFrameProxy)
                  .ydata(previewFrameProxy.getPlanes()[0].getBuffer())
                  .udata(previewFrameProxy.getPlanes()[2].getBuffer())
                  .stride(previewFrameProxy.getPlanes()[0].getRowStride())
                  .rotation(CameraUtil.getJpegRotation(
                          frameParameters.deviceOrientation,
                          CameraUtil.getSensorOrientation(characteristics),
                          frameParameters.isFrontCamera))
                  .setZoom(zoomRatio);
          break;
        // Other features, including SINGLE_BOKEH's siblings not listed, carry only the common
        // fields.
        default:
          break;
    }
    FrameMetadata metaData = metaDataBuilder.build();
    // The success flag returned below is read from the metadata after doProcess has run on it.
    mLcafManager.doProcess(metaData);
    return metaData.isSuccess();
  }

  /**
   * The stored widths are not reset here, so the next ODC frame still compares against the last
   * recorded width.
   */
  public static void destroyAlgorithm(FEATURE feature) {
    LCAFManager mLcafManager = CameraServicesImpl.instance().getLCAFManager();
    mLcafManager.dinit(feature, FRAME_PREVIEW);
  }

  /**
   * Lets a caller init a feature with its own parameters, outside the per-frame path.
   */
  public static void initAlgorithm(FEATURE feature, AlgoParam params) {
    LCAFManager mLcafManager = CameraServicesImpl.instance().getLCAFManager();
    mLcafManager.init(feature, FRAME_PREVIEW, params);
  }

  public static void setParametersForDualBokeh(
      Face[] arcBokehFaces,
      MeteringRectangle[] afRegions,
      boolean refocusOn,
      int blurLevel) {
    mArcBokehFaces = arcBokehFaces;
    mAFRegions = afRegions;
    mRefocusOn = refocusOn;
    mBlurLevel = blurLevel;
  }

  /**
   * The equality check only skips a redundant volatile write; the stored value ends up the same
   * either way.
   */
  public static void updateARCOrientationValue(int orientation) {
    if (mDeviceARCOrientation == orientation) return;
    mDeviceARCOrientation = orientation;
  }

  public static void setSingleBokehParam(int level, int rotation) {
    SingleBokehParam singleBokehParam = new SingleBokehParam();
    singleBokehParam.level = level;
    singleBokehParam.rotation = rotation;
    CameraServicesImpl.instance().getLCAFManager()
        .setParam(FEATURE.SINGLE_BOKEH, FRAME_PREVIEW, true, singleBokehParam);
  }

  /**
   * Builds the parameter, pushes it to the manager and also returns it, so processAlgorithm can
   * hand the same object to init.
   */
  public static BstSingleBokehParam setBstSingleBokehParam(int maxBlurLevel, int level, int rotation,
       Face[] facesForAlgo, Image previewFrameProxy, Rect sensorRect, int cameraId, boolean needMirroring) {
    BstSingleBokehParam bstSingleBokehParam = new BstSingleBokehParam();
    bstSingleBokehParam.level = level;
    bstSingleBokehParam.maxBlurLevel = maxBlurLevel;
    bstSingleBokehParam.rotation = rotation;
    bstSingleBokehParam.cameraId = cameraId;
    if (facesForAlgo != null && facesForAlgo.length > 0) {
       // At most 8 faces are counted, so 11 detected faces give i32FacesNum 8; the whole array is
       // still passed to calFaceRegionForALGO.
       int FacesNum = Math.min(facesForAlgo.length, 8);
       bstSingleBokehParam.i32FacesNum = FacesNum;
       // Face regions are converted by CameraUtil from the preview size, mirroring flag, rotation
       // and the width and height of the sensor active array.
       int[] Faces = CameraUtil.calFaceRegionForALGO(facesForAlgo, previewFrameProxy.getWidth(),
          previewFrameProxy.getHeight(), needMirroring, rotation, sensorRect.width(), sensorRect.height(), true);
       bstSingleBokehParam.prtFace = Faces;
    } else {
       // For null or empty faces the count is 0 and prtFace keeps its default.
       bstSingleBokehParam.i32FacesNum = 0;
    }
    LCAFManager mLcafManager = CameraServicesImpl.instance().getLCAFManager();
    mLcafManager.setParam(FEATURE.BST_SINGLE_BOKEH, FRAME_PREVIEW, true, bstSingleBokehParam);
    return bstSingleBokehParam;
  }

    private static morphoSuperResolutionParam buildMorphoDCPreviewParams(Image image, float zoomRatio) {
        morphoSuperResolutionParam param = new morphoSuperResolutionParam();
        param.width = image.getWidth();
        param.height = image.getHeight();
        param.zoomRatio = zoomRatio;

        // Recording the width here is what lets processAlgorithm skip dinit on the next frame of
        // the same size.
        if (morphoDcOldPreviewWidth != param.width) morphoDcOldPreviewWidth = param.width;
        if (morphoDcOldZoom != param.zoomRatio) morphoDcOldZoom = param.zoomRatio;

        // scalIndex is 1 for a 16:9 frame, 2 for 4:3, and stays 0 for any other ratio, such as a
        // square frame.
        param.scalIndex = 0;
        if (AspectRatio.of(param.width, param.height).equals(AspectRatio.of16x9())) {
          param.scalIndex = 1;
        } else if (AspectRatio.of(param.width, param.height).equals(AspectRatio.of4x3())) {
          param.scalIndex = 2;
        }

        return param;
    }
}
