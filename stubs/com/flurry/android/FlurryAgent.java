// Stand-in for the Flurry analytics SDK's FlurryAgent (com.flurry.android), whose served releases
// no longer have onStartSession(Context, String). Nothing is sent anywhere: the session is only
// recorded here (the API key of the open session, null when none is open).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	/** API key of the open session; null when no session is open. */
	public static volatile String sessionApiKey;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		sessionApiKey = apiKey;
		Log.i("FlurryAgent", "session start " + context.getPackageName());
	}

	public static void onEndSession(Context context) {
		sessionApiKey = null;
		Log.i("FlurryAgent", "session end " + context.getPackageName());
	}
}
