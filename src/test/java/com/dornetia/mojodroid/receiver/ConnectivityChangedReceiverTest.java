/*
 * Checks that a connectivity broadcast sets the two global flags, network available and wifi, from
 * the network that the connectivity shadow reports as active. The helper changed installs a fake
 * active network, or none, and sends the broadcast. It then runs the main looper so the receiver
 * handles the broadcast, and reads both flags back as a pair.
 */
package com.dornetia.mojodroid.receiver;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.dornetia.mojodroid.util.GlobalVariables;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangedReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void flagsFollowTheActiveNetwork() {
		assertArrayEquals(new boolean[] {true, true}, changed(TYPE_WIFI, "WIFI"));
		assertArrayEquals(new boolean[] {true, false}, changed(TYPE_MOBILE, "MOBILE"));
		// Going back to wifi sets both flags to true again, so the last check proves that losing
		// the network clears both of them.
		changed(TYPE_WIFI, "WIFI");
		assertArrayEquals(new boolean[] {false, false}, changed(-1, null));
	}

	private boolean[] changed(int type, String typeName) {
		// A null typeName stands for no active network at all, so the shadow then reports null as
		// the active network.
		NetworkInfo active = null;
		if (typeName != null) {
			active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(active, "mTypeName", typeName); // the shadow leaves it unset
		}
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so without idling the flags would still
		// hold the values from the previous call.
		shadowOf(Looper.getMainLooper()).idle();
		// The pair is always in this order: network available first, then wifi.
		return new boolean[] {GlobalVariables.isNetworkAvailable(), GlobalVariables.isWifi()};
	}
}
