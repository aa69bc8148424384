package com.dornetia.redpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.dornetia.androiddeviceinfolib.AESCoder;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.redpush.resource.RedPushResource;
import com.dornetia.stubs.PushServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RedPushServiceTest {
	/**
	 * A push payload whose alert text Hello is what the notification checks look for.
	 */
	static final String ALERT = "{\"aps\":{\"alert\":\"Hello\"}}";
	Application app;
	PushServerStub server;
	ServiceController<RedPushService> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These statics keep their values between tests, so they are reset before each test.
		RedPushService.ipArray = null;
		RedPushService.timeBlance = 0;
		RedPushUtils.setContext(app);
		server = new PushServerStub("127.0.0.2", 80, 8887);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.destroy();
		}
		server.stop();
	}

	/**
	 * Polls up to 400 times with a 25 ms sleep, about 10 seconds in all, idling the main looper
	 * each round, and fails unless the condition holds at the end.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	RedPushService start(long pingMillis) throws InterruptedException {
		controller = Robolectric.buildService(RedPushService.class);
		// The interval is set on the instance before create() and startCommand run.
		controller.get().pingTimerBlance = pingMillis;
		RedPushService s = controller.create().startCommand(0, 1).get();
		// Both sides must agree: the stub sees the device uuid connected, and the service's own
		// client reports that it is connected.
		await(() -> server.isConnected(RedPushService.REDPUSH_UUID) && s.wsc.isConnected());
		return s;
	}

	String lastNotificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
		// Gives the text extra of the newest notification, or null when there is none.
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void startStoresTimeAndServersConnectsAndPushBecomesNotification() throws Exception {
		// The stub's clock runs 3600000 ms (one hour) ahead, so the stored lastBalanceData must be
		// about that offset, within a minute.
		server.clockSkew = 3600000;
		start(180000);
		SharedPreferences sp = app.getSharedPreferences("redpushIpList", 0);
		assertEquals(3600000, sp.getLong("lastBalanceData", 0), 60000);
		// The server list is stored as a JSON string holding one host:port entry.
		assertEquals("\"127.0.0.2:8887\"", sp.getString("ipData", ""));
		server.push(RedPushService.REDPUSH_UUID, ALERT);
		await(() -> "Hello".equals(lastNotificationText()));
		// The first broadcast carries the push as a JSON array holding the raw payload string, and
		// it is addressed to this package.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(RedPushResource.getPushDataAction(), sent.getAction());
		assertEquals(app.getPackageName(), sent.getPackage());
		assertEquals("[" + JSONObject.quote(ALERT) + "]", sent.getStringExtra("pushData"));
	}

	@Test
	public void pingTaskSendsPingAndPongSchedulesNext() throws Exception {
		start(100);
		// With a 100 ms interval, three pings show that the ping keeps repeating.
		await(() -> server.pings.get() >= 3);
	}

	@Test
	public void closeCode8SwitchesToPolling() throws Exception {
		// With polling mode on, the push queued for this device must still become a notification,
		// the service must set isSPTag, and the stub must count no connections.
		server.pollingMode = true;
		server.push(RedPushUtils.getUUID(), ALERT);
		controller = Robolectric.buildService(RedPushService.class);
		RedPushService s = controller.create().startCommand(0, 1).get();
		await(() -> "Hello".equals(lastNotificationText()));
		assertTrue(s.isSPTag);
		assertEquals(0, server.connections.get());
	}

	@Test
	public void networkChangeReconnectsAndExitReleases() throws Exception {
		RedPushService s = start(180000);
		server.drop(RedPushService.REDPUSH_UUID);
		// After the stub drops the connection, the test waits until the service is neither
		// connected nor connecting, so that the later connection comes from the network change.
		await(() -> !s.wsc.isConnected() && !s.isConnecting);
		LauncherTestSupport.setNetwork(app, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // handed on as the net-change action
		// The stub counting two connections means that the service connected again after the
		// broadcast.
		await(() -> server.connections.get() == 2 && s.wsc.isConnected());
		app.sendBroadcast(new Intent(RedPushResource.getPushExitAction()));
		await(() -> !server.isConnected(RedPushService.REDPUSH_UUID));
		// Exit must leave seService null and the service stopped by itself.
		assertNull(s.seService);
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void startedTwiceWithoutNetworkPingsAfterReconnectAndDestroyUnregisters() throws Exception {
		LauncherTestSupport.setNetwork(app, false);
		controller = Robolectric.buildService(RedPushService.class);
		controller.get().pingTimerBlance = 100;
		// Two start commands arrive while offline: a foreground notification must be set, and only
		// one net change receiver must be registered.
		RedPushService s = controller.create().startCommand(0, 1).startCommand(0, 2).get();
		assertNotEquals(0, shadowOf(s).getLastForegroundNotificationId());
		assertEquals(1, netChangeReceivers());
		LauncherTestSupport.setNetwork(app, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> server.pings.get() >= 1); // the socket opened before checkHistory ran
		controller.destroy();
		controller = null;
		// destroy must unregister that receiver.
		assertEquals(0, netChangeReceivers());
	}

	long netChangeReceivers() {
		// Counts the registered receivers whose filter has the push net change action.
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction(RedPushResource.getPushNetChangeAction())).count();
	}

	@Test
	public void appOpenBroadcastStartsService() {
		app.sendBroadcast(new Intent(RedPushResource.getAppOpenAction()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RedPushService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void authIsEncryptedAndUuidKeptInItsFile() throws Exception {
		String uuid = RedPushUtils.getUUID();
		// The uuid is 32 lowercase hex digits, the same on the next call, and kept in a dot-named
		// cache file named after the game.
		assertTrue(uuid.matches("[0-9a-f]{32}"));
		assertEquals(uuid, RedPushUtils.getUUID());
		File f = new File(app.getCacheDir(), "." + RedPushResource.getGameName() + "_push.txt");
		assertEquals(uuid, new String(Files.readAllBytes(f.toPath())));

		// This 50000 ms offset must be added to the time in the auth.
		RedPushService.timeBlance = 50000;
		AESCoder coder = new AESCoder();
		coder.init("PLACEHOLDER_KEY1".getBytes("UTF-8"), "PLACEHOLDER_IV_1".getBytes("ISO-8859-1"));
		// The auth is Base64 of AES-encrypted JSON. Decrypting it with the same key and IV must
		// give the key, the device id and the current time plus the offset, within 5 seconds.
		JSONObject auth = new JSONObject(new String(coder.decrypt(Base64.decode(RedPushUtils.getAuth(), Base64.NO_WRAP)), "ISO-8859-1"));
		assertEquals("PLACEHOLDER_AUTH_KEY", auth.getString("key"));
		assertEquals(uuid, auth.getString("deviceId"));
		assertEquals(System.currentTimeMillis() + 50000, Long.parseLong(auth.getString("time")), 5000);
	}
}
