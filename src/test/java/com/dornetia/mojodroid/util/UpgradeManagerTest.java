/*
 * Tests the upgrade download. With a version result in the static map, startDownload fetches the
 * apk into the upgrade folder under a name built from the version, then starts the installer on
 * that file. A raw socket server then serves two short answers, one whose Content-Length exceeds
 * the bytes sent and one with no length at all. Each of them must end in an error dialog with its
 * own message.
 */
package com.dornetia.mojodroid.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.stubs.GameServerStub;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
	@Test
	public void startDownloadSavesApkForInstallerAndRefusesShortDownload() throws Exception {
		GameServerStub server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		// Port 0 picks a free port; a backlog of 1 is enough because the two answers are served
		// one after the other.
		ServerSocket shortServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			// The body is 250000 bytes, and the saved file must have exactly that length.
			server.setAnswer("/up.apk", "x".repeat(250000));
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			String folder = UpgradeManager.getUpgradeFolder(activity.getPackageName());
			CommonFunction.checkVersionResultMap.put("type", "mojo_need");
			CommonFunction.checkVersionResultMap.put("downloadUrl", "http://game-server.example/up.apk");
			CommonFunction.checkVersionResultMap.put("version", "3.0");
			UpgradeManager.getInstance().startDownload(activity);
			LauncherTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
			Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
			// The file name carries the version 3.0 taken from the map.
			File apk = new File(folder, "sanguolaile_v3.0.apk");
			assertEquals(250000, apk.length());
			assertEquals(Uri.fromFile(apk), install.getData());

			// The thread serves two connections in turn: the first claims 1000 bytes but sends 10,
			// and the second sends no length and ends the body when the socket closes at the end
			// of the try block.
			new Thread(() -> {
				for (String length : new String[] { "Content-Length: 1000\r\n", "" })
					try (Socket s = shortServer.accept()) {
						s.getInputStream().read(new byte[4096]);
						s.getOutputStream().write(("HTTP/1.0 200 OK\r\n" + length + "\r\n0123456789").getBytes());
					} catch (Exception e) {
					}
			}).start();
			CommonFunction.checkVersionResultMap.put("downloadUrl", "http://localhost:" + shortServer.getLocalPort() + "/up.apk");
			assertFailure(activity, activity.getString(R.string.upgrade_error_incomplete));
			// After the short download fails, the folder must hold no files at all.
			assertEquals(0, new File(folder).list().length);
			// an answer without a length (ended by closing the connection) fails too
			assertFailure(activity, "file size unknown");
		} finally {
			shortServer.close();
			server.stop();
		}
	}

	/**
	 * Starts the download from the current map and waits up to 10000 ms for the latest dialog to
	 * show the message; String.valueOf turns a null message into text instead of throwing.
	 */
	private static void assertFailure(Activity activity, String message) {
		UpgradeManager.getInstance().startDownload(activity);
		LauncherTestSupport.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
		}, 10000);
		assertEquals(message, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
