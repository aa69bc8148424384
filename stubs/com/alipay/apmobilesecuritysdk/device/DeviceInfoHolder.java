// Stand-in for the payment provider's (Alipay) mobile security SDK: the holder of a device id and its token (not rebuilt).
package com.alipay.apmobilesecuritysdk.device;

public class DeviceInfoHolder {
    private final String deviceId;
    private final String token;

    public DeviceInfoHolder(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
