package com.zalrevio.plugin.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running transfer queues by id, so a transfer can be interrupted by its queue id.
 */
public class MQueueManager {
    private static final Map<Long, MQueue> sQueues = new ConcurrentHashMap<>();

    public static void put(long queueId, MQueue queue) {
        sQueues.put(queueId, queue);
    }

    public static MQueue getQueue(long queueId) {
        return sQueues.get(queueId);
    }

    public static void removeQueue(long queueId) {
        sQueues.remove(queueId);
    }
}
