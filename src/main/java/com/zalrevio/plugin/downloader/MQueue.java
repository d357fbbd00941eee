package com.zalrevio.plugin.downloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A transfer queue that hands out one element at a time: poll() waits until the element handed out
 * before it has been released by next(), and gives null once all are done or the queue was quit.
 */
public class MQueue<T> {
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    private final long queueId = sNextId.incrementAndGet();
    private final List<T> elements;
    /** Elements handed out by poll(). */
    private int polled;
    /** Elements released by next(). */
    private int current;
    private boolean quited;

    public MQueue(List<T> elements) {
        this.elements = new ArrayList<>(elements);
    }

    public long getQueueId() {
        return queueId;
    }

    public synchronized T poll() {
        while (!quited && current < polled) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (quited || polled >= elements.size()) {
            return null;
        }
        return elements.get(polled++);
    }

    /** Releases the element last handed out, letting poll() go on. */
    public synchronized void next() {
        if (current < polled) {
            current++;
        }
        notifyAll();
    }

    /**
     * Ends the queue: poll() gives null from now on.
     *
     * @param active true when stopped by the user or a failure, false when the queue ran out
     */
    public synchronized void quit(boolean active) {
        quited = true;
        notifyAll();
    }

    public synchronized boolean isQuited() {
        return quited;
    }

    public synchronized int current() {
        return current;
    }

    public int size() {
        return elements.size();
    }
}
