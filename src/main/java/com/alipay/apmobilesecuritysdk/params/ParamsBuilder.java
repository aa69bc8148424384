/*
 * Builds the parameter map for the RPC call under keys AA1 to AA5. It holds the host package name,
 * its version name, two fixed strings and an encoded installed-app bitmap. The bitmap comes from a
 * device fingerprint that supplies a prefix and comma-separated app codes, which AppListEncoder
 * matches against the names of all installed apps. The method is synchronized on the class, so
 * concurrent callers build one map at a time.
 */
package com.alipay.apmobilesecuritysdk.params;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.apmobilesecuritysdk.device.DeviceInfoUtils;
import com.alipay.apmobilesecuritysdk.encoding.AppListEncoder;
import com.alipay.security.mobile.module.service.model.DeviceFingerprint;
import com.alipay.security.mobile.module.commonutils.CommonUtils;
import com.alipay.security.mobile.module.deviceinfo.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * rpc调用参数构造
 */
public final class ParamsBuilder {
    public static synchronized Map buildParams(Context context) {
        Map params = new HashMap();
        params.put("AA1", context.getPackageName());
        params.put("AA2", getAppVersion(context));
        params.put("AA3", "security-sdk-token");
        params.put("AA4", "3.0.2.20151027");
        DeviceFingerprint fingerprint = DeviceInfoUtils.getDeviceFingerprint(context);
        String prefix = fingerprint.prefix;
        String mainAppCodes = fingerprint.appCodes;
        String appList = "";
        // When either the prefix or the code list is blank, installed apps are not queried and AA5
        // stays an empty string.
        if (!CommonUtils.isBlank(prefix) && !CommonUtils.isBlank(mainAppCodes)) {
            Map appNames = DeviceInfo.getInstance().getAllAppName(context);
            appList = AppListEncoder.encodeAppList(appNames, mainAppCodes, prefix); //编码app列表，输出形如 前缀:base64
        }

        params.put("AA5", appList);
        return params;
    }

    private static String getAppVersion(Context context) {
        // Returned as is if the package lookup throws.
        String result = "0.0.0";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_INSTRUMENTATION).versionName;
        } catch (Exception e) {
        }

        return result;
    }
}
