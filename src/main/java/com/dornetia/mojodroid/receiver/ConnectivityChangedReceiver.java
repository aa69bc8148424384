/*
 * Records, on each connectivity broadcast, whether a network is available and whether the active
 * one is Wi-Fi, in the shared GlobalVariables flags that other code reads without querying the
 * system. With no active network both flags are set false.
 */
package com.dornetia.mojodroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dornetia.mojodroid.util.GlobalVariables;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            GlobalVariables.setNetworkAvailable(cm.getActiveNetworkInfo().isAvailable());
            // The type name must equal "WIFI" exactly; every other type counts as not Wi-Fi.
            if (activeNetwork.getTypeName().equals("WIFI")) {
                GlobalVariables.setIsWifi(true);
            } else {
                GlobalVariables.setIsWifi(false);
            }
        } else {
            GlobalVariables.setNetworkAvailable(false);
            GlobalVariables.setIsWifi(false);
        }

    }

}
