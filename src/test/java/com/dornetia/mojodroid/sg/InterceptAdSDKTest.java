/*
 * Checks the broadcasts and the analytics session tied to the Launcher lifecycle. Creating the
 * activity sends appstart. Starting it opens a FlurryAgent session with the configured key, and
 * stopping it ends the session and sends appstop. The helper turns the shadow's record of sent
 * broadcasts into short action names.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.content.Intent;
import com.flurry.android.FlurryAgent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterceptAdSDKTest {
	@Test
	public void lifecycleSendsAppBroadcastsAndRunsAnalyticsSession() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		var launcher = Robolectric.buildActivity(Launcher.class).create();
		assertEquals(List.of("appstart"), appActions());
		launcher.start();
		// This FlurryAgent exposes the session key as a field: start sets it and stop sets it back
		// to null.
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.sessionApiKey);
		launcher.stop();
		assertNull(FlurryAgent.sessionApiKey);
		assertEquals(List.of("appstart", "appstop"), appActions());
	}

	private static List<String> appActions() {
		// Only actions with the com.dornetia.redpush.app prefix are kept, and their first 21
		// characters are dropped, so com.dornetia.redpush.appstart becomes appstart.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
				.filter(a -> a.startsWith("com.dornetia.redpush.app")).map(a -> a.substring(21)).toList();
	}
}
