/*
 * Runs DocServicePlugin against a local DocServer that is started per test with token "tok" and a
 * storage folder in the cache directory. Each test uploads a 3000-byte random file and checks the
 * staged results, the server's records and the bytes downloaded. The server fields presigned,
 * partSize and httpMethod are set before an upload to choose how the parts are sent. Uploads go
 * through put, which polls until the final result arrives. Other actions go through run with an
 * expected result count, and tearDown stops the server.
 */
package com.zalrevio.plugin.docservice;

import android.app.Activity;

import com.zalrevio.stubs.docservice.DocServer;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * DocServicePlugin against the document server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocServicePluginTest {

    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private DocServer server;
    private String serverUrl;
    private Activity activity;
    private CordovaPlugin plugin;
    private File local;
    private byte[] content;

    @Before
    public void setUp() throws Exception {
        activity = PluginHost.start().get();
        server = new DocServer("tok", new File(activity.getCacheDir(), "docserver"));
        // start returns the base URL that args passes as serverUrl.
        serverUrl = server.start();
        plugin = PluginHost.plugin(activity, "DocServicePlugin");
        local = new File(activity.getFilesDir(), "report.txt");
        content = new byte[3000];
        // A fixed seed of 3 gives the same bytes on every run.
        new java.util.Random(3).nextBytes(content);
        Files.write(local.toPath(), content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a fresh object, so a test can add keys without changing later calls.
     */
    private JSONObject args() throws Exception {
        return new JSONObject().put("serverUrl", serverUrl).put("token", "tok");
    }

    /**
     * Waits for n results with a 20 s limit; the action name is the failure message.
     */
    private RecordingCallback run(String action, JSONObject args, int n) throws Exception {
        RecordingCallback cb = PluginHost.exec(plugin, action, args);
        assertTrue(action, cb.await(n, 20000));
        return cb;
    }

    private String put(boolean v2) throws Exception {
        return put(v2, "季度报告.txt");
    }

    /**
     * putObject keeps the callback open while it reports. The loop waits up to 100 ms at a time
     * for one more result and stops at the first result without keepCallback, failing after 20 s.
     * The expected stages are [1], then a message starting with [2, and finally [3, guid]; the
     * guid is returned.
     */
    private String put(boolean v2, String fileName) throws Exception {
        RecordingCallback cb = PluginHost.exec(plugin, "putObject", args().put("isV2", v2)
                .put("localFilePath", local.getAbsolutePath()).put("fileName", fileName).put("subSysFolder", "tests"));
        long end = System.currentTimeMillis() + 20000;
        while (cb.last() == null || cb.last().getKeepCallback()) {
            assertTrue(System.currentTimeMillis() < end);
            cb.await(cb.results.size() + 1, 100);
        }
        assertEquals("[1]", cb.results.get(0).getMessage());
        assertTrue(cb.results.get(1).getMessage().startsWith("[2,"));
        JSONArray done = new JSONArray(cb.lastMessage());
        assertEquals(3, done.getInt(0));
        return done.getString(1);
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytesUnderTheServerName() throws Exception {
        String guid = put(true);
        File dir = new File(activity.getFilesDir(), "down");
        // The trailing slash makes localSavePath a folder, and the file lands under the uploaded
        // name rather than the guid.
        RecordingCallback cb = run("getObject", args().put("isV2", true).put("guid", guid)
                .put("localSavePath", dir.getAbsolutePath() + "/"), 3);
        while (cb.last().getKeepCallback()) cb.await(cb.results.size() + 1, 100);
        JSONArray done = new JSONArray(cb.lastMessage());
        assertEquals(3, done.getInt(0));
        assertEquals(new File(dir, "季度报告.txt").getAbsolutePath(), done.getString(1));
        assertArrayEquals(content, Files.readAllBytes(new File(done.getString(1)).toPath()));
    }

    @Test
    public void partsOverSignedUrlsAreCompletedAndRecorded() throws Exception {
        // With presigned parts of 1024 bytes, the 3000-byte file goes up as three parts of 1024,
        // 1024 and 952 bytes. The file the server assembles must match the source.
        server.presigned = true;
        server.partSize = 1024;
        String guid = put(false);
        assertArrayEquals(content, Files.readAllBytes(new File(new File(activity.getCacheDir(), "docserver"), guid).toPath()));

        server.presigned = false;
        // Two entries are sent, the second pointing to a file that does not exist. Result 1 starts
        // with stage 2, result 2 is stage 4 carrying code 1001 for the missing file, and the last
        // result is [5]. Only the earlier upload and the first entry reach the server, hence 2
        // docs.
        RecordingCallback cb = run("putObjects", args().put("data", new JSONArray()
                .put(new JSONObject().put("localFilePath", local.getAbsolutePath()).put("subSysFolder", "tests"))
                .put(new JSONObject().put("localFilePath", "/nowhere/a.txt"))), 4);
        assertEquals(2, new JSONArray(cb.results.get(1).getMessage()).getInt(0));
        JSONArray failed = new JSONArray(cb.results.get(2).getMessage());
        assertEquals(4, failed.getInt(0));
        assertEquals(1001, failed.getJSONObject(1).getInt("code"));
        assertEquals("[5]", cb.lastMessage());
        assertEquals(2, server.docs.size());
    }

    @Test
    public void partsPostedAsFormsCarryTheirOwnBytes() throws Exception {
        server.presigned = true;
        server.partSize = 1024;
        // Same three-part upload, but each part is sent as a POST form; the assembled file must
        // still equal the source.
        server.httpMethod = "POST";
        String guid = put(false);
        assertArrayEquals(content, Files.readAllBytes(new File(new File(activity.getCacheDir(), "docserver"), guid).toPath()));
    }

    @Test
    public void aPlainNameWithPlusAndPercentIsStoredAsItIs() throws Exception {
        // A name with + and % is stored unchanged, while "a%20b.txt" is expected to be stored as
        // "a b.txt".
        String guid = put(true, "Q1+Q2 50%.txt");
        assertEquals("Q1+Q2 50%.txt", server.docs.get(guid));
        assertEquals("a b.txt", server.docs.get(put(true, "a%20b.txt")));
    }

    @Test
    public void metadataListDeleteAndZip() throws Exception {
        String first = put(true);
        String second = put(true);
        RecordingCallback cb = run("headObject", args().put("guid", first), 1);
        assertEquals(OK, cb.lastStatus());
        // headObject answers with a JSON map whose X-mydoc-size is the byte count as a string,
        // here "3000".
        assertEquals(String.valueOf(content.length), new JSONObject(cb.lastMessage()).getString("X-mydoc-size"));
        cb = run("headObjects", args().put("guids", new JSONArray().put(first).put(second)), 1);
        assertEquals(2, new JSONArray(cb.lastMessage()).length());

        File zip = new File(activity.getFilesDir(), "pack.zip");
        // first goes at the top of the zip and second into the folder named by children. The check
        // below expects exactly two entries, one of them sub/季度报告.txt, each holding the source
        // bytes.
        cb = run("packageObjects", args().put("guids", new JSONArray().put(first)).put("zipFileName", "pack.zip")
                .put("children", new JSONArray().put(new JSONObject().put("name", "sub").put("documentGuids", new JSONArray().put(second))))
                .put("localSavePath", zip.getAbsolutePath()), 1);
        assertEquals(zip.getAbsolutePath(), cb.last().getStrMessage());
        Set<String> names = new HashSet<>();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                names.add(e.getName());
                assertArrayEquals(content, zf.getInputStream(e).readAllBytes());
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("sub/季度报告.txt"));

        // After the delete, getObject gives two results and ends in ERROR with code 404.
        cb = run("deleteObject", args().put("guid", first), 1);
        assertEquals(OK, cb.lastStatus());
        cb = run("getObject", args().put("isV2", true).put("guid", first)
                .put("localSavePath", activity.getFilesDir().getAbsolutePath() + "/"), 2);
        assertEquals(ERROR, cb.lastStatus());
        assertEquals(404, new JSONObject(cb.lastMessage()).getInt("code"));
        // deleteObjects lists each removed guid under "deleted"; with second gone the server keeps
        // no docs.
        cb = run("deleteObjects", args().put("tenantCode", "t1").put("guids", new JSONArray().put(second)), 1);
        assertEquals(1, new JSONObject(cb.lastMessage()).getJSONArray("deleted").length());
        assertTrue(server.docs.isEmpty());
    }

    @Test
    public void checkedMistakes() throws Exception {
        // A missing serverUrl gives code 1001 and a missing token names "token". A missing local
        // file gives two results ending in ERROR 1001. Empty or absent guids name "guids", and
        // none of these calls leaves a doc on the server.
        assertEquals(1001, new JSONObject(run("putObject", new JSONObject().put("token", "tok"), 1).lastMessage()).getInt("code"));
        assertTrue(run("putObject", new JSONObject().put("serverUrl", serverUrl), 1).lastMessage().contains("token"));
        RecordingCallback cb = run("putObject", args().put("isV2", true).put("localFilePath", "/nowhere/a.txt"), 2);
        assertEquals(ERROR, cb.lastStatus());
        assertEquals(1001, new JSONObject(cb.lastMessage()).getInt("code"));
        assertTrue(run("headObjects", args().put("guids", new JSONArray()), 1).lastMessage().contains("guids"));
        assertTrue(run("deleteObjects", args(), 1).lastMessage().contains("guids"));
        assertTrue(server.docs.isEmpty());
    }
}
