/*
 * Exercises TransferUtils download and upload against a MockWebServer on loopback. Every callback
 * is recorded as a short string in a shared list, so the tests can compare the order of events.
 * Each bean carries a server URL, a local path and an empty params object. Most tests check the
 * events right after download or upload returns. Where a request must hang, or a return must be
 * proven, download runs on a worker thread joined with a 5 s limit. interruptTransfer takes the
 * queueId that onStart delivers.
 */
package com.zalrevio.plugin.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrevio.plugin.downloader.TransferUtils.FileBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MockWebServer server;
    /**
     * Synchronized because callbacks can arrive from threads other than the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final TransferUtils.RequestCallback recorder = new TransferUtils.RequestCallback() {
        // Records only whether the start JSON carries a queueId key.
        public void onStart(JSONObject json) { events.add("start " + json.has("queueId")); }
        public void onProgress(int current, int size, FileBean bean) { events.add("progress " + current + "/" + size); }
        public void onComplete() { events.add("complete"); }
        public void onFailure(FileBean bean, int code, String msg) { events.add("fail " + code + " " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The path is resolved against the mock server, so requests go to the responses queued in each
     * test.
     */
    private FileBean bean(String path, String local) {
        FileBean bean = new FileBean();
        bean.url = server.url(path).toString();
        bean.localPath = local;
        bean.params = new JSONObject();
        return bean;
    }

    @Test
    public void downloadsEachFileInTurnAndCompletes() throws Exception {
        server.enqueue(new MockResponse().setBody("first file"));
        server.enqueue(new MockResponse().setBody("second"));
        File dir = tmp.newFolder();
        // The sub folder does not exist yet; reading sub/a.txt afterwards shows download creates
        // missing parent folders.
        List<FileBean> beans = Arrays.asList(bean("/a", dir + "/sub/a.txt"), bean("/b", dir + "/b.txt"));

        // With 0 as the second argument, progress is counted per file as index/count, here 0/2
        // then 1/2. The 1 with null params and headers gives a GET, as the last assertion checks.
        TransferUtils.getInstance().download(beans, 0, recorder, 1, null, null);

        assertEquals(Arrays.asList("start true", "progress 0/2", "progress 1/2", "complete"), events);
        assertEquals("first file", new String(Files.readAllBytes(new File(dir, "sub/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("second", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void singleFileDownloadReportsBytesCompletesAndReturns() throws Exception {
        server.enqueue(new MockResponse().setBody("single"));
        File file = new File(tmp.newFolder(), "one.txt");
        // On a worker thread so the test can tell whether download returns at all. With 1 as the
        // second argument, progress counts bytes, 6/6 for the six-byte body.
        Thread worker = new Thread(() -> TransferUtils.getInstance().download(
                Collections.singletonList(bean("/one", file.getPath())), 1, recorder, 1, null, null));
        worker.start();
        worker.join(5000);

        assertFalse("download() did not return", worker.isAlive());
        assertEquals(Arrays.asList("start true", "progress 6/6", "complete"), events);
        assertEquals("single", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void interruptCancelsTheRunningRequestWith999() throws Exception {
        server.enqueue(new MockResponse().setBody("one"));
        // NO_RESPONSE leaves the second request hanging, so it is still running when the interrupt
        // comes.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        File dir = tmp.newFolder();
        List<FileBean> beans = Arrays.asList(bean("/a", dir + "/a"), bean("/b", dir + "/b"));
        // A one-element array lets the lambda hand the queueId back to the test thread.
        final long[] queueId = new long[1];
        Thread worker = new Thread(() -> TransferUtils.getInstance().download(beans, 0, new TransferUtils.RequestCallback() {
            public void onStart(JSONObject json) { queueId[0] = json.optLong("queueId"); }
            public void onProgress(int current, int size, FileBean bean) { recorder.onProgress(current, size, bean); }
            public void onComplete() { recorder.onComplete(); }
            public void onFailure(FileBean bean, int code, String msg) { recorder.onFailure(bean, code, msg); }
        }, 2, Collections.singletonMap("k", "v"), Collections.singletonMap("X-Token", "t")));
        worker.start();
        // The first request is taken and ignored; the second, hanging one is inspected.
        server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest second = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", second.getMethod());
        assertEquals("k=v", second.getBody().readUtf8());
        assertEquals("t", second.getHeader("X-Token"));

        // The result reports the progress at interrupt time: 1 of 2 files done.
        TransferUtils.TransferResult result = TransferUtils.getInstance().interruptTransfer(queueId[0]);
        worker.join(5000);
        // The failure callback can come after the worker ends, so the test polls up to 250 × 20 ms
        // = 5 s for the 999 event.
        for (int i = 0; i < 250 && !events.contains("fail 999 下载请求连接中断取消"); i++) {
            Thread.sleep(20);
        }

        assertEquals(1, result.current);
        assertEquals(2, result.size);
        assertTrue(events.toString(), events.contains("fail 999 下载请求连接中断取消"));
        // Once the queue has been interrupted, a second call for the same id returns null.
        assertEquals(null, TransferUtils.getInstance().interruptTransfer(queueId[0]));
    }

    @Test
    public void uploadSendsEachFileAsFieldFileAndKeepsTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"id\":1}"));
        server.enqueue(new MockResponse().setBody("{\"id\":2}"));
        File a = tmp.newFile("a.jpg");
        Files.write(a.toPath(), "AAAA".getBytes(StandardCharsets.UTF_8));
        File b = tmp.newFile("b.jpg");
        List<FileBean> beans = Arrays.asList(bean("/up", a.getPath()), bean("/up", b.getPath()));
        // reqParams is sent as an extra multipart field next to the file.
        beans.get(0).reqParams = Collections.singletonMap("folder", "x");

        TransferUtils.getInstance().upload(beans, 0, recorder);

        // Upload counts a file after it is sent, 1/2 then 2/2, while the download test started at
        // 0/2.
        assertEquals(Arrays.asList("start true", "progress 1/2", "progress 2/2", "complete"), events);
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"file\"; filename=\"a.jpg\"") && body.contains("AAAA")
                && body.contains("name=\"folder\""));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"file\"; filename=\"b.jpg\""));
        // Each bean's params keeps the server's reply body under "result".
        assertEquals("{\"id\":1}", beans.get(0).params.getString("result"));
        assertEquals("{\"id\":2}", beans.get(1).params.getString("result"));
    }

    @Test
    public void uploadOfAMissingFileFailsWithoutARequest() {
        // No response is queued; a missing file must fail before any request is made.
        List<FileBean> beans = Collections.singletonList(bean("/up", tmp.getRoot() + "/missing.jpg"));

        TransferUtils.getInstance().upload(beans, 1, recorder);

        // The failure carries code -1 and "file not exist!", and no complete event follows.
        assertEquals(Arrays.asList("start true", "fail -1 file not exist!"), events);
        assertEquals(0, server.getRequestCount());
    }
}
