// Stand-in for the payment provider's (Alipay) mobile security SDK: parser of the stored (decrypted) device profile, a JSON object (not rebuilt).
package com.alipay.apmobilesecuritysdk.storage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoParser {
    public Map<String, String> parse(String text) throws JSONException {
        JSONObject jo = new JSONObject(text);
        Map<String, String> map = new HashMap<String, String>();
        for (Iterator<String> it = jo.keys(); it.hasNext();) {
            String key = it.next();
            map.put(key, jo.optString(key));
        }
        return map;
    }
}
