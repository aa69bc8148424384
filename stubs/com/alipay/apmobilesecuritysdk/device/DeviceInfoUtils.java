// Stand-in for the payment provider's (Alipay) mobile security SDK: device fingerprint lookup (not rebuilt).
// The app-list command (prefix and app codes) the SDK's server would hand out is read from the
// "profiles" preferences; with none stored the fingerprint is blank.
package com.alipay.apmobilesecuritysdk.device;

import android.content.Context;

import com.alipay.security.mobile.module.localstorage.SharePreferenceStorage;
import com.alipay.security.mobile.module.service.model.DeviceFingerprint;

public final class DeviceInfoUtils {
    public static DeviceFingerprint getDeviceFingerprint(Context context) {
        DeviceFingerprint fingerprint = new DeviceFingerprint();
        fingerprint.prefix = SharePreferenceStorage.getDataFromSharePreference(context, "profiles", "appListPrefix", "");
        fingerprint.appCodes = SharePreferenceStorage.getDataFromSharePreference(context, "profiles", "appListCodes", "");
        return fingerprint;
    }
}
