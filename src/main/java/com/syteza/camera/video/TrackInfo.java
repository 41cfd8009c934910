package com.syteza.camera.video;

/**
 * The state of one track (video or audio) of a recording, as the recorder reported it.
 */
public class TrackInfo {
    public final int trackId;
    /** The track stopped. */
    public boolean stop;
    /** The track's data is saved. */
    public boolean saved;
    /** The track failed. */
    public boolean error;

    public TrackInfo(int trackId) {
        this.trackId = trackId;
    }

    @Override
    public String toString() {
        return "TrackInfo{trackId=" + trackId + ", stop=" + stop + ", saved=" + saved
                + ", error=" + error + "}";
    }
}
