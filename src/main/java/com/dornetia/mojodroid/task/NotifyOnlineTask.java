/*
 * Sends one online-status notice, made of a user id and an action string, through
 * CommonFunction.notifyOnline off the main thread.
 */
package com.dornetia.mojodroid.task;

import android.os.AsyncTask;

import com.dornetia.mojodroid.util.CommonFunction;

public class NotifyOnlineTask extends AsyncTask<Void, Void, Boolean> {

	private String mUserId;
	private String mAction;

	public NotifyOnlineTask(String userId, String action) {
		mUserId = userId;
		mAction = action;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		CommonFunction.notifyOnline(mUserId, mAction);
		// Always true; nothing about the notice's outcome is passed on, and onPostExecute ignores
		// it.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

	}
}
