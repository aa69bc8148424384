/*
 * Stores the device id in an encrypted public-area record and reads it back, with a
 * SharedPreferences entry as a fallback source. saveDeviceId joins the id and token with a
 * backtick, encrypts them with the SecurityUtils seed, and writes them as the device field of a
 * JSON object under deviceid_v2. getCachedDeviceId reverses those steps and returns the part
 * before the backtick. getDeviceId tries that record first and only then the profiles preference.
 * All public methods are synchronized on the class.
 */
package com.alipay.apmobilesecuritysdk.storage;

import android.content.Context;

import com.alipay.apmobilesecuritysdk.device.DeviceInfoHolder;
import com.alipay.security.mobile.module.commonutils.CommonUtils;
import com.alipay.security.mobile.module.commonutils.crypto.SecurityUtils;
import com.alipay.security.mobile.module.localstorage.PublicStorage;
import com.alipay.security.mobile.module.localstorage.SharePreferenceStorage;

import java.util.Map;

import org.json.JSONObject;

/**
 * apdid存储相关,存放在对外公共区域
 */
public final class DeviceIdStorage {
    public static synchronized String getCachedDeviceId() {
        String s = readStoredInfo();
        if (!CommonUtils.isBlank(s)) {
            // 存储格式: deviceId`token
            String[] parts = s.split("`");
            // A decrypted value with no backtick splits into a single part and counts as no cached
            // id.
            if (parts != null && parts.length >= 2) {
                return parts[0];
            }
        }
        return null;
    }

    public static synchronized String getDeviceId(Context context) {
        String s = getCachedDeviceId();
        if (CommonUtils.isBlank(s)) {
            // Reached when the public record is absent, fails to decrypt or has no backtick.
            s = loadDeviceIdFromPreference(context);
        }
        return s;
    }

    public static synchronized void saveDeviceId(DeviceInfoHolder deviceInfoHolder) {
        // A blank id is never stored, and an id equal to the cached one is not rewritten. So the
        // token is saved only when the id changes.
        if (CommonUtils.isBlank(deviceInfoHolder.getDeviceId()) || deviceInfoHolder.getDeviceId().equals(getCachedDeviceId())) {
            return;
        }

        String s = deviceInfoHolder.getDeviceId() + "`" + deviceInfoHolder.getToken();
        if (s == null) {
            return;
        }
        try {
            String encrypted = SecurityUtils.encrypt(SecurityUtils.getSeed(), s);
            JSONObject jo = new JSONObject();
            jo.put("device", encrypted);
            PublicStorage.writeDataToPublicArea("deviceid_v2", jo.toString());
        } catch (Exception e) {
        }
    }

    private static String readStoredInfo() {
        String s = PublicStorage.readDataFromPublicArea("deviceid_v2");
        try {
            JSONObject jo = new JSONObject(s);
            String encrypted = jo.getString("device");
            s = SecurityUtils.decrypt(SecurityUtils.getSeed(), encrypted);
        } catch (Exception e) {
            s = null;
        }

        return s;
    }

    /**
     * 从SharedPreferences读取deviceId
     */
    public static synchronized String loadDeviceIdFromPreference(Context context) {
        try {
            String stored = SharePreferenceStorage.getDataFromSharePreference(
                    context, "profiles",
                    "deviceid", "");
            String decrypted;
            if (CommonUtils.isBlank(stored)) {
                decrypted = null;
            } else {
                decrypted = SecurityUtils.decrypt(SecurityUtils.getSeed(), stored);
            }

            // A blank preference or a blank decryption gives null, and a map without a deviceId
            // key also gives null. Only a null map or a thrown error reaches the empty-string
            // return.
            if (CommonUtils.isBlank(decrypted)) {
                return null;
            }

            Map<String, String> map = new DeviceInfoParser().parse(decrypted);
            if (map != null) {
                return map.get("deviceId");
            }
        } catch (Throwable t) {
        }

        return "";
    }
}
