/*
 * Makes the platform audio output play in step with the emulated uptime clock. play starts a
 * timer, pause and stop bank the frames played so far, and each write takes only the whole frames
 * that fit in the unplayed part of the buffer. The playback head reports frames played, never more
 * than were written.
 */
package com.telvenia.radioxdevel;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * The device's audio output plays in step with its clock and takes only what fits in its buffer
 * (the host's AudioTrack would swallow any amount at once and drain the stream's buffer).
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long written;
    private long playedBefore;
    private long playingSince = -1;

    /**
     * Banked frames plus elapsed uptime times sample rate, capped at frames written; e.g. 500 ms
     * at 44100 Hz adds 22050 frames.
     */
    private long played() {
        long now = playingSince < 0 ? 0
                : (SystemClock.uptimeMillis() - playingSince) * track.getSampleRate() / 1000;
        return Math.min(written, playedBefore + now);
    }

    private int frameBytes() {
        return track.getChannelCount() * (track.getAudioFormat() == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
    }

    @Override
    @Implementation
    protected void play() {
        super.play();
        // A repeated play while already running keeps the first start time, so elapsed time is not
        // lost.
        if (playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected void native_pause() {
        playedBefore = played();
        playingSince = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        written = 0;
        playedBefore = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) played();
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
        // Room is buffer frames minus unplayed frames; e.g. a 4096-frame buffer with 5000 written
        // and 2000 played leaves 1096, so a 2500-frame write is cut to 1096 frames.
        long room = track.getBufferSizeInFrames() - (written - played());
        int fits = (int) Math.min(size / frameBytes(), Math.max(0, room)) * frameBytes();
        int taken = fits == 0 ? 0 : super.native_write_native_bytes(data, position, fits, format, blocking);
        // Only frames the parent actually took count as written.
        written += taken / frameBytes();
        return taken;
    }
}
