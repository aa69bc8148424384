// Stand-in for the payment provider's (Alipay) mobile security SDK: its common string helpers (not rebuilt).
package com.alipay.security.mobile.module.commonutils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class CommonUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** gzip, then Base64 */
    public static String textCompress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
