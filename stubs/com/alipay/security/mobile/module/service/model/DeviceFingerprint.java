// Stand-in for the payment provider's (Alipay) mobile security SDK: the device fingerprint model (not rebuilt).
package com.alipay.security.mobile.module.service.model;

public class DeviceFingerprint {
    public String prefix;
    public String appCodes;
}
