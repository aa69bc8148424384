/*
 * Checks the Launcher's no-network dialog. Its positive button opens the system settings with
 * request code 2, and each return from the settings shows the dialog again while no network
 * exists. Once a connectivity broadcast reports a network, the next return dismisses the dialog
 * and starts the version check against the game server stub exactly once. The neutral button shuts
 * the proxy and finishes the activity.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.dornetia.mojodroid.util.NetworkDialog;
import com.dornetia.stubs.GameServerStub;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherNetworkTest {
	private GameServerStub server;

	/**
	 * noNetwork is static, so it is reset here, and the stub is stopped when a test started one.
	 */
	@After
	public void tearDown() {
		LauncherTestSupport.noNetwork = false;
		if (server != null) {
			server.stop();
		}
	}

	private int versionChecks() {
		int n = 0;
		for (GameServerStub.Request r : server.requests()) {
			// Version-check requests are matched against the path the stub gives for that key.
			if (r.path.equals(server.path("client_version_check_relurl"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void withoutANetworkTheDialogLeadsToTheSettingsAndBackToOneVersionCheck() throws Exception {
		server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		LauncherTestSupport.noNetwork = true;
		// noNetwork stops create from turning the network back on, and the shadow reports no
		// network before the Launcher starts.
		LauncherTestSupport.setNetwork(org.robolectric.RuntimeEnvironment.getApplication(), false);
		Launcher l = LauncherTestSupport.create().get();
		AlertDialog dialog = NetworkDialog.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals(l.getString(R.string.network_conn_fail_title), shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LauncherTestSupport.idle();
		ShadowActivity.IntentForResult settings = shadowOf(l).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
		assertEquals(2, settings.requestCode);
		// Opening the settings also hides the dialog.
		assertFalse(dialog.isShowing());

		// Back from the settings still without a network: the dialog again, and no version check.
		shadowOf(l).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(NetworkDialog.getDialog().isShowing());

		// The network comes up, as the connectivity broadcast reports it.
		LauncherTestSupport.setNetwork(l, true);
		// Changing the shadow alone does not update the app's network flag; the broadcast has to
		// reach the receiver first.
		l.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LauncherTestSupport.idle();
		// This return now sees a network, so it dismisses the dialog and starts the version check.
		shadowOf(l).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertNull("the dialog is dismissed", NetworkDialog.getDialog());
		LauncherTestSupport.idleUntil(() -> versionChecks() > 0, 10000);
		// A second return after the check has started must not start another one. The sleep gives
		// a second request time to reach the stub if one were sent.
		shadowOf(l).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Thread.sleep(500);
		LauncherTestSupport.idle();
		assertEquals("the version check starts once", 1, versionChecks());
	}

	@Test
	public void theOtherButtonShutsTheProxyAndQuits() {
		LauncherTestSupport.noNetwork = true;
		LauncherTestSupport.setNetwork(org.robolectric.RuntimeEnvironment.getApplication(), false);
		Launcher l = LauncherTestSupport.create().get();
		try {
			NetworkDialog.getDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			LauncherTestSupport.idle();
			assertTrue(l.isFinishing());
			assertNull(NetworkDialog.getDialog());
			// shutdown is a non-public field of the proxy. Launcher.proxy is static, so it is
			// cleared in finally.
			assertTrue("the proxy is shut", (Boolean) org.robolectric.util.ReflectionHelpers.getField(Launcher.proxy, "shutdown"));
		} finally {
			Launcher.proxy = null;
		}
	}
}
