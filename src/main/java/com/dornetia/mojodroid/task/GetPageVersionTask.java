/*
 * Calls CommonFunction.getPageVersion on a background thread, then tells the Launcher on the main
 * thread whether CommonFunction.ki is non-null afterwards.
 */
package com.dornetia.mojodroid.task;

import android.os.AsyncTask;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.util.CommonFunction;

public class GetPageVersionTask extends AsyncTask<Void, Void, Boolean> {

	private Launcher mActivity;

	public GetPageVersionTask(Launcher activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		CommonFunction.getPageVersion();
		// Success is read from the shared static ki, not from a return value, so it is true
		// whenever ki is set, even if it was set by an earlier call.
		return CommonFunction.ki != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mActivity.afterGetPageVersion(result);
	}
}
