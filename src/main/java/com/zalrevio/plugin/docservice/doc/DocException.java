package com.zalrevio.plugin.docservice.doc;

/**
 * A document-service failure with its code: 1001 for a bad argument, the HTTP status or -1 otherwise.
 */
public class DocException extends Exception {
    private final int code;

    public DocException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
