/*
 * Stand-in for mp3recorder's DataEncodeThread (com.czt.mp3recorder, not served): the HandlerThread form with
 * getHandler() and sendStopMessage(), encoding through the LameUtil stand-in.
 */
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Encodes queued PCM buffers to an MP3 file on its own looper; a stop message drains the queue and closes the file. */
public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int PROCESS_STOP = 1;

    private final FileOutputStream fileOutputStream;
    private final byte[] mp3Buffer;
    private final List<short[]> tasks = Collections.synchronizedList(new ArrayList<short[]>());
    private Handler handler;

    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        fileOutputStream = new FileOutputStream(file);
        mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROCESS_STOP) {
                    while (processData() > 0) {
                        // drain every queued buffer
                    }
                    removeCallbacksAndMessages(null);
                    flushAndRelease();
                    getLooper().quit();
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public void sendStopMessage() {
        handler.sendEmptyMessage(PROCESS_STOP);
    }

    /** Queues a copy of the first readSize samples (the caller reuses its buffer). */
    public void addTask(short[] rawData, int readSize) {
        short[] copy = new short[readSize];
        System.arraycopy(rawData, 0, copy, 0, readSize);
        tasks.add(copy);
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    private int processData() {
        if (tasks.isEmpty()) {
            return 0;
        }
        short[] task = tasks.remove(0);
        int encodedSize = LameUtil.encode(task, task, task.length, mp3Buffer);
        try {
            fileOutputStream.write(mp3Buffer, 0, encodedSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return task.length;
    }

    private void flushAndRelease() {
        try {
            int flushResult = LameUtil.flush(mp3Buffer);
            if (flushResult > 0) {
                fileOutputStream.write(mp3Buffer, 0, flushResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LameUtil.close();
        }
    }
}
