/*
 * Exercises the MMinIO Cordova plugin end to end against two in-process servers: an S3 server with
 * the "photos" bucket, and a federation auth server that the plugin can ask for credentials. Each
 * test sends an action through PluginHost. The run helper then polls the recorded callback until a
 * result arrives with keepCallback false, and turns every recorded message into a JSONArray whose
 * first element is a numeric code. The tests expect code 1 first, 3 last, 2 for progress, 4 for a
 * checked error and 5 for a per-item batch result. Both servers are started once for the class and
 * stopped after it, while setUp builds a fresh plugin for each test.
 */
package com.zalrevio.plugin.mminio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrevio.server.FederationAuthServer;
import com.zalrevio.server.S3Server;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMinIOTest {
    /**
     * Shared by every test: started in startServers before the first test and stopped in
     * stopServers after the last, so its endpoint stays the same across the class.
     */
    private static S3Server s3;
    private static FederationAuthServer auth;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced in setUp before each test, so each test drives its own plugin instance.
     */
    private CordovaPlugin plugin;

    @BeforeClass
    public static void startServers() throws Exception {
        s3 = S3Server.start("photos");
        auth = FederationAuthServer.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        s3.stop();
        auth.stop();
    }

    @Before
    public void setUp() {
        plugin = PluginHost.plugin(PluginHost.start().get(), "MMinIO");
    }

    /**
     * Builds the single-object argument that the put, get and head actions read. Tests override
     * single fields afterwards with put, for example an empty bucket or endpoint, to reach the
     * validation errors.
     */
    private JSONObject object(String key, String localPath) throws Exception {
        return new JSONObject().put("endPoint", s3.endPoint()).put("bucket", "photos").put("objectKey", key)
                .put("objectLocalPath", localPath);
    }

    /**
     * Credentials option that points the plugin at the federation auth server. The getObject and
     * headObject calls pass accessKeyId and secretAccessKey directly instead.
     */
    private JSONObject federation() throws Exception {
        return new JSONObject().put("federationAuthUrl", auth.url());
    }

    /** Runs the action and returns the coded messages up to the closing one (keepCallback false). */
    private List<JSONArray> run(String action, Object... args) throws Exception {
        // exec returns before the work is done and results are appended to cb later, hence the
        // polling below.
        RecordingCallback cb = PluginHost.exec(plugin, action, args);
        // Twenty-second ceiling: if the closing message never comes, the loop ends and the test
        // fails on its assertions instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        // Keeps waiting while there is no result yet, or while the latest one still has
        // keepCallback set, which means more messages follow.
        while ((cb.last() == null || cb.last().getKeepCallback()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<JSONArray> messages = new ArrayList<>();
        // Iterates over a copy so that results appended while the loop runs cannot disturb it.
        for (PluginResult result : new ArrayList<>(cb.results)) {
            messages.add(new JSONArray(result.getMessage()));
        }
        return messages;
    }

    @Test
    public void putThenGetReturnsTheSameBytesAndHeadObjectItsMetadata() throws Exception {
        File src = tmp.newFile("src.txt");
        Files.write(src.toPath(), "hello object store".getBytes(StandardCharsets.UTF_8));

        // The key holds both a slash and a space. The final message's URL at index 2 must keep the
        // slash as a path separator and encode the space as %20.
        List<JSONArray> put = run("putObject", object("a/b c.txt", "file://" + src.getPath()), federation());
        assertEquals(1, put.get(0).getInt(0));
        // The second-to-last message is the last progress report: code 2 with 18 and 18 at indexes
        // 2 and 3, the UTF-8 length of "hello object store".
        JSONArray progress = put.get(put.size() - 2);
        assertEquals(2, progress.getInt(0));
        assertEquals(18, progress.getLong(2));
        assertEquals(18, progress.getLong(3));
        assertEquals(s3.endPoint() + "/photos/a/b%20c.txt", put.get(put.size() - 1).getString(2));
        assertEquals(3, put.get(put.size() - 1).getInt(0));

        // The dl directory does not exist yet, so getObject has to create the parent directory
        // before it writes.
        File dst = new File(tmp.getRoot(), "dl/copy.txt");
        JSONObject keys = new JSONObject().put("accessKeyId", S3Server.ACCESS_KEY).put("secretAccessKey", S3Server.SECRET_KEY);
        List<JSONArray> get = run("getObject", object("a/b c.txt", dst.getPath()), keys);
        assertEquals(1, get.get(0).getInt(0));
        assertEquals(3, get.get(get.size() - 1).getInt(0));
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));

        // headObject answers with one plain result rather than coded arrays, so it is awaited
        // directly and its string message is parsed as a metadata object.
        RecordingCallback head = PluginHost.exec(plugin, "headObject", object("a/b c.txt", ""), keys);
        assertTrue(head.await(1, 10000));
        JSONObject metadata = new JSONObject(head.last().getStrMessage());
        assertEquals(18, metadata.getLong("Content-Length"));

        // the local file already has the object's eTag: answered from the cache, without a download
        List<JSONArray> cached = run("getObject", object("a/b c.txt", dst.getPath()).put("eTag", metadata.getString("ETag")));
        // Exactly one message, the closing code 3, shows that neither a start message nor any
        // progress was sent.
        assertEquals(1, cached.size());
        assertEquals(3, cached.get(0).getInt(0));
    }

    @Test
    public void batchPutAndGetReportEachItem() throws Exception {
        JSONArray up = new JSONArray();
        JSONArray down = new JSONArray();
        // Two files holding "item 1" and "item 2" are uploaded to batch/1 and batch/2, then
        // downloaded into out/1.bin and out/2.bin.
        for (int i = 1; i <= 2; i++) {
            File f = tmp.newFile(i + ".bin");
            Files.write(f.toPath(), ("item " + i).getBytes(StandardCharsets.UTF_8));
            up.put(object("batch/" + i, f.getPath()));
            down.put(object("batch/" + i, tmp.getRoot() + "/out/" + i + ".bin"));
        }

        // The batch request carries endPoint at the top level and the per-item objects, each with
        // its own bucket and key, under data.
        List<JSONArray> put = run("putObjects", new JSONObject().put("endPoint", s3.endPoint()).put("data", up), federation());
        // The expected sequence is: 1 to start; then, for each item, a code 2 progress message and
        // a code 5 item result; and 3 to close. Any extra or missing message changes this string.
        assertEquals("[1,2,5,2,5,3]", codes(put));
        // Index 4 is the second item's code 5 message: the item's object at index 1 and its URL at
        // index 4.
        JSONArray second = put.get(4);
        assertEquals("batch/2", second.getJSONObject(1).getString("objectKey"));
        assertEquals(2, second.getInt(2));
        assertEquals(2, second.getInt(3));
        assertEquals(s3.endPoint() + "/photos/batch/2", second.getString(4));

        List<JSONArray> get = run("getObjects", new JSONObject().put("endPoint", s3.endPoint()).put("data", down), federation());
        assertEquals("[1,2,5,2,5,3]", codes(get));
        // Index 3 is the second item's code 2 progress message.
        assertEquals(2, get.get(3).getInt(2));
        assertEquals("item 2", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/2.bin").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Reduces the messages to their leading codes, rendered as a JSON array string such as
     * "[1,2,5,2,5,3]", so a whole sequence is checked in one assertion.
     */
    private static String codes(List<JSONArray> messages) throws Exception {
        JSONArray codes = new JSONArray();
        for (JSONArray message : messages) {
            codes.put(message.getInt(0));
        }
        return codes.toString();
    }

    @Test
    public void checkedMistakesAreReportedAsCode4() throws Exception {
        RecordingCallback none = new RecordingCallback();
        // With no arguments, execute returns false and reports at once, so the single recorded
        // message is read without polling.
        assertFalse(plugin.execute("putObject", new JSONArray(), none));
        assertEquals("[4,null,\"params is empty\"]", none.lastMessage());

        // An empty bucket is reported after the start message: index 1 carries the error text and
        // index 2 closes with code 3.
        List<JSONArray> noBucket = run("putObject", object("k", tmp.newFile().getPath()).put("bucket", ""), federation());
        assertEquals("upload data is empty", noBucket.get(1).getString(2));
        assertEquals(3, noBucket.get(2).getInt(0));

        // No credentials argument is passed here. The empty endpoint is rejected with code 4 at
        // index 1, and a closing code 3 still follows.
        List<JSONArray> noEndPoint = run("getObject", object("k", tmp.getRoot() + "/x").put("endPoint", ""));
        assertEquals(4, noEndPoint.get(1).getInt(0));
        assertEquals(3, noEndPoint.get(2).getInt(0));

        // A path the auth server does not serve makes the credential request fail; the error text
        // is at index 2 of the second message.
        List<JSONArray> badAuth = run("putObject", object("k", "/x"), new JSONObject().put("federationAuthUrl", auth.url() + "/unknown"));
        assertEquals("federationAuthUrl request failed", badAuth.get(1).getString(2));
    }
}
