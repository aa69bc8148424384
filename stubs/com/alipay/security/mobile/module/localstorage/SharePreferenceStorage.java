// Stand-in for the payment provider's (Alipay) mobile security SDK: its SharedPreferences helper (not rebuilt).
package com.alipay.security.mobile.module.localstorage;

import android.content.Context;

public final class SharePreferenceStorage {
    public static String getDataFromSharePreference(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
