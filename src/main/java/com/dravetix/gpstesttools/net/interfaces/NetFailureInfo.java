package com.dravetix.gpstesttools.net.interfaces;

/**
 * Why a request failed: the error (null for a non-success answer), the code and the message.
 */
public class NetFailureInfo {

    private final Throwable throwable;
    /**
     * Compare with ApiResponse.CODE_SUCCESS; the three values never change after construction.
     */
    private final int code;
    private final String message;

    public NetFailureInfo(Throwable throwable, int code, String message) {
        this.throwable = throwable;
        this.code = code;
        this.message = message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
