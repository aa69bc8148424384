// Stand-in for the payment provider's (Alipay) mobile security SDK: its logger (not rebuilt).
package com.alipay.security.mobile.module.commonutils;

import android.util.Log;

public final class LOG {
    public static void logException(Throwable t) {
        Log.w("SecuritySdk", t);
    }
}
