/*
 * Drives the debug command file end to end: each helper call writes a command into a file under
 * the app's external files folder and moves its modification time forward, then await sleeps and
 * idles the main looper until the expected effect shows. The test checks that toast shows a toast,
 * execjs loads a javascript: URL into the front WebView and listfiles logs the animation asset
 * names under the debug tag. It also checks that an unchanged file or an empty command runs
 * nothing again.
 */
package com.dornetia.mojodroid.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import com.dornetia.mojodroid.service.SoundService;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugServerTest {
	private final File command = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "command");
	/**
	 * Starts at 0 and grows by 10 000 ms per write, so the stamps run 10 000, 20 000, 30 000 and
	 * each write is later than the last however quickly writes follow.
	 */
	private long stamp;

	@Test
	public void commandFileRunsEachNewCommandOnce() throws Exception {
		try {
			DebugServer.instance.stopServer(); // stale poller of an earlier test
		} catch (NullPointerException notStarted) {
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, SoundService.class));
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		launcher.findViewById(R.id.launcher_viewswitcher).setVisibility(View.VISIBLE); // as once a page shows
		Supplier<String> js = () -> shadowOf(launcher.getFrontWebView()).getLastLoadedUrl();
		try {
			command("toast hello there\n");
			await(() -> ShadowToast.showedToast("hello there"));
			ShadowToast.reset();
			// Polls without touching the file; the toast must not come back, so the same command
			// is not run twice.
			await(null);
			assertFalse(ShadowToast.showedToast("hello there"));
			command("execjs Mojo.ready()");
			await(() -> "javascript:Mojo.ready()".equals(js.get()));
			List<String> assets = List.of(launcher.getAssets().list("animation"));
			command("listfiles");
			await(null);
			// indexOfSubList needs the asset names logged one after another and in list order.
			assertTrue(Collections.indexOfSubList(logs(), assets) >= 0);
			ShadowLog.clear();
			// A new stamp with an empty command must neither reload the script nor log the asset
			// names again.
			command("");
			await(null);
			assertEquals("javascript:Mojo.ready()", js.get());
			assertTrue(Collections.disjoint(logs(), assets));
		} finally {
			DebugServer.instance.stopServer();
		}
	}

	private static List<String> logs() {
		return ShadowLog.getLogsForTag("debug").stream().map(l -> l.msg).toList();
	}

	private void command(String text) throws Exception {
		Files.writeString(command.toPath(), text);
		assertTrue(command.setLastModified(stamp += 10_000));
	}

	/** Waits for done (null: for a poll). */
	private static void await(Supplier<Boolean> done) throws Exception {
		// At most 25 rounds of 100 ms plus a looper idle, about 2.5 s; with null every round runs,
		// which gives the poller time to act.
		for (int i = 0; i < 25 && (done == null || !done.get()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done == null || done.get());
	}
}
