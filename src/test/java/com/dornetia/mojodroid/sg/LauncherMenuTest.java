/*
 * Checks the Launcher's bottom menu: its item images and the page each item loads, and the
 * selection of items. It also covers the "more" item and the tutorial covers set by
 * highlightMenuItem. Other tests check entering the game with its music, the entrance tap when no
 * platform is set, and how back moves between pages or asks to exit. Helpers read the configured
 * menu URLs, the menu's child views and the WebView's last loaded URL.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.platform.PlatformManager;
import com.dornetia.mojodroid.util.GlobalVariables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest {

	@After
	public void tearDown() {
		// These statics outlive a test, so each test leaves the tutorial off and no user bound.
		Launcher.tutorialMode = false;
		GlobalVariables.CURRENT_USER_ID = "";
	}

	private static String url(int i) {
		// Item i loads the URL at position i of the configured list.
		return (String) ConfigurationManager.getInstance().getLstMenuItemUrl().get(i);
	}

	private static ImageView item(Launcher l, int i) {
		return (ImageView) l.mMenuView.getChildAt(i);
	}

	private static String lastUrl(Launcher l) {
		return shadowOf(l.mWebView).getLastLoadedUrl();
	}

	@Test
	public void menuItemsLoadTheirPagesHighlightAndCoverForTheTutorial() {
		Launcher l = LauncherTestSupport.create().get();
		int count = ConfigurationManager.getInstance().getMenuItemCount();
		assertEquals(count, l.mMenuView.getChildCount());
		// Each item shows its own image, in its unselected state.
		int[] images = { R.drawable.menu_item_1_1, R.drawable.menu_item_2_1, R.drawable.menu_item_3_1,
				R.drawable.menu_item_4_1, R.drawable.menu_item_5_1, R.drawable.menu_item_6_1 };
		// The images array covers six items, so the configuration is expected to have no more than
		// that. Bitmaps are compared with sameAs because the drawables are distinct objects, and
		// getCurrent gives the state drawable that is showing.
		for (int i = 0; i < count; i++) {
			assertTrue(((BitmapDrawable) l.getDrawable(images[i])).getBitmap()
					.sameAs(((BitmapDrawable) item(l, i).getDrawable().getCurrent()).getBitmap()));
		}

		item(l, 1).performClick();
		assertEquals(url(1), lastUrl(l));
		// A click selects the clicked item and clears the selection of the one selected before.
		assertTrue(item(l, 1).isSelected());
		item(l, 0).performClick();
		assertEquals(url(0), lastUrl(l));
		assertTrue(item(l, 0).isSelected());
		assertFalse(item(l, 1).isSelected());

		// The configured "more" index counts from 1, so one is subtracted to get the child index.
		int more = ConfigurationManager.getInstance().getMenuMoreIndex() - 1;
		View moreItem = item(l, more);
		moreItem.performClick();
		assertEquals("the more item loads nothing", url(0), lastUrl(l));
		// Clicking "more" only moves it to the last child position, which is drawn on top.
		assertSame("it only comes to the front", moreItem, l.mMenuView.getChildAt(count - 1));

		View cover = l.findViewById(R.id.launcher_cover);
		View coverAll = l.findViewById(R.id.launcher_cover_all);
		View first = ((ViewGroup) cover).getChildAt(0), second = ((ViewGroup) cover).getChildAt(1);
		// The argument counts from 1: "2" uncovers child 1 of the cover, the same item that is
		// clicked below.
		l.highlightMenuItem("2");
		assertTrue(Launcher.tutorialMode);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("the highlighted item is uncovered", View.GONE, second.getVisibility());
		assertEquals(View.VISIBLE, first.getVisibility());
		item(l, 1).performClick();
		// In the tutorial a click loads this javascript: URL in place of the item's page.
		assertEquals("in the tutorial a click calls the page back", "javascript:Mojo.gap.tutorialCallback()", lastUrl(l));

		// "0" shows the full cover, which takes every tap.
		l.highlightMenuItem("0");
		assertEquals(View.VISIBLE, coverAll.getVisibility());
		String before = lastUrl(l);
		item(l, 2).performClick();
		assertEquals("the full cover blocks the menu", before, lastUrl(l));

		// "-1" ends the tutorial and hides both covers.
		l.highlightMenuItem("-1");
		assertFalse(Launcher.tutorialMode);
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(View.GONE, coverAll.getVisibility());
	}

	@Test
	public void enteringTheGameLoadsThePageShowsTheMenuAndStartsTheMusicWhichPausesAndResumes() {
		ActivityController<Launcher> c = LauncherTestSupport.create();
		Launcher l = c.get();
		String entrance = ConfigurationManager.getInstance().getEntranceUrl();
		l.enterGame(entrance);
		LauncherTestSupport.idle();
		assertEquals(View.GONE, l.mTips.getVisibility());
		assertEquals(entrance, lastUrl(l));
		assertEquals(View.VISIBLE, l.mMenuView.getVisibility());

		// The music starts after work that finishes off the main thread, so the test polls for up
		// to 20 seconds.
		LauncherTestSupport.idleUntil(() -> player() != null && player().isPlaying(), 20000);
		assertTrue("the background music plays", player().isPlaying());
		// Pausing and resuming the activity pauses and resumes the player.
		c.pause();
		assertFalse(player().isPlaying());
		c.resume();
		assertTrue(player().isPlaying());
	}

	private static MediaPlayer player() {
		// The player is a non-public field of the service that LauncherTestSupport bound for the
		// last Launcher.
		return ReflectionHelpers.getField(LauncherTestSupport.sound, "mBgMusicPlayer");
	}

	@Test
	public void withoutAPlatformATapOnTheContentEntersAtTheEntrance() {
		// PlatformManager is given an activity before its singleton is read below.
		PlatformManager.setActivity(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
		Object platform = ReflectionHelpers.getField(PlatformManager.getInstance(), "platform");
		// The platform is removed for this test and put back in finally, so later tests in the
		// same JVM still have it.
		ReflectionHelpers.setField(PlatformManager.getInstance(), "platform", null);
		try {
			Launcher l = LauncherTestSupport.create().get();
			l.mContentView.performClick();
			assertEquals(ConfigurationManager.getInstance().getEntranceUrl(), lastUrl(l));
			// After the tap the content no longer takes clicks, so the entrance can only be loaded
			// once this way.
			assertFalse(l.mContentView.isClickable());
		} finally {
			ReflectionHelpers.setField(PlatformManager.getInstance(), "platform", platform);
		}
	}

	@Test
	public void backGoesToTheFirstMenuPageAndFromThereAsksToExit() {
		Launcher l = LauncherTestSupport.create().get();
		// A user is bound, and unlike the last test, this lets back return to the first menu page.
		GlobalVariables.CURRENT_USER_ID = "u1";
		item(l, 1).performClick();
		// Dialogs shown earlier are counted, so the checks measure only the new ones.
		int shown = ShadowAlertDialog.getShownDialogs().size();

		l.onBackPressed();
		assertEquals(url(0), lastUrl(l));
		assertTrue(item(l, 0).isSelected());
		assertEquals("no exit yet", shown, ShadowAlertDialog.getShownDialogs().size());

		// On the first menu page, back asks to exit instead of loading a page.
		l.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(l.getString(R.string.exit_confirm), shadowOf(exit).getMessage().toString());

		// In tutorial mode on the standard URL page, back asks to exit as well.
		Launcher.tutorialMode = true;
		l.mWebView.loadUrl(ConfigurationManager.getInstance().getStandardUrl());
		l.onBackPressed();
		assertEquals("the index page asks too", shown + 2, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void backBeforeAUserIsBoundOnlyAsksToExit() {
		GlobalVariables.CURRENT_USER_ID = "";
		Launcher l = LauncherTestSupport.create().get();
		item(l, 1).performClick();
		int shown = ShadowAlertDialog.getShownDialogs().size();
		l.onBackPressed();
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
		// Without a bound user, back leaves the page that is already loaded.
		assertEquals("nothing is loaded", url(1), lastUrl(l));
	}
}
