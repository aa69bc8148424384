// Stand-in for the payment provider's (Alipay) mobile security SDK: its RPC gateway setting (not rebuilt). The stand-in RPC factory never calls it.
package com.alipay.security.mobile.module.service.config;

public final class SdkConfig {
    public static String getConfigValue() {
        return "http://localhost/mgw.htm";
    }
}
