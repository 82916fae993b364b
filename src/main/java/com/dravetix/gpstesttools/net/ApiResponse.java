package com.dravetix.gpstesttools.net;

/**
 * What every backend call answers: a code (200 is success) and a message.
 */
public class ApiResponse {

    public static final int CODE_SUCCESS = 200;

    /**
     * Any other code, such as the 900 of an expired login, makes success() false.
     */
    private int code;
    private String message;

    public boolean success() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
