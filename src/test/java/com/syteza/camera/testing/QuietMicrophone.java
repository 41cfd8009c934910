package com.syteza.camera.testing;

/*
 * Stand-in for the device's microphone (test side): an AudioRecord reads silence, as much as the
 * recording's rate gives in the time, blocking like a device's read does (Robolectric's default
 * source returns at once, so a reader loops without pause).
 */

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;

final class QuietMicrophone implements ShadowAudioRecord.AudioRecordSource {

    private final long bytesPerSecond;

    QuietMicrophone(AudioRecord record) {
        int sampleBytes = record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        bytesPerSecond = (long) record.getSampleRate() * record.getChannelCount() * sampleBytes;
    }

    @Override
    public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
        return waitFor(size);
    }

    @Override
    public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
        int n = Math.min(buffer.remaining(), size);
        buffer.put(new byte[n]);
        return waitFor(n);
    }

    private int waitFor(int bytes) {
        try {
            Thread.sleep(bytes * 1000L / Math.max(bytesPerSecond, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bytes;
    }
}
