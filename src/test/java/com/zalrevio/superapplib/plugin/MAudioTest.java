/*
 * Tests the MAudio plugin under Robolectric: recording from a shadowed microphone, stopping to get
 * a PCM file and an MP3 written by a background encoder thread, recovering after a failed
 * recording, playback and its end event, speech to text, and the error answers. setUp grants
 * RECORD_AUDIO, starts a host activity, creates CameraLauncher before MAudio so localIds can be
 * mapped to paths, and installs a microphone source that serves a fixed tone and counts what it
 * served in fed. The tests wait on that counter and on the encoder thread's liveness before
 * reading files, and tearDown removes the source again.
 */
package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.app.Activity;

import com.zalrevio.core.APPContext;
import com.zalrevio.superapplib.R;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class MAudioTest {

    /**
     * One second of audio at the 16 kHz rate that sample() uses; as 16-bit PCM that is 32000 bytes
     * on disk.
     */
    private static final int SAMPLES = 16000;

    /**
     * Running count of samples served by the source, read by waitFor in the test; atomic so the
     * count stays consistent whichever thread calls the source.
     */
    private final AtomicInteger fed = new AtomicInteger();
    private Activity activity;
    private CordovaPlugin audio;

    @Before
    public void setUp() {
        shadowOf(APPContext.get()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = PluginHost.start().get();
        // Created before MAudio, as in the upload tests, so CameraLauncher.localIdToPath and
        // pathToLocalId work on the ids MAudio returns.
        PluginHost.plugin(activity, "CameraLauncher");
        audio = PluginHost.plugin(activity, "MAudio");
        // The microphone hands out one second of a 440 Hz tone, then nothing more.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Each read continues where the last stopped, so the tone runs on across reads of
                // any size.
                int start = fed.get();
                // Serves at most what is left: a read of 1024 at start 15872 gets 128, and once
                // 16000 are served every read gets 0.
                int n = Math.min(size, SAMPLES - start);
                for (int i = 0; i < n; i++) {
                    buffer[offset + i] = sample(start + i);
                }
                fed.addAndGet(n);
                // When exhausted the source sleeps briefly, so a recording loop that keeps reading
                // does not spin at full speed on zero-length reads.
                if (n == 0) {
                    sleep(5);
                }
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // The shadow's source is static, so clearing it keeps this tone source out of later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordThenStopGivesPcmAndMp3WithTheSamples() throws Exception {
        RecordingCallback start = PluginHost.exec(audio, "startRecord");
        // The start must answer once within the wait, with code 0.
        assertTrue(start.await(1, 10000));
        assertEquals(0, json(start).getInt("code"));
        // Stopping only after all 16000 samples were served lets the file be checked against the
        // whole tone.
        waitFor(() -> fed.get() == SAMPLES);

        RecordingCallback stop = PluginHost.exec(audio, "stopRecord");
        JSONObject stopped = json(stop);
        assertEquals(0, stopped.getInt("code"));
        File pcm = new File(CameraLauncher.localIdToPath(stopped.getString("localId")));
        // The MP3 is found by swapping the extension of the PCM path that the returned localId
        // maps to.
        File mp3 = new File(pcm.getPath().replace(".pcm", ".mp3"));
        assertEquals(new File(activity.getExternalFilesDir(null), "msc"), pcm.getParentFile());
        // Both conditions are needed: the PCM holds all 32000 bytes and the thread named
        // DataEncodeThread has ended, so the MP3 is complete.
        waitFor(() -> pcm.length() == SAMPLES * 2 && !encoderRunning());

        // The samples are read back as little-endian 16-bit values and each must equal sample(i),
        // so none were dropped, reordered or scaled.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < SAMPLES; i++) {
            assertEquals(sample(i), bytes.getShort(i * 2));
        }
        byte[] encoded = Files.readAllBytes(mp3.toPath());
        // One second of 16 kHz mono at 128 kbit/s: MPEG-2 layer III frames, about 16 KB.
        assertTrue(encoded.length > 8000 && encoded.length < 24000);
        assertEquals(0xFF, encoded[0] & 0xFF);
        assertEquals(0xF2, encoded[1] & 0xFE); // frame sync, MPEG-2, layer III
        assertEquals(0xC0, encoded[3] & 0xC0); // one channel
    }

    @Test
    public void aRecordingThatFailsIsReleasedAndTheNextOneStarts() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Every read fails, so the recording breaks as soon as it reads.
                throw new IllegalStateException("microphone lost");
            }
        });
        assertTrue(PluginHost.exec(audio, "startRecord").await(1, 10000));
        // Waits for the encoder thread to end, showing the failed recording was torn down.
        waitFor(() -> !encoderRunning());

        RecordingCallback again = PluginHost.exec(audio, "startRecord");
        assertTrue(again.await(1, 10000));
        // A second start is accepted with code 0, unlike the refusal of a second start while a
        // recording is live.
        assertEquals(0, new JSONObject(again.results.get(0).getMessage()).getInt("code"));
    }

    @Test
    public void playingToTheEndFiresOnVoicePlayEnd() throws Exception {
        File pcm = new File(activity.getExternalFilesDir(null), "msc/voice.pcm");
        pcm.getParentFile().mkdirs();
        // 32000 zero bytes: one second of silence in the 16-bit 16 kHz layout recorded above.
        Files.write(pcm.toPath(), new byte[32000]);
        String localId = CameraLauncher.pathToLocalId(pcm.getAbsolutePath());

        // The end listener is registered before playVoice so it is already in place when playback
        // finishes.
        RecordingCallback end = PluginHost.exec(audio, "onVoicePlayEnd");
        RecordingCallback play = PluginHost.exec(audio, "playVoice", new JSONObject().put("localId", localId));
        assertTrue(play.await(1, 5000));
        assertEquals(0, json(play).getInt("code"));
        assertTrue(end.await(1, 5000));
        // The end result keeps its callback, so the listener stays registered for later playbacks.
        assertTrue(end.last().getKeepCallback());
        assertEquals(localId, json(end).getString("localId"));
    }

    @Test
    public void speechToTextAnswersTheRecognizedText() throws Exception {
        File pcm = new File(activity.getExternalFilesDir(null), "msc/words.pcm");
        pcm.getParentFile().mkdirs();
        Files.write(pcm.toPath(), new byte[3200]);
        RecordingCallback text = PluginHost.exec(audio, "translateVoice",
                new JSONObject().put("localId", CameraLauncher.pathToLocalId(pcm.getAbsolutePath())));
        assertTrue(text.await(1, 5000));
        assertEquals(PluginResult.Status.OK.ordinal(), text.lastStatus());
        assertEquals(0, json(text).getInt("code"));
        // Only the presence of a text key is checked, not what was recognized from the 3200 zero
        // bytes.
        assertTrue(json(text).has("text"));
    }

    @Test
    public void refusesStopWithoutRecordSecondRecordAndMissingFiles() throws Exception {
        // Stopping with no recording running is refused with plugin_no_record.
        assertError(PluginHost.exec(audio, "stopRecord"), R.string.plugin_no_record);

        assertTrue(PluginHost.exec(audio, "startRecord").await(1, 10000));
        RecordingCallback again = PluginHost.exec(audio, "startRecord");
        assertTrue(again.await(1, 10000));
        assertError(again, R.string.plugin_recording_no_retry);
        // Ends the recording started above, so the refusal of the second start left the first one
        // running.
        assertEquals(0, json(PluginHost.exec(audio, "stopRecord")).getInt("code"));

        JSONObject missing = new JSONObject().put("localId",
                CameraLauncher.pathToLocalId(activity.getCacheDir() + "/none.pcm"));
        RecordingCallback play = PluginHost.exec(audio, "playVoice", missing);
        assertTrue(play.await(1, 5000));
        assertError(play, R.string.plugin_not_find_wav);
        RecordingCallback text = PluginHost.exec(audio, "translateVoice", missing);
        assertTrue(text.await(1, 5000));
        assertError(text, R.string.plugin_not_find_wav);
        // Stopping playback of a file that was never played still answers code 0.
        assertEquals(0, json(PluginHost.exec(audio, "stopVoice", missing)).getInt("code"));
    }

    private static short sample(int i) {
        // A 440 Hz sine at 16 kHz with peak 8000, well inside the short range; i = 9 gives 8000 *
        // sin(1.5551) = 7999.01, truncated to 7999.
        return (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
    }

    /**
     * Scans all live threads by name; this is how the test learns that the MP3 encoder has
     * finished.
     */
    private static boolean encoderRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DataEncodeThread") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls every 20 ms and fails with "timed out" after 10 seconds.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            // An interrupt only cuts the pause short; callers recheck their condition anyway.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static JSONObject json(RecordingCallback callback) throws Exception {
        return new JSONObject(callback.lastMessage());
    }

    /**
     * An error answer must have ERROR status, code -1 and the localized text of the given resource
     * as its message.
     */
    private void assertError(RecordingCallback callback, int message) throws Exception {
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        assertEquals(-1, json(callback).getInt("code"));
        assertEquals(activity.getString(message), json(callback).getString("message"));
    }
}
