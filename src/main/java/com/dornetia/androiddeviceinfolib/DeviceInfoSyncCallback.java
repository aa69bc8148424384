package com.dornetia.androiddeviceinfolib;

public abstract interface DeviceInfoSyncCallback {
    public abstract void onCallBack(boolean value);
}
