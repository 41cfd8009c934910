package com.syteza.camera.video;

import android.content.ContentValues;
import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * What one recording needs: the recorder settings (sources, size, rates, codec, limits) and where
 * the video goes (its MediaStore row and the opened file descriptor, or a file path).
 */
public class Spec {
    /** A spec made for the preview, not for a recording the user started. */
    public boolean preview;
    public boolean isRecordAudio;
    public int videoSource;
    /** Clockwise rotation of the video in degrees: 0, 90, 180 or 270. */
    public int orientationHint;
    public int audioSource;
    /** 0 for no limit. */
    public int maxDurationMs;
    public int width;
    public int height;
    /** 0 to use the profile's frame rate. */
    public int videoFrameRate;
    /** MediaCodecInfo.CodecProfileLevel values; used only when both are positive. */
    public int codecProfile;
    public int codecLevel;
    public long maxFileSizeBytes;
    /** Frames captured per second for time-lapse or slow motion; 0 leaves the recorder default. */
    public double captureRate;
    public CamcorderProfile profile;
    public Location location;
    public MediaEncodeInfoListener infoListener;
    /** The MediaStore row's values; updated and written back when the video is saved. */
    public ContentValues contentValue;
    public Uri uri;
    public ParcelFileDescriptor outFileDes;
    public String outFilePath;
}
