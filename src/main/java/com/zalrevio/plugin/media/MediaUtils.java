/*
 * Keeps one shared recorder and one player. startRecording opens the wav file with a placeholder
 * header and starts a background thread that copies microphone PCM into it. Pause and resume
 * toggle the recorder and a flag the thread polls, and stopRecording ends the thread and waits for
 * it to write the real header. Playback goes through a single MediaPlayer that each startPlaying
 * replaces and releasePlayer frees. The commands answer through a CallbackWrapper, with an error
 * when called in the wrong state.
 */
package com.zalrevio.plugin.media;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.zalrevio.core.base.CallbackWrapper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * MMedia 的录音与播放：录音由 AudioRecord 写成 wav（16kHz、单声道、16位），播放用 MediaPlayer。
 * The float getters return -1 when nothing is recording or playing.
 */
public class MediaUtils {

    private static final int SAMPLE_RATE = 16000;
    /**
     * Size of the PCM wav header reserved at the start of each file and filled in by
     * writeWavHeader.
     */
    private static final int WAV_HEADER_SIZE = 44;

    private static MediaUtils instance;

    private Activity activity;

    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording;
    private volatile boolean recordPaused;
    /**
     * Peak absolute sample of the last buffer read, from 0 to 32768; volatile because the
     * recording thread writes it and getCurrentAmplitude reads it on the caller's thread.
     */
    private volatile float amplitude;
    private String recordPath;

    private MediaPlayer mediaPlayer;

    public static synchronized MediaUtils getInstance() {
        if (instance == null) {
            instance = new MediaUtils();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startRecording(String absPath, CallbackWrapper callback) {
        if (recording) {
            callback.error(-1, "正在录制中");
            return;
        }
        // A zero or negative minimum, which is an error code, leaves record null so the failure
        // path below reports it.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = bufferSize <= 0 ? null : new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
            if (record != null) {
                record.release();
            }
            callback.error(-1, "录音初始化失败");
            return;
        }
        final RandomAccessFile wav;
        try {
            wav = new RandomAccessFile(absPath, "rw");
            // Truncates any earlier file, then writes 44 zero bytes so that samples start after
            // the header space.
            wav.setLength(0);
            wav.write(new byte[WAV_HEADER_SIZE]);
        } catch (IOException e) {
            record.release();
            callback.error(-1, e.getMessage());
            return;
        }
        audioRecord = record;
        recordPath = absPath;
        recording = true;
        recordPaused = false;
        amplitude = 0;
        record.startRecording();
        // The buffer size is given in bytes, and each 16-bit sample takes two of them, so half as
        // many shorts fill it.
        final short[] buffer = new short[bufferSize / 2];
        recordThread = new Thread(() -> {
            byte[] bytes = new byte[buffer.length * 2];
            try {
                while (recording) {
                    // While paused the recorder is stopped, so the thread sleeps in 20 ms steps
                    // instead of reading.
                    if (recordPaused) {
                        Thread.sleep(20);
                        continue;
                    }
                    int read = record.read(buffer, 0, buffer.length);
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        // Stores each sample little-endian as wav requires: sample 0x1234 becomes
                        // bytes 0x34, 0x12.
                        bytes[i * 2] = (byte) buffer[i];
                        bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                        peak = Math.max(peak, Math.abs(buffer[i]));
                    }
                    if (read > 0) {
                        wav.write(bytes, 0, read * 2);
                        amplitude = peak;
                    }
                }
                // Reached only when the loop ends normally and the final length is known; an
                // exception skips it, but finally still closes the file.
                writeWavHeader(wav);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    wav.close();
                } catch (IOException ignored) {
                }
            }
        }, "MediaUtils-record");
        recordThread.start();
        callback.success();
    }

    public void pauseRecord(CallbackWrapper callback) {
        if (!recording || recordPaused) {
            callback.error(-1, "请先开始录制");
            return;
        }
        recordPaused = true;
        audioRecord.stop();
        callback.success();
    }

    public void resumeRecord(CallbackWrapper callback) {
        if (!recording || !recordPaused) {
            callback.error(-1, "录音未暂停");
            return;
        }
        audioRecord.startRecording();
        recordPaused = false;
        callback.success();
    }

    /**
     * Ends the recording thread, completes the wav header and answers the file's path.
     */
    public void stopRecording(CallbackWrapper callback) {
        if (!recording) {
            if (callback != null) {
                callback.error(-1, "请先开始录制");
            }
            return;
        }
        // Cleared before stopping so the loop exits after its current read.
        recording = false;
        audioRecord.stop();
        try {
            // Waiting for the thread means the header is written and the file closed before the
            // path is reported, and that no read is still using the recorder when it is released.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        if (callback != null) {
            callback.success(recordPath);
        }
    }

    public float getCurrentAmplitude() {
        // While paused this keeps the peak from the last buffer read before the pause.
        return recording ? amplitude : -1.0f;
    }

    private static void writeWavHeader(RandomAccessFile wav) throws IOException {
        // Example: one second of audio is 16000 samples of 2 bytes, so a 32044-byte file gives
        // dataSize 32000, a RIFF size of 32036 and a byteRate of 32000.
        int dataSize = (int) wav.length() - WAV_HEADER_SIZE;
        int byteRate = SAMPLE_RATE * 2;
        wav.seek(0);
        wav.writeBytes("RIFF");
        wav.writeInt(Integer.reverseBytes(36 + dataSize));
        wav.writeBytes("WAVEfmt ");
        wav.writeInt(Integer.reverseBytes(16));
        // Audio format 1 (PCM), then one channel; every field is little-endian, hence the
        // reverseBytes around RandomAccessFile's big-endian writes.
        wav.writeShort(Short.reverseBytes((short) 1));
        wav.writeShort(Short.reverseBytes((short) 1));
        wav.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        wav.writeInt(Integer.reverseBytes(byteRate));
        wav.writeShort(Short.reverseBytes((short) 2));
        wav.writeShort(Short.reverseBytes((short) 16));
        wav.writeBytes("data");
        wav.writeInt(Integer.reverseBytes(dataSize));
    }

    public void startPlaying(String absPath, CallbackWrapper callback) {
        if (!new File(absPath).isFile()) {
            callback.error(1001, "文件不存在");
            return;
        }
        // Frees any earlier player first, so at most one MediaPlayer exists at a time.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(absPath);
            // Prepares synchronously, so a bad or unsupported file fails here and is reported
            // before playback starts.
            player.prepare();
        } catch (Exception e) {
            player.release();
            callback.error(-1, e.getMessage());
            return;
        }
        mediaPlayer = player;
        player.start();
        callback.success();
    }

    public void onPause(CallbackWrapper callback) {
        if (mediaPlayer == null) {
            callback.error(-1, "请先开始播放");
            return;
        }
        // Succeeds without change when playback is already paused or has finished.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        callback.success();
    }

    public void stopPlaying(CallbackWrapper callback) {
        if (mediaPlayer == null) {
            callback.error(-1, "请先开始播放");
            return;
        }
        releasePlayer();
        callback.success();
    }

    /** Seconds played so far. */
    public float getCurrentPositionAudio() {
        // MediaPlayer reports milliseconds, so 2500 becomes 2.5 seconds.
        return mediaPlayer == null ? -1.0f : mediaPlayer.getCurrentPosition() / 1000f;
    }

    /** Length of the playing file in seconds. */
    public float getDuration() {
        return mediaPlayer == null ? -1.0f : mediaPlayer.getDuration() / 1000f;
    }

    public void seekToAudio(int msec, CallbackWrapper callback) {
        if (mediaPlayer == null) {
            callback.error(-1, "请先开始播放");
            return;
        }
        // Takes milliseconds, unlike the getters, which answer seconds.
        mediaPlayer.seekTo(msec);
        callback.success();
    }

    public void setVolume(float volume, CallbackWrapper callback) {
        if (mediaPlayer == null) {
            callback.error(-1, "请先开始播放");
            return;
        }
        mediaPlayer.setVolume(volume, volume);
        callback.success();
    }

    /**
     * Stops any recording and playback; the callback may be null (MMedia.onDestroy).
     */
    public void release(CallbackWrapper callback) {
        if (recording) {
            // With a null callback stopRecording reports nothing, and release answers once below.
            stopRecording(null);
        }
        releasePlayer();
        activity = null;
        if (callback != null) {
            callback.success();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
