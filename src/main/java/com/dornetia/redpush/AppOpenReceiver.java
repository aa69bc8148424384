package com.dornetia.redpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dornetia.redpush.resource.RedPushResource;

/**
 * Listens for the app-open action (RedPushResource.getAppOpenAction()) and starts the push service;
 * hands a connectivity change on to the push service as RedPushResource.getPushNetChangeAction().
 */
public class AppOpenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(RedPushResource.getPushNetChangeAction()).setPackage(context.getPackageName()));
		} else {
			context.startService(new Intent(context, RedPushService.class));
		}
	}
}
