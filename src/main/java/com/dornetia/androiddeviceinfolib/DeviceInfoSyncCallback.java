/*
 * Receives the outcome of one sync upload.
 */
package com.dornetia.androiddeviceinfolib;

public interface DeviceInfoSyncCallback {
    /**
     * True only after a 200 or 201 response.
     */
    void onCallBack(boolean value);
}
