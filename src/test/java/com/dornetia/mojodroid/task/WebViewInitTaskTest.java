/*
 * Checks the client version check that runs when the Launcher starts. The request must carry the
 * channel id and the app's version name, and a must-upgrade answer must open the upgrade dialog.
 * An empty answer or an answer of type ok leaves the result map empty and opens no new dialog.
 * Last, the dialog's negative button must finish the Launcher.
 */
package com.dornetia.mojodroid.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.stubs.GameServerStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewInitTaskTest {
	@Test
	public void versionCheckOpensUpgradeDialogOnlyForMojoAnswer() throws Exception {
		GameServerStub server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		try {
			// The result map is static, so it is cleared in case another test left a result in it.
			CommonFunction.checkVersionResultMap.clear();
			server.setAnswer("client_version_check_relurl", "mojo_must,http://game-server.example/up.apk,2.0");
			Launcher launcher = LauncherTestSupport.create().get();
			// The dialog comes from the task started with the Launcher, so the test waits up to
			// 10000 ms for it.
			LauncherTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			String body = server.lastRequest("client_version_check_relurl").bodyText();
			assertTrue(body, body.contains("channelid=HZ0008"));
			assertTrue(body, body.contains("version=" + launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0).versionName));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(launcher.getString(R.string.upgrade_must_message), shadowOf(dialog).getMessage().toString());
			assertEquals(launcher.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			// The empty answer and the ok answer each rerun the task directly; assertSame shows
			// that neither of them replaced the dialog.
			for (String answer : new String[] { "", "ok,http://game-server.example/up.apk,3.0" }) {
				CommonFunction.checkVersionResultMap.clear();
				server.setAnswer("client_version_check_relurl", answer);
				new WebViewInitTask(launcher).execute().get();
				LauncherTestSupport.idle();
				// An empty map means that this answer was not stored as a version check result.
				assertTrue(CommonFunction.checkVersionResultMap.isEmpty());
				assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			}
			// a must upgrade cannot be put off: its other button quits
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			LauncherTestSupport.idle();
			assertTrue(launcher.isFinishing());
		} finally {
			server.stop();
		}
	}
}
