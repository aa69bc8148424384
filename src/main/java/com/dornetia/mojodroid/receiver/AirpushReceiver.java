/*
 * Handles the Play Store install-referrer broadcast. onReceive takes the referrer extra,
 * URL-decodes it and splits it into key/value pairs. When it holds a non-empty guid, it hands the
 * guid to sendData. sendData checks connectivity with isConnected and, only if online, posts the
 * guid and a fixed SDK version as a form on a new background thread, so the receiver returns
 * without waiting on the network. Failures are logged and swallowed.
 */
package com.dornetia.mojodroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.dornetia.mojodroid.util.PLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AirpushReceiver extends BroadcastReceiver {

    /**
     * Any exception, including one raised when there is no active network, leaves the result
     * false, so callers treat that as offline.
     */
    private static boolean isConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                connected = conMan.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            Log.e("TrackingReceiver", "Internet connection not available");
        }
        return connected;
    }

    private static void sendData(Context context, String guid) {
        // Captured by the worker thread below, hence final; it holds the two form fields that are
        // sent.
        final List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("guid", guid));
        list.add(new BasicNameValuePair("sdkVersion", "1.0"));
        Log.i("TrackingReceiver", "Values: " + list);
        // The thread starts only when a network is up; otherwise the guid is not sent and nothing
        // is retried.
        if (isConnected(context)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();

                        HttpPost httppost = new HttpPost("https://api.airpush.com/track/");

                        httppost.setEntity(new UrlEncodedFormEntity(list));
                        HttpParams httpParameters = new BasicHttpParams();
                        httppost.setParams(httpParameters);
                        // Connect timeout is 15 s and socket read timeout is 10 s, given in
                        // milliseconds.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                        HttpResponse response = httpclient.execute(httppost);
                        // Stays 0 when no response object comes back, so the body is read only for
                        // a 200.
                        int responseCode = 0;
                        if (response != null) {
                            responseCode = response.getStatusLine().getStatusCode();
                        }
                        String result = "";
                        if (responseCode == 200) {
                            HttpEntity entity = response.getEntity();
                            result = EntityUtils.toString(entity);
                            PLog.log("TrackingReceiver", "Response: " + result);
                        }

                    } catch (UnsupportedEncodingException e) {
                        Log.e("TrackingReceiver", "UnsupportedEncodingException: " + e.getMessage());
                    } catch (Exception e) {
                        Log.e("TrackingReceiver", "Exception: " + e.getMessage());
                    }

                }

            }).start();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                Bundle extras = intent.getExtras();
                String referrer = extras.getString("referrer");
                // The contains check is a quick filter; the parsed guid value is still checked for
                // emptiness below.
                if (referrer != null && !referrer.equals("") && referrer.contains("guid")) {
                    HashMap<String, String> referrerMap = new HashMap<String, String>();
                    // The whole string is decoded once, before splitting, so encoded separators
                    // also split. Example: "guid%3Dab12%26src%3Dx" decodes to "guid=ab12&src=x"
                    // and yields {guid=ab12, src=x}.
                    String pairs[] = URLDecoder.decode(referrer, "UTF-8").split("&");
                    for (String pair : pairs) {
                        String keyValue[] = pair.split("=");
                        // A pair with no "=" maps to an empty value, and a later duplicate key
                        // overwrites an earlier one. For "a=b=c" only "b" is kept.
                        referrerMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                    }
                    String guid = referrerMap.get("guid");
                    if (guid != null && !guid.equals("")) {
                        sendData(context, guid);
                    }
                } else {
                    Log.i("TrackingReceiver", "Referrer is null.");
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, or from a missing action or extras, is logged here
            // instead of leaving the receiver.
            Log.e("TrackingReceiver", "Error: " + e.getMessage());
        }
    }
}
