package com.dornetia.mojodroid.sg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dornetia.mojodroid.service.SoundService;
import com.dornetia.mojodroid.util.NetworkDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/** Creates the Launcher as the system would: its sound service bound and its first frame drawn. */
public final class LauncherTestSupport {
	private LauncherTestSupport() {
	}

	public static ActivityController<Launcher> create() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric plays no media: give every clip a length so that players prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each Launcher starts as in a new process: no network dialog left from an earlier one.
		ReflectionHelpers.setStaticField(NetworkDialog.class, "alertDialog", null);
		ReflectionHelpers.setStaticField(NetworkDialog.class, "builder", null);
		if (!noNetwork) {
			setNetwork(app, true);
		}
		sound = Robolectric.buildService(SoundService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class),
				sound.onBind(null));
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		idle();
		return controller;
	}

	/** The sound service that the last created Launcher is bound to. */
	public static SoundService sound;

	/** Set before create() to start without a network. */
	public static boolean noNetwork = false;

	/** The active network as a device reports it: with its type name, or none. */
	public static void setNetwork(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (connected) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that background threads hand back. */
	public static void idleUntil(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		idle();
	}
}
