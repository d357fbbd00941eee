/*
 * Pairs a status code with a payload; each subclass fixes the payload type so EventBus subscribers
 * can select by event class.
 */
package com.zalrevio.library_photo.event;

/**
 * An image picker result; code 0 is success.
 */
public class BaseEvent<T> {
    private final int code;
    private final T result;

    public BaseEvent(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }
}
