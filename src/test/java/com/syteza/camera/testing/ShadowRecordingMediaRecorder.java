package com.syteza.camera.testing;

/*
 * Stand-in for the device's media server behind MediaRecorder (test side). Robolectric's shadow
 * records the calls only; this one also does what the media server reports back: it takes the
 * persistent input surface, keeps the recorded time across pause/resume, and on stop writes the
 * output file, makes its metadata (duration, has-video) readable through MediaMetadataRetriever and
 * sends the track-completion info (type 1000) of each track, as a device's recorder does.
 */

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
    /** MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS, with the track id in the top four bits. */
    private static final int TRACK_COMPLETION = 1000;

    private static MediaRecorder sLastRecorder;
    private static final java.util.Map<Surface, MediaRecorder> INPUT_SURFACES =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private Surface mInputSurface;
    private boolean mAudio;
    private double mCaptureRate;
    private int mVideoProfile;
    /** Counts starts and stops, so a duration limit fires only for the run that set it. */
    private int mRuns;
    private long mStartedAt;
    private long mRecordedMs;
    private boolean mPaused;

    /** The recorder the app started last (null before any). */
    public static MediaRecorder lastRecorder() {
        return sLastRecorder;
    }

    /** A device's recorder throws from stop() when nothing was written (e.g. storage lost). */
    private boolean mFailStop;

    /** Makes this recording fail at stop, as a recorder that wrote no data does. */
    public void failStop() {
        mFailStop = true;
    }

    @Implementation
    protected void setInputSurface(Surface surface) {
        mInputSurface = surface;
        INPUT_SURFACES.put(surface, realRecorder());
    }

    /** The recorder that takes its input from the surface (null: none). */
    static MediaRecorder recorderOf(Surface surface) {
        return INPUT_SURFACES.get(surface);
    }

    @Override
    @Implementation
    protected void setAudioSource(int audioSource) {
        super.setAudioSource(audioSource);
        mAudio = true;
    }

    @Implementation
    protected void setCaptureRate(double fps) {
        mCaptureRate = fps;
    }

    @Implementation
    protected void setVideoEncodingProfileLevel(int profile, int level) {
        mVideoProfile = profile;
    }

    /** The encoder profile set (MediaCodecInfo.CodecProfileLevel), 0 when none was. */
    public int getVideoEncodingProfile() {
        return mVideoProfile;
    }

    public double getCaptureRate() {
        return mCaptureRate;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        sLastRecorder = realRecorder();
        mRecordedMs = 0;
        mPaused = false;
        mStartedAt = SystemClock.uptimeMillis();
        // At its duration limit the media server stops recording and tells the app.
        int limit = getMaxDuration();
        MediaRecorder.OnInfoListener listener = getInfoListener();
        if (limit > 0 && listener != null) {
            MediaRecorder recorder = realRecorder();
            int run = ++mRuns;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (run == mRuns) {
                    listener.onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                }
            }, limit);
        }
    }

    @Implementation
    protected void pause() {
        if (!mPaused) {
            mRecordedMs += SystemClock.uptimeMillis() - mStartedAt;
            mPaused = true;
        }
    }

    @Implementation
    protected void resume() {
        if (mPaused) {
            mStartedAt = SystemClock.uptimeMillis();
            mPaused = false;
        }
    }

    @Override
    @Implementation
    protected void stop() {
        mRuns++;
        if (!mPaused) {
            mRecordedMs += SystemClock.uptimeMillis() - mStartedAt;
        }
        if (getMaxDuration() > 0) {
            mRecordedMs = Math.min(mRecordedMs, getMaxDuration());
        }
        super.stop();
        if (mFailStop) {
            mFailStop = false;
            throw new RuntimeException("stop failed.");
        }
        FileDescriptor fd = getOutputFileDescriptor();
        if (fd != null) {
            try {
                // The container the encoder wrote: a header and a sample per recorded second.
                FileOutputStream out = new FileOutputStream(fd);
                out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
                out.write(new byte[(int) Math.max(1, mRecordedMs / 1000) * 1024]);
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            DataSource source = DataSource.toDataSource(fd, 0, 0x7ffffffffffffffL);
            // The app stops its recorders on threads of their own; the metadata store is one map.
            synchronized (ShadowMediaMetadataRetriever.class) {
                ShadowMediaMetadataRetriever.addMetadata(source,
                        MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(mRecordedMs));
                ShadowMediaMetadataRetriever.addMetadata(source,
                        MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            }
        }
        MediaRecorder recorder = realRecorder();
        MediaRecorder.OnInfoListener listener = getInfoListener();
        int tracks = mAudio ? 2 : 1;
        if (listener != null) {
            Handler main = new Handler(Looper.getMainLooper());
            for (int track = 1; track <= tracks; track++) {
                int what = (track << 28) | TRACK_COMPLETION;
                main.post(() -> listener.onInfo(recorder, what, 0));
            }
        }
    }

    private MediaRecorder realRecorder() {
        return org.robolectric.util.ReflectionHelpers.getField(this, "realMediaRecorder");
    }
}
