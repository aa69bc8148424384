/*
 * Checks the Launcher's startup sequence: the logo, then the UC logo for two seconds, then the
 * intro video. On a first run the intro must play to its end, and its completion brings the menu
 * bar and its cover to the front. On later runs a hint is shown and a tap skips the intro. A
 * relaunch brought to the front closes itself without stopping the sound service or killing the
 * process. Whether a run is the first depends on the "animation" value in the "init" preferences.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartupTest {

	/**
	 * Drawables from the same resource share one constant state. A logo view that is gone counts
	 * as showing nothing.
	 */
	private static boolean shows(Launcher l, int drawableId) {
		Drawable shown = l.mLogoView == null ? null : l.mLogoView.getDrawable();
		return shown != null && shown.getConstantState() == l.getDrawable(drawableId).getConstantState();
	}

	/** Runs the logo step (ShowLogoTask) and the two seconds of the UC logo that follow it. */
	private static void showLogos(Launcher l) {
		// The logo task may already be done by the time the first frame is idle.
		assertTrue("the logo shows first", shows(l, R.drawable.logo) || shows(l, com.dornetia.mojodroid.sg.uc.R.drawable.uc_logo));
		// The UC logo may appear only after background work, so the test polls for it.
		LauncherTestSupport.idleUntil(() -> shows(l, com.dornetia.mojodroid.sg.uc.R.drawable.uc_logo), 10000);
		assertTrue("then the UC logo", shows(l, com.dornetia.mojodroid.sg.uc.R.drawable.uc_logo));
		// The looper's clock moves on by two seconds, which runs whatever is timed for the end of
		// the UC logo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void firstRunPlaysTheIntroToItsEndThenTheMenuIsReady() {
		// Clearing the "init" preferences makes this a first run.
		RuntimeEnvironment.getApplication().getSharedPreferences("init", Context.MODE_PRIVATE).edit().clear().commit();
		Launcher l = LauncherTestSupport.create().get();
		showLogos(l);

		assertNull("the logo gives way to the intro", l.mLogoView);
		assertEquals(View.VISIBLE, l.mVideoView.getVisibility());
		// The video URI ends with the resource id of the splash clip.
		assertTrue(shadowOf(l.mVideoView).getVideoURIString().endsWith("/" + R.raw.a_00_splash));
		// The first run stores "1", so later runs count as having seen the intro.
		assertEquals("1", l.getSharedPreferences("init", Context.MODE_PRIVATE).getString("animation", "0"));
		// A tap does not skip the first intro.
		l.mVideoView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The tap left the intro playing.
		assertEquals(View.VISIBLE, l.mVideoView.getVisibility());

		// Robolectric does not play the video, so its end is signalled by calling the completion
		// listener directly.
		shadowOf(l.mVideoView).getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, l.mVideoView.getVisibility());
		View cover = l.findViewById(R.id.launcher_cover);
		// The cover must be the last child, drawn on top, with the menu just below it.
		assertSame("gameReadyFinish brings the menu bar and its cover to the front", cover,
				l.mContentView.getChildAt(l.mContentView.getChildCount() - 1));
		assertSame(l.mMenuView, l.mContentView.getChildAt(l.mContentView.getChildCount() - 2));
	}

	@Test
	public void aRelaunchBroughtToFrontClosesItselfAndTheGameGoesOn() {
		Launcher l = LauncherTestSupport.create().get();
		// The second Launcher carries FLAG_ACTIVITY_BROUGHT_TO_FRONT. It is created and destroyed
		// at once, and the checks below show that this stops neither the sound service nor the
		// process.
		Robolectric.buildActivity(Launcher.class,
				new Intent(l, Launcher.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create().destroy();
		assertNull("the sound service goes on", shadowOf(l.getApplication()).getNextStoppedService());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void laterRunsShowTheHintAndATapSkipsTheIntro() {
		// "1" marks the intro as already seen, as a first run leaves it.
		RuntimeEnvironment.getApplication().getSharedPreferences("init", Context.MODE_PRIVATE).edit()
				.putString("animation", "1").commit();
		Launcher l = LauncherTestSupport.create().get();
		showLogos(l);

		TextView hint = null;
		// The hint is taken to be the last TextView among the content's children.
		for (int i = 0; i < l.mContentView.getChildCount(); i++) {
			if (l.mContentView.getChildAt(i) instanceof TextView) {
				hint = (TextView) l.mContentView.getChildAt(i);
			}
		}
		assertNotNull("the hint shows", hint);
		assertEquals(View.VISIBLE, l.mVideoView.getVisibility());

		l.mVideoView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull("the tap removes the hint", hint.getParent());
		assertEquals("and stops the intro", View.GONE, l.mVideoView.getVisibility());
		// Skipping the intro brings the menu to the front just as finishing it does.
		assertSame(l.mMenuView, l.mContentView.getChildAt(l.mContentView.getChildCount() - 2));
	}
}
