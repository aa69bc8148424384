/*
 * Polls the Launcher's sound service connector on a background thread until it holds a service,
 * then calls afterSoundServicePrepared on the main thread.
 */
package com.dornetia.mojodroid.task;

import android.os.AsyncTask;

import com.dornetia.mojodroid.sg.Launcher;

public class SoundServicePreparedTask extends AsyncTask<Void, Void, Boolean> {

	private Launcher mActivity;

	public SoundServicePreparedTask(Launcher activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// This loop has no sleep or timeout. It keeps the background thread spinning and never
		// returns while getService stays null.
		while (true) {
			if (mActivity.getSoundServiceConnector().getService() != null) {
				break;
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mActivity.afterSoundServicePrepared();
	}
}
