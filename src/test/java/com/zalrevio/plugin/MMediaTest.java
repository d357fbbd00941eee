/*
 * Checks MMedia's recording and playback actions against Robolectric's audio record and media
 * player. setUp grants the microphone permission, starts the host and installs a microphone source
 * that feeds a fixed run of samples, so the written WAV file can be compared sample by sample.
 * Recording goes startRecord, pauseRecord, resumeRecord, stopRecord. Playback needs play before
 * the position and duration calls, and calls in the wrong order or with bad values are refused
 * with an error answer.
 */
package com.zalrevio.plugin;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.zalrevio.core.APPContext;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class MMediaTest {

    /**
     * 4000 samples of 16-bit mono at 16000 Hz make a quarter second of sound and 8000 bytes of
     * data.
     */
    private static final int SAMPLES = 4000;

    private Activity activity;
    private CordovaPlugin media;

    @Before
    public void setUp() {
        shadowOf(APPContext.get()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = PluginHost.start().get();
        media = PluginHost.plugin(activity, "MMedia");
        // The microphone hands out SAMPLES samples (i * 7), then nothing more.
        final int[] fed = {0};
        // fed counts the samples handed out across reads, so each read continues the sequence
        // where the last one stopped.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // n is what fits in the request and is still left; after the last sample it is 0.
                int n = Math.min(size, SAMPLES - fed[0]);
                for (int i = 0; i < n; i++) {
                    buffer[offset + i] = (short) ((fed[0] + i) * 7);
                }
                fed[0] += n;
                // With nothing left, a short sleep keeps the recording loop from spinning on empty
                // reads.
                if (n == 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the source so later tests do not read from this microphone.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAWavWithHeaderAndTheSamplesFedIn() throws Exception {
        File wav = new File(activity.getCacheDir(), "voice/rec.wav");
        assertOk(PluginHost.exec(media, "startRecord", wav.getAbsolutePath()));
        RecordingCallback amplitude;
        // Polls for up to 5 s until the reported amplitude reaches 27993.00, the last and largest
        // sample, 3999 * 7.
        long end = System.currentTimeMillis() + 5000;
        do {
            amplitude = PluginHost.exec(media, "getCurrentAmplitude");
        } while (!amplitude.lastMessage().equals("\"27993.00\"") && System.currentTimeMillis() < end);
        assertEquals("\"27993.00\"", amplitude.lastMessage());
        assertOk(PluginHost.exec(media, "pauseRecord"));
        assertOk(PluginHost.exec(media, "resumeRecord"));
        RecordingCallback stop = PluginHost.exec(media, "stopRecord");
        // stopRecord answers the file's path as a JSON string.
        assertEquals(JSONObject.quote(wav.getAbsolutePath()), stop.lastMessage());

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 2 bytes per sample: 44 + 8000 = 8044.
        assertEquals(44 + SAMPLES * 2, bytes.capacity());
        assertEquals("RIFF", ascii(bytes, 0));
        // The RIFF size counts everything after its first 8 bytes: 36 + 8000 = 8036.
        assertEquals(36 + SAMPLES * 2, bytes.getInt(4));
        assertEquals("WAVE", ascii(bytes, 8));
        assertEquals("fmt ", ascii(bytes, 12));
        // Format 1 (PCM) at byte 20, one channel at 22, 16000 Hz at 24 and 16 bits per sample at
        // 34.
        assertEquals(1, bytes.getShort(20));
        assertEquals(1, bytes.getShort(22));
        assertEquals(16000, bytes.getInt(24));
        assertEquals(16, bytes.getShort(34));
        assertEquals("data", ascii(bytes, 36));
        assertEquals(SAMPLES * 2, bytes.getInt(40));
        // Each sample comes back little-endian as it was fed: sample i is i * 7, so sample 3 is
        // 21.
        for (int i = 0; i < SAMPLES; i++) {
            assertEquals((short) (i * 7), bytes.getShort(44 + i * 2));
        }
    }

    @Test
    public void playsAFileWithTransportControls() throws Exception {
        File file = new File(activity.getCacheDir(), "song.wav");
        // The file only has to exist; the player's shadow takes the duration from the media info
        // registered next.
        Files.write(file.toPath(), new byte[64]);
        // The media is 2500 ms long and is ready without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2500, 0));

        assertOk(PluginHost.exec(media, "play", "file://" + file.getAbsolutePath()));
        // Times are answered in seconds with two decimals: 2500 ms reads 2.50, and the 1200 ms
        // seek later reads 1.20.
        assertEquals("\"2.50\"", PluginHost.exec(media, "getDuration").lastMessage());
        assertOk(PluginHost.exec(media, "seekTo", 1200));
        // The seek completes on the main looper, so the looper is idled before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"1.20\"", PluginHost.exec(media, "getCurrentPosition").lastMessage());
        assertOk(PluginHost.exec(media, "setVolume", "0.5"));
        assertOk(PluginHost.exec(media, "pause"));
        assertOk(PluginHost.exec(media, "stop"));
        // After stop there is no playback, so the position is refused again.
        assertError(PluginHost.exec(media, "getCurrentPosition"), -1, "请先开始播放");
    }

    @Test
    public void refusesMistakesBeforeTouchingMicrophoneOrPlayer() throws Exception {
        // A storage path must be given and must end in .wav; both refusals carry code 1001, while
        // calls made in the wrong order carry -1.
        assertError(PluginHost.exec(media, "startRecord", ""), 1001, "请填写存储的路径");
        assertError(PluginHost.exec(media, "startRecord", activity.getCacheDir() + "/a.mp3"), 1001, "仅支持wav格式");
        assertError(PluginHost.exec(media, "stopRecord"), -1, "请先开始录制");
        assertError(PluginHost.exec(media, "getCurrentAmplitude"), -1, "请先开始录制");
        assertError(PluginHost.exec(media, "getCurrentPosition"), -1, "请先开始播放");
        assertError(PluginHost.exec(media, "getDuration"), -1, "请先开始播放");
        // Volume must lie between 0.0 and 1.0, so 1.5 is refused with code 1001.
        assertError(PluginHost.exec(media, "setVolume", "1.5"), 1001, "取值范围为0.0 ~ 1.0");

        String wav = activity.getCacheDir() + "/twice.wav";
        assertOk(PluginHost.exec(media, "startRecord", wav));
        // A second start while recording is refused; release ends the recording, after which
        // stopRecord has nothing to stop.
        assertError(PluginHost.exec(media, "startRecord", wav), -1, "正在录制中");
        assertOk(PluginHost.exec(media, "release"));
        assertError(PluginHost.exec(media, "stopRecord"), -1, "请先开始录制");
    }

    /**
     * Reads four bytes straight from the backing array at an absolute offset, so the buffer's byte
     * order plays no part.
     */
    private static String ascii(ByteBuffer bytes, int at) {
        return new String(bytes.array(), at, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static void assertOk(RecordingCallback callback) {
        assertEquals(PluginResult.Status.OK.ordinal(), callback.lastStatus());
    }

    private static void assertError(RecordingCallback callback, int code, String message) throws Exception {
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        JSONObject json = new JSONObject(callback.lastMessage());
        assertEquals(code, json.getInt("code"));
        assertEquals(message, json.getString("message"));
    }
}
