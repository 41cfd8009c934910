package com.syteza.camera.lcaf.hdr;

/**
 * The HDR tuning that applies to one camera within one ISO range: whether multi-frame noise
 * reduction is on ("1") and how many frames each exposure group takes.
 */
public class HdrParameters {
    private final String hdr_mfnr_enable;
    private final int[] hdr_mfnr_frames;

    public HdrParameters(String hdrMfnrEnable, int[] hdrMfnrFrames) {
        this.hdr_mfnr_enable = hdrMfnrEnable;
        this.hdr_mfnr_frames = hdrMfnrFrames;
    }

    public String getHdr_mfnr_enable() {
        return hdr_mfnr_enable;
    }

    public int[] getHdr_mfnr_frames() {
        return hdr_mfnr_frames;
    }
}
