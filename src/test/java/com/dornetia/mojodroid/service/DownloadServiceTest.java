/*
 * Drives DownloadService against the local game server stub. The first test serves a 250000-byte
 * APK and a version-check answer that marks the upgrade as a must. It binds the service, accepts
 * the upgrade dialog, waits for the finished file, and checks the progress notification and the
 * install intent. It also checks that a failing URL leaves a toast and no download folder. The
 * second test checks that an APK the stub does not hold gives the same error toast.
 */
package com.dornetia.mojodroid.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.ShowProgressDialog;
import com.dornetia.stubs.GameServerStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Test
	public void upgradeDialogDownloadsApkAndReportsFailure() throws Exception {
		GameServerStub server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		try {
			// 250000 bytes give an exact length to compare, and 250000 / 1024 = 244.14, which the
			// notification shows as 244.1KB.
			server.setAnswer("/up.apk", "x".repeat(250000));
			// The answer carries the upgrade kind, the APK URL and version 2.0, and the file name
			// expected below carries the same version.
			server.setAnswer("client_version_check_relurl", "mojo_must,http://game-server.example/up.apk,2.0");
			Application app = RuntimeEnvironment.getApplication();
			DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
			Launcher launcher = LauncherTestSupport.create().get();
			Intent bind = new Intent(app, DownloadService.class);
			// The Launcher's bind to DownloadService is answered with svc's own binder, so the
			// notification checked below belongs to this instance.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), svc.onBind(null));
			// The version check runs off the main thread, so the test polls the main looper until
			// the dialog appears.
			LauncherTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/download");
			File apk = new File(folder, "sanguolaile_v2.0.apk");
			LauncherTestSupport.idleUntil(apk::exists, 10000);
			assertEquals(250000, apk.length());
			// The partial file with the .tmp suffix must not be left once the download has
			// finished.
			assertFalse(new File(folder, apk.getName() + ".tmp").exists());
			View progress = svc.notification.contentView.apply(app, null);
			assertTrue(((TextView) progress.findViewById(R.id.appSize)).getText().toString().endsWith("/244.1KB"));
			// a must upgrade keeps the dialog until its OK button is pressed
			assertEquals(View.VISIBLE, ShowProgressDialog.getBtnOK().getVisibility());
			// Until the OK button is pressed, no install activity has started.
			assertNull(shadowOf(app).getNextStartedActivity());
			ShowProgressDialog.getBtnOK().performClick();
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk.getPath(), install.getData().getPath());

			// The test expects this download on port 81 to fail, so the failure path is checked on
			// the same launcher.
			svc.startDownLoad(launcher, "http://game-server.example:81/up.apk", "other.apk", false, "mojo_need");
			// A failed download removes the whole download folder, so the wait ends when it is
			// gone.
			LauncherTestSupport.idleUntil(() -> !folder.exists(), 10000);
			assertFalse(folder.exists());
			assertEquals(launcher.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	@Test
	public void missingApkIsReportedAsFailure() throws Exception {
		GameServerStub server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		try {
			DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
			String error = svc.getString(R.string.download_error);
			// The launcher argument is null here, and the failure still reaches the user as a
			// toast.
			svc.startDownLoad(null, "http://game-server.example/missing.apk", "m.apk", false, "mojo_need");
			LauncherTestSupport.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}
}
