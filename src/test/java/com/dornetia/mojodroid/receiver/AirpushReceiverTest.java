/*
 * Sends install-referrer broadcasts to the app and checks which guid values reach TrackerStub. The
 * referrer is URL-encoded; one without guid, or one sent while no network is active, posts
 * nothing, and each guid sent while connected is posted with sdkVersion 1.0.
 */
package com.dornetia.mojodroid.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.dornetia.stubs.TrackerStub;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirpushReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void guidGoesToTrackerOnlyWhenConnected() throws Exception {
		TrackerStub tracker = new TrackerStub("stubs/com/dornetia/stubs/tracker-keystore.p12", "changeit".toCharArray(), 443);
		try {
			ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
			var network = cm.getActiveNetworkInfo();
			referrer("utm_source=ads");
			shadowOf(cm).setActiveNetworkInfo(null);
			referrer("guid%3Doffline");
			shadowOf(cm).setActiveNetworkInfo(network);
			referrer("utm_source%3Dads%26guid%3Dabc");
			referrer("guid%3Ddef");
			// Waits up to 15 s for two posts, then 300 ms more so a late extra post would still be
			// counted.
			for (int i = 0; i < 150 && tracker.posts().size() < 2; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(300);
			// A set ignores the order of the two posts; the size check then rules out duplicates.
			assertEquals(Set.of(Map.of("guid", "abc", "sdkVersion", "1.0"), Map.of("guid", "def", "sdkVersion", "1.0")),
					Set.copyOf(tracker.posts()));
			assertEquals(2, tracker.posts().size());
		} finally {
			tracker.stop();
		}
	}

	private void referrer(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// Idling the main looper lets the receiver handle this broadcast before the next one is
		// sent.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
