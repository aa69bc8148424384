// Stand-in for the payment provider's (Alipay) mobile security SDK: device info collector (not rebuilt); lists installed apps (package -> label).
package com.alipay.security.mobile.module.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getAllAppName(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            CharSequence label = info.applicationInfo == null ? null : info.applicationInfo.loadLabel(pm);
            map.put(info.packageName, label == null ? info.packageName : label.toString());
        }
        return map;
    }
}
