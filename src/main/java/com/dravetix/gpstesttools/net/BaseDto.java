package com.dravetix.gpstesttools.net;

import com.dravetix.gpstesttools.util.PublicUtil;

/**
 * Request body that names the calling app to the backend.
 */
public class BaseDto {

    /**
     * Set at construction, so every body built from this class names the app.
     */
    public String application = PublicUtil.getAppPackage();
}
