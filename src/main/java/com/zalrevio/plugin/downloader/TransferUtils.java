/*
 * Singleton that runs queued downloads and uploads over OkHttp and reports each step to a
 * RequestCallback. download() and upload() wrap the bean list in an MQueue, register it in
 * MQueueManager under its id and send that id through onStart. They then loop on poll(), starting
 * one async request per bean, with the queue id as the tag. The OkHttp callbacks either move the
 * queue on with next() or stop it with quit(). The loop ends when poll() returns null, and it then
 * removes the queue. interruptTransfer cancels every call carrying that tag, quits the queue and
 * returns how far it got.
 */
package com.zalrevio.plugin.downloader;

import android.os.Looper;
import android.text.TextUtils;

import com.zalrevio.core.http.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 文件传输管理类
 */
public class TransferUtils {
    private static final String TAG = "TransferUtils";

    /**
     * volatile makes the double-checked locking in getInstance work: another thread cannot see a
     * reference to an object that is only partly built.
     */
    private static volatile TransferUtils sInstance;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static TransferUtils getInstance() {
        if (sInstance == null) {
            synchronized (TransferUtils.class) {
                if (sInstance == null) {
                    sInstance = new TransferUtils();
                }
            }
        }
        return sInstance;
    }

    private TransferUtils() {
    }

    /**
     * mode goes to fail(): 0 keeps the queue going after a failed file, and any other value quits
     * it. bizRequestType 1 sends a GET to each bean.url. Any other value sends a POST with the
     * same bodyParams and requestHeaderParams for every bean.
     */
    public void download(final List<FileBean> allBeans, final int mode, final RequestCallback callback,int bizRequestType,Map bodyParams,Map requestHeaderParams) throws IllegalArgumentException {
        Timber.d("download...");
        //下载时 为了保证下载状态消息能够按顺序已知保持按原顺序进行下载 暂不支持直接多线程进行下载
        final MQueue<FileBean> queue = new MQueue<>(allBeans);
        // The queue is registered before any request starts, so interruptTransfer can find it by
        // id as soon as onStart has given that id to the caller.
        MQueueManager.put(queue.getQueueId(), queue);
        notifyStart(callback, queue.getQueueId());
        // 循环下载
        while (true) {
            // A null result is the only way out of this loop, so the request callbacks must always
            // end with next() or quit() on the queue.
            final FileBean bean = queue.poll();
            if (bean == null) {
                // onComplete is sent here only for multi-file downloads whose queue was not quit, as
                // in upload(). A single file reports completion from its progress listener or the
                // unknown-length branch.
                if (allBeans.size() > 1) {//说明是多文件下载
                    if(!queue.isQuited()){
                        queue.quit(false);//非主动退出
                        notifyComplete(callback);
                    }
                }
                // interruptTransfer may already have removed this id, so this removal has to
                // tolerate a missing entry.
                MQueueManager.removeQueue(queue.getQueueId());
                break;
            }
            // Taken per bean and used only to log how long the request took in onResponse.
            final long startTime = System.currentTimeMillis();

            // The queue id string is the request tag, which is the value cancelRequestCall matches
            // when a transfer is interrupted.
            if(bizRequestType==1){
                OkHttpUtil.getAsync(bean.url, String.valueOf(queue.getQueueId()), new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Timber.e("download failed, bean:" + bean + e);
                        String errMsg = e.getMessage();
                        int errCode;
                        // The && binds tighter than ||. "Socket closed" counts as a cancel only on
                        // a SocketException, but "Canceled" in the message counts on any exception
                        // type. For example, an OkHttp call cancelled by interruptTransfer fails
                        // with "Canceled" and gets 999. A connect timeout gets 2102, and every
                        // other failure gets -1.
                        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            errMsg = "下载请求连接超时失败";
                            errCode = 2102;
                        } else if (!TextUtils.isEmpty(errMsg)) {
                            if (e instanceof SocketException && errMsg.contains("Socket closed") ||
                                    errMsg.contains("Canceled")) {//主动取消的
                                errMsg = "下载请求连接中断取消";
                                errCode = 999;
                            } else {
                                errCode = -1;
                            }
                        } else {
                            errCode = -1;
                        }

                        // A single file bypasses fail(), so mode has no effect here: the failure
                        // is reported and the queue moves on, whatever mode is.
                        if (allBeans.size() == 1) {
                            notifyFailure(callback, bean, errCode, errMsg);
                            if (errCode != 999) {// a cancel is ended by interruptTransfer quitting the queue
                                queue.next();
                            }
                        } else {
                            // With more than one file, fail() decides by mode whether the rest of
                            // the queue still runs.
                            fail(bean, mode, queue, callback, errCode, errMsg);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Thread currentThread = Thread.currentThread();
                        Timber.d("mainThread:" + Looper.getMainLooper().getThread());
                        Timber.d("onResponse currentThread:" + currentThread);
                        Timber.d("request file used time:" + (System.currentTimeMillis() - startTime) + "ms");
                        // Only a 2xx status leads to the body being written to bean.localPath.
                        if (response.isSuccessful()) {
                            try {
                                // A single file is not passed to success() or fail(): it calls
                                // queue.next() itself once it has reported, so download() returns.
                                if (allBeans.size() == 1) {
                                    //单个文件采用增加监听
                                    OkHttpUtil.handleDownloadFile(bean.localPath, response, new OkHttpUtil.DownloadProgress() {
                                        @Override
                                        public void inProgress(int current, int total) {
                                            // Progress for a single file is reported from the
                                            // DownloadProgress listener, and reaching current ==
                                            // total is what triggers onComplete.
                                            notifyProgress(callback, current, total, bean);
                                            if (current == total) {
                                                notifyComplete(callback);
                                            }
                                        }
                                    });

                                    if (response.body().contentLength() < 0) {//长度未知时走不到完成回调，所以这里单独处理
                                        notifyComplete(callback);
                                    }
                                    // This is called after the write returns, so download() can
                                    // poll again, get null and exit.
                                    queue.next();
                                } else {
                                    // Several files are written without a listener. Per-file
                                    // progress comes from success(), using the queue's own counts.
                                    OkHttpUtil.handleDownloadFile(bean.localPath, response);
                                    success(bean, queue, callback);
                                }
                            } catch (IOException e) {
                                // The write to bean.localPath failed after a successful response.
                                // The failure is routed the same way as a network failure, with
                                // -1.
                                Timber.e("download writeFile Error, bean:" + bean + e);
                                if (allBeans.size() == 1) {
                                    notifyFailure(callback, bean, -1, "download writeFile Error:" + e.getMessage());
                                    queue.next();
                                } else {
                                    fail(bean, mode, queue, callback, -1, "download writeFile Error:" + e.getMessage());
                                }
                            }
                        } else {
                            Timber.e("download failed, code:" + response.code() + ", bean:" + bean);
                            // Closing releases the connection. The status code stays readable
                            // afterwards because only the body is released.
                            response.close();
                            final int errCode = -1;
                            if (allBeans.size() == 1) {
                                notifyFailure(callback, bean, -1, "download fail,responseCode error: " + response.code());//直接失败通知
                                queue.next();
                            } else {
                                fail(bean, mode, queue, callback, errCode, "responseCode error:" + response.code());
                            }
                        }
                    }
                });
            }else{
                // This branch handles results the same way as the GET branch. Only the request
                // differs: a POST with the shared body and header maps, under the same queue-id
                // tag.
                OkHttpUtil.postAsync(bean.url, bodyParams,requestHeaderParams,String.valueOf(queue.getQueueId()), new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Timber.e("download failed, bean:" + bean + e);
                        String errMsg = e.getMessage();
                        int errCode;
                        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            errMsg = "下载请求连接超时失败";
                            errCode = 2102;
                        } else if (!TextUtils.isEmpty(errMsg)) {
                            if (e instanceof SocketException && errMsg.contains("Socket closed") ||
                                    errMsg.contains("Canceled")) {//主动取消的
                                errMsg = "下载请求连接中断取消";
                                errCode = 999;
                            } else {
                                errCode = -1;
                            }
                        } else {
                            errCode = -1;
                        }

                        // Single-file failures skip fail() here too, and a 999 cancel leaves the
                        // queue for interruptTransfer to quit.
                        if (allBeans.size() == 1) {
                            notifyFailure(callback, bean, errCode, errMsg);
                            if (errCode != 999) {// a cancel is ended by interruptTransfer quitting the queue
                                queue.next();
                            }
                        } else {
                            fail(bean, mode, queue, callback, errCode, errMsg);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Thread currentThread = Thread.currentThread();
                        Timber.d("mainThread:" + Looper.getMainLooper().getThread());
                        Timber.d("onResponse currentThread:" + currentThread);
                        Timber.d("request file used time:" + (System.currentTimeMillis() - startTime) + "ms");
                        if (response.isSuccessful()) {
                            try {
                                if (allBeans.size() == 1) {
                                    //单个文件采用增加监听
                                    OkHttpUtil.handleDownloadFile(bean.localPath, response, new OkHttpUtil.DownloadProgress() {
                                        @Override
                                        public void inProgress(int current, int total) {
                                            notifyProgress(callback, current, total, bean);
                                            if (current == total) {
                                                notifyComplete(callback);
                                            }
                                        }
                                    });

                                    if (response.body().contentLength() < 0) {//长度未知时走不到完成回调，所以这里单独处理
                                        notifyComplete(callback);
                                    }
                                    queue.next();
                                } else {
                                    OkHttpUtil.handleDownloadFile(bean.localPath, response);
                                    success(bean, queue, callback);
                                }
                            } catch (IOException e) {
                                Timber.e("download writeFile Error, bean:" + bean + e);
                                if (allBeans.size() == 1) {
                                    notifyFailure(callback, bean, -1, "download writeFile Error:" + e.getMessage());
                                    queue.next();
                                } else {
                                    fail(bean, mode, queue, callback, -1, "download writeFile Error:" + e.getMessage());
                                }
                            }
                        } else {
                            Timber.e("download failed, code:" + response.code() + ", bean:" + bean);
                            // The response is closed before the failure is reported, as in the GET
                            // branch.
                            response.close();
                            final int errCode = -1;
                            if (allBeans.size() == 1) {
                                notifyFailure(callback, bean, -1, "download fail,responseCode error: " + response.code());//直接失败通知
                                queue.next();
                            } else {
                                fail(bean, mode, queue, callback, errCode, "responseCode error:" + response.code());
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Unlike download(), onComplete is sent for any queue that runs out without being quit, even
     * one with a single file, and every file goes through fail() so mode always applies.
     */
    public void upload(final List<FileBean> list, final int mode, final RequestCallback callback) {
        Timber.i("upload...");
        final MQueue<FileBean> queue = new MQueue<>(list);
        MQueueManager.put(queue.getQueueId(), queue);
        notifyStart(callback, queue.getQueueId());
        while (true) {
            final FileBean bean = queue.poll();
            if (bean == null) {
                if(!queue.isQuited()){
                    queue.quit(false);//非主动退出
                    notifyComplete(callback);
                }
                MQueueManager.removeQueue(queue.getQueueId());
                break;
            }
            File file = new File(bean.localPath);
            // A missing local file fails that bean without sending any request. With mode 0 the
            // loop goes straight on to the next bean.
            if (!file.exists()) {
                Timber.e("!file.exist()." + bean.localPath);
                fail(bean, mode, queue, callback, -1, "file not exist!");
            } else {
                postFile(bean, mode, callback, queue, file);
            }
        }
    }

    //根据Tag取消请求
    private void cancelRequestCall(String tag) {
        // A null tag cancels nothing, rather than matching calls that have no tag.
        if (tag == null) {
            return;
        }
        // Queued and running calls are gathered into one Set so each call is checked once. A
        // cancelled call then fails in its own onFailure, usually with "Canceled", which the
        // callbacks map to 999.
        Dispatcher dis = OkHttpUtil.getOkhttpClient().dispatcher();
        Set<Call> allCalls = new HashSet<>();
        allCalls.addAll(dis.queuedCalls());
        allCalls.addAll(dis.runningCalls());
        for (Call call : allCalls) {
            // Only calls tagged with this exact queue id string are cancelled, so transfers
            // running under other queues keep going.
            if (tag.equals(call.request().tag())) {//根据Tag取消请求呀
                call.cancel();
            }
        }
    }

    /**
     * Returns null when the id is not registered, for example after the transfer has ended and
     * removed its queue. The calls are cancelled before the quit, so a cancel that arrives as
     * errCode 999 does not move the queue on with next().
     */
    public TransferResult interruptTransfer(long queueId) {
        final MQueue queue = MQueueManager.getQueue(queueId);
        if (queue != null) {
            cancelRequestCall(String.valueOf(queueId));
            TransferResult result = new TransferResult();
            // This locks the same queue monitor as success() and the upload onResponse, so current
            // and size are never read between a next() and its progress report.
            synchronized (queue) {
                result.current = queue.current();
                result.size = queue.size();
                //改变队列的状态，主动退出
                if(!queue.isQuited()){
                    // quit(true) marks the stop as requested, so the transfer loop sees isQuited()
                    // and sends no onComplete.
                    queue.quit(true);
                }
            }
            MQueueManager.removeQueue(queueId);
            return result;
        }
        return null;
    }

    private void postFile(FileBean bean, int mode, RequestCallback callback, MQueue<FileBean> queue, File file) {
        // The file is sent under the form field "file" with bean.mime, alongside the bean's own
        // request and header maps, and tagged with the queue id so it can be cancelled.
        OkHttpUtil.postAsync(bean.url, "file", file, bean.mime, bean.reqParams, bean.headParams ,queue.getQueueId() + "", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Timber.e("bean.localPath:" + bean.localPath + e);

                String errMsg = e.getMessage();
                int errCode;
                // Same classification as in download(), but with upload messages: a timeout or
                // connect failure gives 2102, a cancel gives 999, and anything else gives -1.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    errMsg = "上传请求连接超时失败";
                    errCode = 2102;
                } else if (!TextUtils.isEmpty(errMsg)) {
                    if (e instanceof SocketException && errMsg.contains("Socket closed") ||
                            errMsg.contains("Canceled")) {//主动取消的
                        errMsg = "上传请求连接中断取消";
                        errCode = 999;
                    } else {
                        errCode = -1;
                    }
                } else {
                    errCode = -1;
                }
                fail(bean, mode, queue, callback, errCode, errMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    String bodyStr = null;
                    if (response.body() != null) {
                        // string() reads the whole body and closes it, so the body cannot be read
                        // again afterwards.
                        bodyStr = response.body().string();
                    }
                    try {
                        // The server reply is written back into the caller's bean. A JSONException
                        // here is only logged and does not stop the queue.
                        bean.params.put("result", bodyStr);
                    } catch (JSONException e) {
                        Timber.e("onResponse: " + e);
                    }
                    synchronized (queue) {
                        // Here next() runs before the progress report, the reverse of success(),
                        // so onProgress sees the count after this file has been counted.
                        queue.next();
                        notifyProgress(callback, queue.current(), queue.size(), bean);
                    }
                } else {
                    response.close();
                    // With a non-2xx status, no body is kept, and the bean goes through fail()
                    // with -1 and the status code.
                    fail(bean, mode, queue, callback, -1, "response code Error:" + response.code());
                }
            }
        });
    }

    /**
     * The lock keeps the progress report and next() together, so an interrupt cannot take its
     * snapshot between the two.
     */
    private void success(FileBean bean, MQueue<FileBean> queue, RequestCallback callback) {
        synchronized (queue) {
            notifyProgress(callback, queue.current(), queue.size(), bean);
            queue.next();
        }
    }

    /**
     * Every failure is reported first. In mode 0, a 999 cancel does not call next(), because
     * interruptTransfer is quitting that queue. Any other mode calls quit(true) after the first
     * failure, so no onComplete follows.
     */
    private void fail(FileBean bean, int mode, MQueue<FileBean> queue, RequestCallback callback, int errCode, String errMsg) {
        if (mode == 0) {//单次失败，并不中断队列
            notifyFailure(callback, bean, errCode, errMsg);
            if (errCode != 999) {//是主动取消后，不再执行队列Next逻辑
                queue.next();
            }
        } else {//失败一次并中断队列
            notifyFailure(callback, bean, errCode, errMsg);
            queue.quit(true);
        }
    }

    /**
     * A JSONException only prints a stack trace, and a null callback makes the notice a no-op
     * while the transfer still runs.
     */
    private void notifyStart(RequestCallback callback, long queueId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("queueId", queueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onStart(jsonObject);
        }

    }

    /**
     * Each notify helper accepts a null callback, so a transfer can run without a listener.
     */
    private void notifyProgress(RequestCallback callback, int current, int size, FileBean bean) {
        if (callback != null) {
            callback.onProgress(current, size, bean);
        }
    }

    private void notifyComplete(RequestCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void notifyFailure(RequestCallback callback, FileBean bean, int errCode, String errMsg) {
        if (callback != null) {
            callback.onFailure(bean, errCode, errMsg);
        }
    }

    /**
     * Describes one file to transfer. reqParams, headParams and mime are used only by upload, and
     * params receives the server reply under "result" after a successful upload.
     */
    public static class FileBean {
        public String url;
        public String localPath;
        public String note = "";
        /**
         * The default MIME type is sent as the file part's content type unless the caller changes
         * it.
         */
        public String mime = "image/jpeg";

        // 上传时设置请求参数
        public Map<String,String> reqParams;
        public Map<String,String> headParams;

        // 上传时很可能服务端返回一些值，可以回填到此params参数
        public JSONObject params;

        @Override
        public boolean equals(Object o) {
            // Equality and hashCode use only url, so two beans with the same url but different
            // local paths are equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FileBean fileBean = (FileBean) o;

            return url.equals(fileBean.url);

        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        /**
         * The logged text leaves out mime, the request and header maps, and params.
         */
        @Override
        public String toString() {
            return "FileBean{" +
                    "url='" + url + '\'' +
                    ", localPath='" + localPath + '\'' +
                    ", note='" + note + '\'' +
                    '}';
        }
    }

    /**
     * onStart fires once per transfer, carrying "queueId". onFailure gets 2102 for a timeout or
     * connect failure, 999 for a cancel, and -1 for every other error.
     */
    public interface RequestCallback {
        void onStart(JSONObject jsonObject);

        void onProgress(int current, int size, FileBean bean);

        void onComplete();

        void onFailure(FileBean bean, int errCode, String errMsg);
    }

    /**
     * Filled by interruptTransfer from the queue's current() and size() while holding the queue
     * lock.
     */
    public static class TransferResult {
        public int current;
        public int size;

        /**
         * A JSONException is only printed, so the returned object may lack keys rather than the
         * method throwing.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("current", current);
                jsonObject.put("size", size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }
}
