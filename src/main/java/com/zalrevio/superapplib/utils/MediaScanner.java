/*
 * Feeds files, and every file under given directories, to the system media scanner, then calls a
 * listener once all of them are processed. scanFile counts the files into mTotalFileCount and then
 * connects. The connection callback walks the same trees to request scans. Each completion
 * decrements the count until it drops below one, which disconnects and notifies. With no files
 * counted, the listener fires at once without connecting.
 */
package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class MediaScanner {

    private final static String TAG = MediaScanner.class.getSimpleName();

    private MediaScannerConnection mConn = null;
    private ScannerClient mClient = null;

    private File[] mFiles;

    public interface OnScanCompletedListener {
        void onScanCompleted();
    }

    private OnScanCompletedListener mListener;

    /**
     * Shared between scanFile and the scanner callbacks; the atomic decrement keeps the count
     * correct if completions arrive on a different thread.
     */
    private AtomicInteger mTotalFileCount = new AtomicInteger(0);

    public MediaScanner(Context context) {
        if (mClient == null) {
            mClient = new ScannerClient();
        }
        if (mConn == null) {
            mConn = new MediaScannerConnection(context, mClient);
        }
    }

    public void scanFile(File[] files, OnScanCompletedListener listener) {

        mListener = listener;

        if (files == null || files.length <= 0) {

            if (mListener != null) {
                mListener.onScanCompleted();
            }

        } else {

            for (int i = 0; i < files.length; i++) {

                calculateCount(files[i]);

            }

            if (mTotalFileCount.get() <= 0) {

                if (mListener != null) {
                    mListener.onScanCompleted();
                }

            } else {

                // The array is kept because scans can only be requested after the asynchronous
                // connect completes.
                mFiles = files;

                mConn.connect();

            }

        }

        Timber.tag(TAG).i(" fileCount=" + mTotalFileCount.get());
    }

    /**
     * Directories whose listFiles returns null, such as unreadable ones, add nothing to the count.
     */
    private void calculateCount(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            mTotalFileCount.incrementAndGet();
            return;
        }
        if (fileOrDirectory.listFiles() == null) {
            return;
        }
        for (File child : fileOrDirectory.listFiles()) {
            calculateCount(child);
        }
    }

    class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {

            Timber.tag(TAG).i("onMediaScannerConnected");

            if (mFiles != null && mFiles.length >= 1) {

                for (int i = 0; i < mFiles.length; i++) {

                    scan(mFiles[i]);

                }

            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            // For inputs holding three files the count goes 2, 1, 0, so only the third completion
            // disconnects and notifies.
            int fileCount = mTotalFileCount.decrementAndGet();
            if (fileCount < 1) {

                mConn.disconnect();

                if (mListener != null) {
                    mListener.onScanCompleted();
                }

            }

            Timber.tag(TAG).i("onScanCompleted " + " path=" + path + " fileCount=" + fileCount);
        }


        /**
         * Mirrors calculateCount, so each counted file gets one scan request and thus one
         * completion callback.
         */
        private void scan(File fileOrDirectory) {
            if (fileOrDirectory.isFile()) {
                Timber.tag(TAG).i("scan " + fileOrDirectory.getAbsolutePath());
                mConn.scanFile(fileOrDirectory.getAbsolutePath(), null);
                return;
            }
            if (fileOrDirectory.listFiles() == null) {
                return;
            }
            for (File child : fileOrDirectory.listFiles()) {
                scan(child);
            }
        }
    }
}
