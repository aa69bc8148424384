// Stand-in for the payment provider's (Alipay) mobile security SDK: its public storage area (not rebuilt): one file per key on external storage.
package com.alipay.security.mobile.module.localstorage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PublicStorage {
    private static File file(String key) {
        return new File(new File(Environment.getExternalStorageDirectory(), ".security-sdk"), key);
    }

    public static void writeDataToPublicArea(String key, String value) throws IOException {
        File f = file(key);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(value.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** null when nothing can be read */
    public static String readDataFromPublicArea(String key) {
        File f = file(key);
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] data = new byte[(int) f.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
