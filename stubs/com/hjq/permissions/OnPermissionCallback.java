/*
 * Stand-in for the permissions library com.hjq.permissions, which no registry here serves:
 * only what this app calls. See XXPermissions.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    /**
     * Abstract here, so every callback must implement it; the library gives it an empty default
     * body.
     */
    void onDenied(List<String> permissions, boolean never);
}
