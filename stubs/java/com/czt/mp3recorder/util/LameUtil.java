/*
 * Stand-in for mp3recorder's LameUtil (com.czt.mp3recorder, not served; the original calls the native LAME library).
 * The encoding is done by the served Java LAME port de.sciss:jump3r.
 */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/** One MP3 encoder at a time, fed with 16-bit PCM samples. */
public class LameUtil {

    private static LameEncoder encoder;
    private static int channels = 1;

    /** The MP3 keeps the input rate (the app passes the same value as outSamplerate). */
    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        channels = inChannel;
        AudioFormat source = new AudioFormat(inSamplerate, 16, inChannel, true, false);
        encoder = new LameEncoder(source, outBitrate,
                inChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes samples from the left (and, in stereo, right) buffer; returns the MP3 bytes written to mp3buf. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            pos = putSample(pcm, pos, bufferLeft[i]);
            if (channels > 1) {
                pos = putSample(pcm, pos, bufferRight[i]);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    private static int putSample(byte[] pcm, int pos, short sample) {
        pcm[pos] = (byte) sample;
        pcm[pos + 1] = (byte) (sample >> 8);
        return pos + 2;
    }

    /** Writes the last frames to mp3buf; returns their byte count. */
    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        encoder.close();
    }
}
