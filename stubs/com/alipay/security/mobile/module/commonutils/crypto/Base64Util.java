// Stand-in for the payment provider's (Alipay) mobile security SDK: its Base64 helper (not rebuilt), handing on to android.util.Base64.
package com.alipay.security.mobile.module.commonutils.crypto;

import android.util.Base64;

public final class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
