// Stand-in for com.tbruyelle.rxpermissions2.Permission (the RxPermissions library is not served
// by any registry): the combined result of one requestEachCombined call.
package com.tbruyelle.rxpermissions2;

public class Permission {

    /** The requested permission names, joined with ", ". */
    public final String name;

    /** True only if every requested permission is granted. */
    public final boolean granted;

    /** True if at least one denied permission may still be asked for by the system prompt. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
