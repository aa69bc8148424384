/*
 * Sends the app's version name and Launcher.channel to CommonFunction.checkClientVersion off the
 * main thread. It then calls afterWebViewInit on the main thread whatever the check did.
 */
package com.dornetia.mojodroid.task;

import android.os.AsyncTask;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.util.CommonFunction;

import java.util.HashMap;

public class WebViewInitTask extends AsyncTask<Void, Void, Boolean> {

	private Launcher activity;

	public WebViewInitTask(Launcher activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			HashMap map = new HashMap<String,String>();
			// getPackageInfo can throw NameNotFoundException. In that case the catch below skips
			// checkClientVersion, but the task still returns true and afterWebViewInit still runs.
			map.put("version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			map.put("channelid", Launcher.channel);
			CommonFunction.checkClientVersion(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.afterWebViewInit();
	}
}
