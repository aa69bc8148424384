package com.dornetia.redpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the app-open action (RedPushResource.getAppOpenAction()) and starts the push service.
 */
public class AppOpenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, RedPushService.class));
	}
}
