/*
 * Plays the camera's feedback sounds and vibrations through two back ends: a SoundPool holding raw
 * resources for the shutter, timer and burst cues, and a MediaActionSound for the system shutter
 * and video start/stop clicks. loadAllSounds must run before any play call has an effect, because
 * both players stay null until then and every play path skips a null player. unloadAllSounds
 * releases both and nulls them, so later calls become silent until the sounds are loaded again.
 * Record feedback is a vibration, plus the system video clicks only when
 * ApiHelper.isForceCameraSound() is true.
 */
package com.syteza.camera.util

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaActionSound
import android.media.SoundPool
import android.os.Vibrator
import android.util.SparseIntArray
import com.syteza.camera.common.R
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.Log

/**
 * Creates a {@link SoundPlayer} using the given context.
 *
 * @param context The context used to load the sounds.
 */
class SoundPlayer(context: Context) {

    private val TAG = Log.Tag("SoundPlayer")

    /**
     * Keys accepted by play; they select a resource and volume and are not themselves SoundPool
     * ids.
     */
    private val SOUND_SHUTTER = 1
    private val SOUND_RECORD = 2
    private val SOUND_TIMER_INCREMENT = 3
    private val SOUND_TIMER_FINAL_SECOND = 4
    private val SOUND_CONTINUOUS_SHOT = 5

    /**
     * Per-channel volumes for SoundPool.play, in the range 0.0 to 1.0; only the single shutter
     * plays at full volume.
     */
    private val SHUTTER_VOLUME = 1.0f
    private val CONTINUOUS_SHUTTER_VOLUME = 0.15f
    private val OTHER_VOLUME = 0.15f

    private val mContext: Context = context
    private var mSoundPool: SoundPool? = null
    /**
     * Maps raw resource id to the id SoundPool returned when loading it; filled by loadSound and
     * read by play and unloadSound.
     */
    private var mResourceToSoundId: SparseIntArray = SparseIntArray()

    /**
     * Creates the sound pool if needed and loads all sounds.
     */
    fun loadAllSounds() {
        if (mSoundPool == null) {
            // A single stream means at most one of these sounds plays at a time.
            mSoundPool = SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(
                    AudioAttributes.Builder().apply {
                        setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        // Asks that the sonification be audible.
                        setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    }.build()
                ).build()
        }

        loadSound(R.raw.timer_final_second)
        loadSound(R.raw.timer_increment)
        loadSound(R.raw.shutter)
        loadSound(R.raw.continuous_shot)

        // Load media action sound.
        mMediaActionSound = MediaActionSound()
        // A new MediaActionSound is created on every call, replacing any previous one without
        // releasing it.
        mMediaActionSound!!.load(MediaActionSound.SHUTTER_CLICK)
        mMediaActionSound!!.load(MediaActionSound.START_VIDEO_RECORDING)
        mMediaActionSound!!.load(MediaActionSound.STOP_VIDEO_RECORDING)
    }

    /**
     * Releases all loaded sounds.
     */
    fun unloadAllSounds() {
        // Sounds are unloaded before the pool is released, while the pool can still accept the
        // ids.
        unloadSound(R.raw.timer_final_second)
        unloadSound(R.raw.timer_increment)
        unloadSound(R.raw.shutter)
        unloadSound(R.raw.continuous_shot)
        if (mSoundPool != null) {
            mSoundPool!!.release()
        }
        mSoundPool = null

        // Unload media action sound.
        if (mMediaActionSound != null) {
            mMediaActionSound!!.release()
        }
        mMediaActionSound = null
    }

    fun playVibrateOnly() {
        // Vibrates for 5 ms without any sound.
        vibrate(5)
    }

    fun playShutterSound() {
        play(SOUND_SHUTTER)
    }

    /**
     * Plays the system shutter click even though the pooled shutter is not used; failures are only
     * logged.
     */
    fun playForceShutterSound() {
        try {
            if (mMediaActionSound != null) {
                mMediaActionSound!!.play(MediaActionSound.SHUTTER_CLICK)
            }
        } catch (e: Exception) {
            Log.e(TAG, "can not play shutter click")
        }
    }

    fun playRecordSound(isStartRecord: Boolean) {
        // Vibrates for 10 ms; the SoundPool part plays nothing, since the record case loads no
        // resource.
        play(SOUND_RECORD)
        if (ApiHelper.isForceCameraSound()) {
            try {
                if (isStartRecord) {
                    if (mMediaActionSound != null) {
                        mMediaActionSound!!.play(MediaActionSound.START_VIDEO_RECORDING);
                    }
                } else {
                    if (mMediaActionSound != null) {
                        mMediaActionSound!!.play(MediaActionSound.STOP_VIDEO_RECORDING);
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "can not play video click");
            }
        }
    }

    fun playTimerIncreaseSound() {
        play(SOUND_TIMER_INCREMENT)
    }

    fun playTimerFinalSound() {
        play(SOUND_TIMER_FINAL_SECOND)
    }

    fun playBurstSound() {
        play(SOUND_CONTINUOUS_SHOT)
    }

    private var mMediaActionSound: MediaActionSound? = null

    private fun play(soundType: Int) {
        var soundId = 0
        var volume = OTHER_VOLUME
        var resId: Int = 0
        if (soundType == SOUND_SHUTTER) {
            resId = R.raw.shutter
            volume = SHUTTER_VOLUME
        } else if (soundType == SOUND_RECORD) {
            // With resId 0, the lookup below finds no entry and returns SparseIntArray's default
            // of 0.
            resId = 0
            vibrate(10)
        } else if (soundType == SOUND_TIMER_INCREMENT) {
            resId = R.raw.timer_increment
        } else if (soundType == SOUND_TIMER_FINAL_SECOND) {
            resId = R.raw.timer_final_second
        } else if (soundType == SOUND_CONTINUOUS_SHOT) {
            resId = R.raw.continuous_shot
            volume = CONTINUOUS_SHUTTER_VOLUME
        }
        // A resource that was never loaded also yields 0, so an unknown soundType falls back to
        // resource 0 at OTHER_VOLUME.
        var tempResourceToSoundId = mResourceToSoundId.get(resId)
        soundId = tempResourceToSoundId
        if (mSoundPool != null) {
            // Equal left and right volume, priority 0, no loop, normal playback rate.
            mSoundPool!!.play(soundId, volume, volume, 0, 0, 1.0f)
        }
    }

    private fun vibrate(length: Int) {
        val vibrator: Vibrator = AndroidServices.instance().provideVibrator()
        // Vibrator.vibrate takes a duration in milliseconds.
        vibrator.vibrate(length.toLong())
    }

    /**
     * Loads a sound with the given resource and remembers its sound id.
     *
     * @param resourceId The resource id of the sound to load.
     */
    private fun loadSound(resourceId: Int) {
        // Priority 1 is passed to load; if the pool is null, nothing is loaded or stored.
        val soundId = mSoundPool?.load(mContext, resourceId, 1)
        if (soundId != null) {
            mResourceToSoundId.put(resourceId, soundId)
        }
    }

    private fun unloadSound(resourceId: Int) {
        val soundId = mResourceToSoundId.get(resourceId)
        // A resource missing from the map gives id 0; a null pool makes this a no-op.
        mSoundPool?.unload(soundId)
    }
}
