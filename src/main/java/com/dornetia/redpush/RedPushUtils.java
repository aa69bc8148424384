/*
 * Static helpers for a push client: build an encrypted auth token, keep a per-install device id in
 * a hidden text file, and check network and running services. getAuth embeds the id from getUUID,
 * so the token depends on whichever file getUUID reads. When external storage is not mounted,
 * getUUID reads the cache dir of the context given to setContext, so setContext has to run before
 * that path is taken. Failures are swallowed: getAuth and getUUID then return an empty string, and
 * writeLog prints only when RedPushResource.getLogEnable allows it.
 */
package com.dornetia.redpush;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.dornetia.androiddeviceinfolib.AESCoder;
import com.dornetia.redpush.resource.RedPushResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class RedPushUtils {
    /**
     * Application context used only by getUUID's cache-dir fallback; RedPushResource.setPushAction
     * fills it through setContext.
     */
    private static Context context = null;

    /**
     * Puts key, device id and adjusted time into JSON, AES-encrypts the JSON text through AESCoder
     * with the fixed key and IV, and returns the ciphertext as Base64; any throwable leaves the
     * result empty.
     */
    public static String getAuth() {
        String res = "";
        try {

            JSONObject json = new JSONObject();

            String defKey = "PLACEHOLDER_AUTH_KEY";
            String aesKey = "PLACEHOLDER_KEY1";

            json.put("key",defKey);
            json.put("deviceId",getUUID());

            writeLog("--------rr---"+RedPushService.timeBlance);

            // The time field is the local clock combined with RedPushService.timeBlance, stored as
            // a string.
            json.put("time",System.currentTimeMillis()+RedPushService.timeBlance+"");
            writeLog("--g-g---"+json.optString("time"));

            AESCoder ac = new AESCoder();

            byte[] keyBytes=aesKey.getBytes("UTF-8");
            String aesIv = "PLACEHOLDER_IV_1";
            byte[] ivBytes = aesIv.getBytes("ISO-8859-1");
            byte[] contents=json.toString().getBytes("ISO-8859-1");

            ac.init(keyBytes,ivBytes);

            byte[] bytes=ac.encrypt(contents);

            // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
            byte[] base64Bytes = Base64.encode(bytes,Base64.NO_WRAP);
            res = new String(base64Bytes,"ISO-8859-1");

        } catch (Throwable e) {
            // on failure an empty auth string is returned
        }
        return res;
    }

    /**
     * Returns the first line of the hidden id file if it is non-empty; otherwise generates a new
     * id, writes it to the file and returns it. A random UUID prints as 36 characters, and
     * removing its 4 dashes leaves 32 hex characters. The file lives at the external storage root
     * when mounted and in the app cache dir otherwise, so a change in mount state between calls
     * points to a different file.
     */
    public static String getUUID() {
        File idstore;
        String ret;
        try {
            String idFilePath;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                idFilePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "."
                        + RedPushResource.getGameName() + "_push.txt";
            } else {
                idFilePath = context.getCacheDir().getAbsoluteFile() + File.separator
                        + "." + RedPushResource.getGameName() + "_push.txt";
            }

            idstore = new File(idFilePath);
            if (idstore.exists()) {
                BufferedReader buffrd = new BufferedReader(
                        new FileReader(idstore));
                String readstr = buffrd.readLine();
                buffrd.close();
                // An empty or missing first line falls through, and a fresh id is generated and
                // then written over the file.
                if (readstr != null && readstr.length() > 0) {
                    return readstr;
                }
            } else {
                idstore.createNewFile();
            }
            ret = UUID.randomUUID().toString().replaceAll("-", "").trim();
        } catch (Throwable t) {
            // Any failure while choosing, reading or creating the file returns an empty id and
            // writes nothing.
            ret = "";
            t.printStackTrace();
            return ret;
        }

        // A write failure is only printed; the new id is still returned, so a later call may
        // generate another one.
        try {
            BufferedWriter buffwt = new BufferedWriter(
                    new FileWriter(idstore));
            buffwt.write(ret);
            buffwt.flush();
            buffwt.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }


    /**
     * True as soon as any entry from getAllNetworkInfo is CONNECTED; a null manager, a null array
     * or any throwable gives false. Uses the passed context, not the static one.
     */
    public static boolean isConnectToNet(Context context) {
        writeLog("--checkNet--");
        boolean isConnectToNet = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo i : info) {
                        if (i.getState() == NetworkInfo.State.CONNECTED) {
                            isConnectToNet = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isConnectToNet;
    }

    /**
     * Checks at most 50 running services for an exact class-name match; exceptions from the system
     * calls are not caught here.
     */
    public static boolean isServiceRunning(Context context,
                                           String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(50);

        boolean isRunning = false;
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(serviceClassName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void setContext(Context context) {
        RedPushUtils.context = context;
    }

    /**
     * Logs at info level under a fixed tag and prefix.
     */
    public static void writeLog(String log){
        if(RedPushResource.getLogEnable()){
            Log.i("ww","=========="+"redpush"+"=="+log);
        }
    }
}
