/*
 * Exercises the page bridge directly: setUp takes the MojoGapHandler object that the launcher
 * registered on its WebView, and each test calls its methods as the page would. Each test then
 * reads the effects off the launcher's views, Robolectric shadows and shared statics. Those
 * effects are video URIs, menu drawables, badge fields, javascript: callback URLs, started
 * intents, toasts, notifications, cookies, cache files and the WebView layer type. Helpers call
 * LauncherTestSupport.idle first, so work posted to the main looper has run before a result is
 * read.
 */
package com.dornetia.mojodroid.gap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.AnimationPlayManager;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.mojodroid.view.BadgeImageView;
import com.dornetia.stubs.GameServerStub;
import com.dornetia.stubs.PushServerStub;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MojoGapHandlerTest {
	Launcher l;
	MojoGapHandler gap;

	@Before
	public void setUp() {
		l = LauncherTestSupport.create().get();
		// the page reaches the bridge through the WebView
		gap = (MojoGapHandler) shadowOf(l.mWebView).getJavascriptInterface("MojoGapHandler");
	}

	/**
	 * Callbacks into the page arrive as javascript: URLs loaded into mWebView, so the last loaded
	 * URL is what the bridge sent most recently.
	 */
	String lastUrl() {
		LauncherTestSupport.idle();
		return shadowOf(l.mWebView).getLastLoadedUrl();
	}

	/**
	 * Null unless the video view is visible, so null means no animation video is showing.
	 */
	String video() {
		return l.mVideoView.getVisibility() == View.VISIBLE ? shadowOf(l.mVideoView).getVideoURIString() : null;
	}

	/**
	 * item is a 0-based child index of the menu bar, so image(3) is the fourth item, whose
	 * drawables are named menu_item_4.
	 */
	int image(int item) {
		LauncherTestSupport.idle();
		return shadowOf(((ImageView) l.mMenuView.getChildAt(item)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void animationsPlayTheirVideos() {
		// calls and ids are parallel arrays: ids[i] is the resource id expected in the video URI
		// for calls[i], so both must keep the same length and order. Both playIntensifyAnimation
		// overloads and both rebirthAnimationPlay overloads expect one shared id, as do
		// playBattleAnimation and playRobAnimation.
		Runnable[] calls = { () -> gap.playNiuDanAnimation(1), () -> gap.playNiuDanAnimation(5),
				() -> gap.playCompositeAnimation("1", "2"), () -> gap.playIntensifyAnimation(),
				() -> gap.playIntensifyAnimation("1", "0"), () -> gap.rebirthAnimationPlay(),
				() -> gap.rebirthAnimationPlay("1", "2", "3"), () -> gap.playBattleAnimation("a", "b"),
				() -> gap.playRobAnimation(), () -> gap.play() };
		int[] ids = { 2131034127, 2131034131, 2131034132, 2131034133, 2131034133, 2131034133, 2131034133,
				2131034134, 2131034134, 2131034112 };
		for (int i = 0; i < calls.length; i++) {
			// Stops the previous video first, so a visible video can only come from the call just
			// made.
			AnimationPlayManager.stop();
			calls[i].run();
			assertEquals("android.resource://" + l.getPackageName() + "/" + ids[i], video());
		}
		AnimationPlayManager.stop();
		// Counts 6 and 0 start no video.
		gap.playNiuDanAnimation(6);
		gap.playNiuDanAnimation(0);
		assertNull(video());
		// While animation is disabled playRobAnimation shows nothing; enableAnimation brings it
		// back.
		gap.disableAnimation();
		gap.playRobAnimation();
		assertNull(video());
		gap.enableAnimation();
		gap.playRobAnimation();
		assertNotNull(video());
	}

	@Test
	public void menuBarFromThePage() {
		gap.lockBattle("1");
		gap.lockRob("1");
		// lockBattle drives child 3 and lockRob child 2; "1" selects the lock drawable and "0" the
		// normal one.
		assertEquals(R.drawable.menu_item_4_lock, image(3));
		assertEquals(R.drawable.menu_item_3_lock, image(2));
		gap.lockBattle("0");
		gap.lockRob("0");
		assertEquals(R.drawable.menu_item_4, image(3));
		assertEquals(R.drawable.menu_item_3, image(2));
		// The mall item is child 5; the overloads with and without an argument are checked in turn
		// against its _new and plain drawables.
		gap.hideMallIcon("x");
		assertEquals(R.drawable.menu_item_6_new, image(5));
		gap.showMallIcon();
		assertEquals(R.drawable.menu_item_6_new, image(5));
		gap.hideMallIcon();
		assertEquals(R.drawable.menu_item_6, image(5));
		gap.showMallIcon("x");
		assertEquals(R.drawable.menu_item_6, image(5));
		// getMenuMoreIndex counts from 1, hence the minus one to reach the child index.
		BadgeImageView more = (BadgeImageView) l.mMenuView
				.getChildAt(ConfigurationManager.getInstance().getMenuMoreIndex() - 1);
		// The badge state is read from BadgeImageView's private fields: "3" is shown as is, while
		// "123" is shown as 9+.
		gap.showbadge("3");
		assertTrue(ReflectionHelpers.<Boolean>getField(more, "isShow"));
		assertEquals("3", ReflectionHelpers.getField(more, "badgeValue"));
		gap.showbadge("123");
		assertEquals("9+", ReflectionHelpers.getField(more, "badgeValue"));

		// highlightMenuItem counts from 1: item 3 hides the cover's third child (index 2), keeps
		// the first visible, shows the cover and turns tutorialMode on; -1 hides the cover and
		// turns it off.
		ViewGroup cover = l.findViewById(R.id.launcher_cover);
		View first = cover.getChildAt(0), third = cover.getChildAt(2);
		gap.highlightMenuItem(3);
		LauncherTestSupport.idle();
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(View.GONE, third.getVisibility());
		assertEquals(View.VISIBLE, first.getVisibility());
		assertTrue(Launcher.tutorialMode);
		gap.highlightMenuItem(-1);
		LauncherTestSupport.idle();
		assertEquals(View.GONE, cover.getVisibility());
		assertFalse(Launcher.tutorialMode);
	}

	@Test
	public void callbacksIntoThePage() throws Exception {
		gap.getChannelId();
		assertEquals("javascript:Mojo.gap.getChannelIdCallback('mojo_channelid', 'HZ0008')", lastUrl());
		gap.getPageVersion();
		assertEquals("javascript:Mojo.gap.getPageVersionCallback('mojo_pageVersion','1.0');", lastUrl());

		l.findViewById(R.id.launcher_viewswitcher).setVisibility(View.VISIBLE);
		// A file present under mExternalCachePath is reported back with its full path and '1'.
		File file = new File(l.mExternalCachePath, "res.js");
		Files.write(file.toPath(), "x".getBytes());
		gap.loadresource("res.js", "js");
		assertEquals("javascript:Mojo.gap.loadresourcecallback('" + file.getPath() + "','1');", lastUrl());
		// Loading about:blank first means an unchanged last URL proves that loadresource for a
		// missing file sent no callback.
		l.mWebView.loadUrl("about:blank");
		gap.loadresource("none.js", "js");
		assertEquals("about:blank", lastUrl());

		assertEquals(Build.MODEL, gap.getSystemProperty("mojo_model", "d"));
		// Unknown keys return the given default.
		assertEquals("d", gap.getSystemProperty("mojo_nothing", "d"));
		assertEquals(CommonFunction.getNomorlOdin1(), gap.getSystemProperty("mojo_normal_odin1", "d"));
		assertEquals(CommonFunction.getOdin1(), gap.getSystemProperty("mojo_odin1", "d"));
		assertEquals("game-server.example", gap.getDomain());
	}

	@Test
	public void navigation() {
		// The rating dialog's negative button opens the store details page; after
		// ShadowAlertDialog.reset a second call shows no dialog.
		gap.ratingInGooglePlay();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());
		rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LauncherTestSupport.idle();
		assertEquals("market://details?id=com.example.pantheon", shadowOf(l).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		gap.ratingInGooglePlay();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// selectServer loads the chosen URL without its :8080 port; toPickServer goes back to
		// about:blank.
		gap.selectServer("http://game-server.example:8080/mobile/home");
		assertEquals("http://game-server.example/mobile/home", lastUrl());
		gap.toPickServer();
		assertEquals("about:blank", lastUrl());

		gap.openForum("http://forum.example/t/1");
		Intent forum = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://forum.example/t/1", forum.getDataString());
		// A mojo_-prefixed URL opens the same store page as the rating dialog. A local URL on port
		// 8080 is opened on the game server host at port 80 instead, and an empty string starts
		// nothing.
		gap.openurl("mojo_http://x");
		assertEquals("market://details?id=com.example.pantheon", shadowOf(l).getNextStartedActivity().getDataString());
		gap.openurl("http://localhost:8080/mobile/help");
		LauncherTestSupport.idle();
		assertEquals("http://game-server.example:80/mobile/help", shadowOf(l).getNextStartedActivity().getDataString());
		gap.openurl("");
		LauncherTestSupport.idle();
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void userAndPurchase() throws Exception {
		GameServerStub game = new GameServerStub(Files.createTempDirectory("www").toFile());
		PushServerStub push = new PushServerStub("127.0.0.2", 80, 18987);
		game.start();
		push.start();
		try {
			// bindUser with one argument sets CURRENT_USER_ID; the three-argument form registers
			// the device with PushServerStub, which is awaited for up to 20000 ms.
			gap.bindUser("u7");
			assertEquals("u7", GlobalVariables.CURRENT_USER_ID);
			gap.bindUser("u8", "nick", "3");
			LauncherTestSupport.idleUntil(() -> !push.devices.isEmpty(), 20000);
			assertEquals(1, push.devices.size());
			// bindPlayerIdToDevice replaces the current user id and sends it as userid to the
			// gcm_relurl endpoint.
			gap.bindPlayerIdToDevice("p9");
			assertEquals("p9", GlobalVariables.CURRENT_USER_ID);
			assertTrue(game.lastRequest("gcm_relurl").bodyText().contains("userid=p9"));
		} finally {
			game.stop();
			push.stop();
		}

		// Idles first so toasts left by earlier calls are counted in the baseline.
		LauncherTestSupport.idle();
		int toasts = ShadowToast.shownToastCount();
		// Two purchases in a row give one toast; after waiting 1.1 s a third gives another, so a
		// repeat within that short span is held back.
		gap.purchase("item1");
		gap.purchase("item1");
		LauncherTestSupport.idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		Thread.sleep(1100);
		gap.purchase("item1");
		LauncherTestSupport.idle();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void pushNotificationsFollowThePushSetting() {
		NotificationManager nm = (NotificationManager) l.getSystemService(Context.NOTIFICATION_SERVICE);
		// pushData is a JSON array holding the message as a quoted JSON string, whose aps.alert
		// becomes the notification text.
		Intent push = new Intent("com.dornetia.redpush.data.uc").putExtra("pushData",
				"[" + JSONObject.quote("{\"aps\":{\"alert\":\"Hi\"}}") + "]");
		// With push messages disabled the broadcast posts no notification; once enabled it posts
		// one.
		gap.disablePushMessage();
		l.sendBroadcast(push);
		LauncherTestSupport.idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		gap.enablePushMessage();
		l.sendBroadcast(push);
		LauncherTestSupport.idle();
		assertEquals("Hi", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void cookiesCacheAndHardwareAcceleration() throws Exception {
		CookieManager.getInstance().setCookie("http://localhost:8080", "sid=1");
		gap.clearLoginCookie();
		assertNull(CookieManager.getInstance().getCookie("http://localhost:8080"));

		// Mounted storage lets getExternalStorageDirectory resolve, so the file can be placed in
		// the app's mojocache folder for clearCache to empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + l.getPackageName() + "/mojocache/mojo/a.js");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), "x".getBytes());
		gap.clearCache();
		assertFalse(cached.exists());

		// hardwareAccel("0") switches the WebView to a software layer and "1" to a hardware layer.
		gap.hardwareAccel("0");
		assertEquals(View.LAYER_TYPE_SOFTWARE, l.mWebView.getLayerType());
		gap.hardwareAccel("1");
		assertEquals(View.LAYER_TYPE_HARDWARE, l.mWebView.getLayerType());
	}
}
