/*
 * Audio and notification helpers for video recording: a microphone probe, audio focus requests,
 * key=value audio parameters for mic choice, audio zoom and HDR recording, and a do-not-disturb
 * toggle. silentRingMode stores the current interruption filter and notification policy in static
 * fields. restoreRingerMode puts them back and clears them, so the two are called as a pair. The
 * audio helpers return quietly when no AudioManager is provided.
 */
package com.syteza.camera.util;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.syteza.camera.developer.debug.Log;

public class VideoUtil {
    private static final Log.Tag TAG = new Log.Tag("VideoUtil");
    /**
     * These values are passed to setMicType as the zui_camera_mic parameter.
     */
    public static final int MIC_TYPE_BACK = 0;
    public static final int MIC_TYPE_FRONT = 1;
    public static final int MIC_TYPE_MULTI = 2;
    public static final int MIC_TYPE_EXIT = 3;
    public static final int MIC_TYPE_NO_AUDIO_ZOOM = 4;

    /**
     * Set by silentRingMode. restoreRingerMode resets the filter to -1 and the policy to null, and
     * a null policy means there is nothing to restore.
     */
    private static int mOriginalInterFilter;
    private static NotificationManager.Policy mOriginalNotiPolicy;

    /**
     * Probes the mic by briefly recording at 44100 Hz mono into a 44100-byte buffer. It reports
     * true only if the recorder starts out stopped and actually enters recording. Any exception
     * inside the try yields false, and the recorder is released in finally.
     */
    public static boolean validateMicAvailability() {
        int bufferSizeInBytes = 44100;

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, bufferSizeInBytes);
        try {
            boolean isAvailable = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;

            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
                isAvailable = false;
            }
            audioRecord.stop();
            return isAvailable;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            audioRecord.release();
        }
        return false;
    }
    /**
     * Requests transient focus on the music stream, or abandons it, with no listener registered;
     * the returned status is only logged.
     */
    public static void requestAudioFocus(boolean request) {
        AudioManager audioManager = AndroidServices.instance().provideAudioManager();
        if (audioManager == null) return;

        int result =  request
                ? audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                : audioManager.abandonAudioFocus(null);

        Log.d(TAG, (request ? "request" : "abandon") + " AudioFocus status is " + result);
    }

    public static void silentRingMode(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        // Only change the policy when notification policy access is granted
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(!notificationManager.isNotificationPolicyAccessGranted())
                return;
        }else{
            return;
        }
        // The originals are saved before anything changes, and below API 24 the method returns
        // without saving. Calling it again before restoreRingerMode would overwrite the saved
        // originals with the silenced state.
        mOriginalInterFilter = notificationManager.getCurrentInterruptionFilter();
        mOriginalNotiPolicy = notificationManager.getNotificationPolicy();

        notificationManager.setInterruptionFilter(
                NotificationManager.INTERRUPTION_FILTER_NONE);
        // Installs a policy built with zero for every argument, alongside the none filter.
        NotificationManager.Policy policy = new NotificationManager.Policy(0, 0, 0, 0);
        notificationManager.setNotificationPolicy(policy);
        Log.d(TAG, "SYSTEM RingMode --> silentRingMode");
    }

    /**
     * Restores only while the filter is still none, so a filter changed in the meantime is kept;
     * the saved state is cleared either way.
     */
    public static void restoreRingerMode(Context context) {
        if (mOriginalNotiPolicy == null)
            return;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null
                && notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
            notificationManager.setInterruptionFilter(
                    mOriginalInterFilter);
            notificationManager.setNotificationPolicy(
                    mOriginalNotiPolicy);
            Log.d(TAG, "SYSTEM RingMode --> REStoreRingerMode");
        }
        mOriginalNotiPolicy = null;
        mOriginalInterFilter = -1;
    }

    /**
     * Sends zui_camera_mic=<type> to the audio system; type is expected to be one of the MIC_TYPE
     * values.
     */
    public static void setMicType(int type) {
        Log.d(TAG, "setMicType = " + type);
        AudioManager audioManager = AndroidServices.instance().provideAudioManager();
        if (audioManager != null) {
            audioManager.setParameters("zui_camera_mic=" + type);
        }
    }

    /**
     * The zoom is formatted by float-to-string conversion, so 2.0 becomes zoomfactor=2.0.
     */
    public static void setAudioZoom(float zoom) {
        Log.d(TAG, "setAudioZoom = " + zoom);
        AudioManager audioManager = AndroidServices.instance().provideAudioManager();
        if (audioManager != null) {
            audioManager.setParameters("zoomfactor=" + zoom);
        }
    }

    /**
     * Sends parameters in a fixed order: the HDR flag, noise reduction off, ans following isHdr,
     * then orientation. HDR then gets 4 channels at 48000 Hz; otherwise inverted and facing are
     * reset and the channel count and rate are zeroed.
     */
    public static void setHdrRecord(boolean isHdr,boolean isLandscape) {
        Log.d(TAG, "setHdrRecord = " + isHdr);
        AudioManager audioManager = AndroidServices.instance().provideAudioManager();
        if (audioManager == null)
            return;

        audioManager.setParameters("hdr_record_on=" + isHdr);
        audioManager.setParameters("wnr_on=false");
        audioManager.setParameters("ans_on=" + isHdr);
        audioManager.setParameters("orientation=" +
                        (isLandscape ? "landscape" : "portrait"));
        if (isHdr) {
            audioManager.setParameters("hdr_audio_channel_count=4");
            audioManager.setParameters("hdr_audio_sampling_rate=48000");
        } else {
            audioManager.setParameters("inverted=false");
            audioManager.setParameters("facing=none");
            audioManager.setParameters("hdr_audio_channel_count=0");
            audioManager.setParameters("hdr_audio_sampling_rate=0");
        }
    }
}
