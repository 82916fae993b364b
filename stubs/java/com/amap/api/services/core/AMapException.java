// Stand-in for the AMap search SDK class com.amap.api.services.core.AMapException. The SDK is not served
// by any Maven registry, so this was written from this app's callers only.
package com.amap.api.services.core;

/** Error of the search services; also holds the result codes passed to search listeners. */
public class AMapException extends Exception {

    /** Result code of a successful search. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException() {
        super();
    }

    public AMapException(String message) {
        super(message);
    }
}
