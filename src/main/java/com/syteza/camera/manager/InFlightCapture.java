package com.syteza.camera.manager;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.syteza.camera.session.CaptureSession;

import java.nio.ByteBuffer;

/**
 * One still capture whose parts (capture result, image, RAW frame) arrive on separate callbacks.
 * The camera keeps it queued until every part it waits for has arrived.
 */
public class InFlightCapture {

    /**
     * A RAW frame's data, a copy of plane 0 of its image, so it stays valid after the image is
     * closed.
     */
    public static class RawImageContainer {
        public int format;
        public int width;
        public int height;
        public ByteBuffer rawImageBuffer;
    }

    public final CaptureSession session;
    /** Format of the main capture output (JPEG or YUV). */
    public final int format;
    /** Format of the RAW output this capture waits for, or 0 when it takes no RAW frame. */
    public final int rawFormat;
    public Image image;
    public TotalCaptureResult totalCaptureResult;
    public RawImageContainer rawImageContainer;

    public InFlightCapture(CaptureSession session, int format, int rawFormat) {
        this.session = session;
        this.format = format;
        this.rawFormat = rawFormat;
    }

    public InFlightCapture setCaptureResult(TotalCaptureResult result) {
        totalCaptureResult = result;
        return this;
    }

    public InFlightCapture setRawImage(RawImageContainer container) {
        rawImageContainer = container;
        return this;
    }

    /**
     * Complete once the capture result has arrived and, when a RAW frame is expected, the RAW
     * frame too.
     */
    public boolean isCaptureComplete() {
        return totalCaptureResult != null && (rawFormat == 0 || rawImageContainer != null);
    }
}
