/*
 * Adds a typed payload to the backend's code and message.
 */
package com.dravetix.gpstesttools.net;

public class DataResponse<T> extends ApiResponse {

    private T data;

    public T getData() {
        return data;
    }
}
