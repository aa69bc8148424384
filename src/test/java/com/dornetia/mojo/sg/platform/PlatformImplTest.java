/*
 * Drives PlatformImpl both through PlatformManager and directly, on Robolectric, where the UC SDK
 * cannot load. In that setting init fails and reports it, and login, pay and exit throw as before
 * init. SDK answers are simulated by publishing events on EventPublisher. PlatformManager's static
 * "instance" field is cleared by reflection before and after each test that uses it, so no test
 * inherits another's platform.
 */
package com.dornetia.mojo.sg.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import cn.uc.gamesdk.even.EventPublisher;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.service.SoundService;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.sg.platform.PlatformManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformImplTest {
	/**
	 * Polls up to 500 times with 20 ms sleeps, idling the main looper, because toasts are posted
	 * with runOnUiThread. The reset at the end matters: the same message is awaited twice in a
	 * row, and a stale toast would pass the second wait at once.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void lifecycleReachesPlatformAndInitFailureIsToldAndRetried() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Field instance = PlatformManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The singleton is cleared first so that the new instance is built for this activity.
		PlatformManager.setActivity(activity);
		PlatformManager manager = PlatformManager.getInstance();
		assertTrue(manager.hasPlatform());
		boolean[] paid = { false };
		manager.setPurchaseCallback(() -> paid[0] = true);

		// Failure reaches onInitFailed, which shows INIT_FAILED_MESSAGE.
		manager.onCreate(); // inits the SDK, which cannot load here
		awaitToast(PlatformImpl.INIT_FAILED_MESSAGE);
		manager.onStart();
		manager.onResume();
		manager.onPreludeStart();
		manager.onPreludeEnd();
		// updateStatus("login") calls login; it throws AliNotInitException, sets loginPending and
		// inits again, and the second failure clears the flag and shows the same message.
		manager.updateStatus("login", ""); // a tap on the tips tries again
		awaitToast(PlatformImpl.INIT_FAILED_MESSAGE);
		// pay throws AliNotInitException, which onPurchase turns into NOT_READY_MESSAGE, so the
		// callback never runs.
		manager.onPurchase("item1"); // refused before init, and told
		awaitToast(PlatformImpl.NOT_READY_MESSAGE);
		assertFalse(paid[0]);
		manager.onPause();
		manager.onStop();
		manager.onRestart();

		// After unregistering, a published pay event no longer runs the callback.
		manager.onDestroy(); // the receiver is detached
		EventPublisher.instance().publish(PlatformImpl.EVENT_PAY_SUCC, "order");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(paid[0]);
		instance.set(null, null);
	}

	@Test
	public void sdkAnswersAndExitConfirmation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// onCreate is not called: building the PlatformImpl creates its receiver, which already
		// gets published events, and onDestroy in finally detaches it.
		PlatformImpl platform = new PlatformImpl(activity);
		boolean[] paid = { false };
		platform.setPurchaseCallback(() -> paid[0] = true);
		try {
			EventPublisher.instance().publish(PlatformImpl.EVENT_LOGIN_SUCC, "sid-1");
			// The sid is stored on the publishing thread; the activity is not a Launcher, so no
			// game is entered.
			assertEquals("sid-1", AccountInfo.instance().getSid());
			EventPublisher.instance().publish(PlatformImpl.EVENT_PAY_SUCC, "order");
			// onPaySucc posts the callback with runOnUiThread; idling the looper makes sure it has
			// run.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(paid[0]);

			// exit throws before init, so onExit falls back to the confirmation dialog.
			platform.onExit(); // the SDK cannot answer before init: the user is asked
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
			// The activity stays open until the positive button is clicked.
			assertFalse(activity.isFinishing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		} finally {
			platform.onDestroy();
		}
	}

	@Test
	public void preludeEndShowsTipsAndLoginSuccessEntersGame() throws Exception {
		Field instance = PlatformManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI"); // Robolectric leaves it null
		// Gives bindService for SoundService a real binder from a Robolectric-built service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SoundService.class),
				Robolectric.buildService(SoundService.class).create().get().onBind(null));
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		PlatformManager manager = PlatformManager.getInstance();
		try {
			// The tips are hidden first, so the VISIBLE check shows onPreludeEnd's effect.
			launcher.mTips.setVisibility(View.GONE);
			manager.onPreludeEnd();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, launcher.mTips.getVisibility());

			// onLoginSucc runs on this other thread and posts enterGame to the UI thread; joining
			// and then idling the looper lets that post run.
			Thread sdk = new Thread(() -> EventPublisher.instance().publish(PlatformImpl.EVENT_LOGIN_SUCC, "sid-2"));
			sdk.start(); // the SDK answers on its own thread
			sdk.join();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("sid-2", AccountInfo.instance().getSid());
			// The assertions show that entering the game hides the tips again and loads the
			// configured entrance URL in the web view.
			assertEquals(View.GONE, launcher.mTips.getVisibility());
			assertEquals(ConfigurationManager.getInstance().getEntranceUrl(),
					shadowOf(launcher.mWebView).getLastLoadedUrl());
		} finally {
			manager.onDestroy();
			instance.set(null, null);
		}
	}
}
