/*
 * Waits about one second off the main thread, then passes to the Launcher how many waits have
 * finished so far, counted across all instances.
 */
package com.dornetia.mojodroid.task;

import android.os.AsyncTask;

import com.dornetia.mojodroid.sg.Launcher;

public class ShowLogoTask extends AsyncTask<Void, Void, Boolean> {

	private Launcher mActivity;
	/**
	 * This is static, so the count survives across instances for the life of the process; the
	 * first run passes 1 and the second passes 2.
	 */
	private static int showTimes = 0;

	public ShowLogoTask(Launcher activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		showTimes++;
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mActivity.afterShowLogoTask(showTimes);
	}
}
