/*
 * Checks the page version task, which runs once when the Launcher starts and once by hand. It must
 * store the key and the version map from the game server stub and drive the preloading progress
 * bar to its end. An empty answer must still finish with the tips shown.
 */
package com.dornetia.mojodroid.task;

import static org.junit.Assert.*;

import android.view.View;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.TextProgressBar;
import com.dornetia.stubs.GameServerStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetPageVersionTaskTest {
	private static TextProgressBar bar(Launcher launcher) {
		// The bar is looked for as the last child of mContentView; any other last child yields
		// null.
		View v = launcher.mContentView.getChildAt(launcher.mContentView.getChildCount() - 1);
		return v instanceof TextProgressBar ? (TextProgressBar) v : null;
	}

	private static void waitForTips(Launcher launcher) {
		// Done means that the bar has been added and then set to GONE within 15000 ms; only then
		// must the tips be visible.
		LauncherTestSupport.idleUntil(() -> bar(launcher) != null && bar(launcher).getVisibility() == View.GONE, 15000);
		assertEquals(View.VISIBLE, launcher.mTips.getVisibility());
	}

	@Test
	public void pageVersionsFillKiAndModulesArePreloadedThroughProxy() throws Exception {
		GameServerStub server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		try {
			CommonFunction.ki = null;
			if (Launcher.proxy != null) { // its cache already holds another test's pages
				Launcher.proxy.shutdown();
				Launcher.proxy = null;
			}
			Launcher launcher = LauncherTestSupport.create().get();
			waitForTips(launcher);
			// answer: ki=stubkey,home=1,homeCss=1,homeJs=1 (home is also kept as "yes")
			assertEquals("stubkey", CommonFunction.ki);
			assertEquals("1", CommonFunction.remotePageVersions.get("homeJs"));
			assertEquals("1", CommonFunction.remotePageVersions.get("yes"));
			// Max and progress both equal to 4 mean that the bar ran to its end.
			assertEquals(4, bar(launcher).getMax());
			assertEquals(4, bar(launcher).getProgress());
			// Both preload requests must have reached the server: the css module by its versioned
			// path, and the home page itself.
			assertNotNull(server.lastRequest("/mojo/min/serve/g/homeCss/lm/1"));
			assertNotNull(server.lastRequest("/mojo/mobile/home"));

			// With an empty answer the task must still finish: ki falls back to "1", the version
			// map is left empty, and the bar again ends hidden with the tips shown.
			server.setAnswer("page_version_check_relurl", "");
			CommonFunction.ki = null;
			// get() blocks until the background work ends, and idle() then runs what that work
			// posted to the main looper.
			new GetPageVersionTask(launcher).execute().get();
			LauncherTestSupport.idle();
			assertEquals("1", CommonFunction.ki);
			assertTrue(CommonFunction.remotePageVersions.isEmpty());
			waitForTips(launcher);
		} finally {
			server.stop();
		}
	}
}
