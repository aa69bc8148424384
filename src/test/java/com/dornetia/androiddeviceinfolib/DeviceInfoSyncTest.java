/*
 * Tests DeviceInfoSync against a local PushServerStub. bindUser posts the device info, and the
 * test decrypts the stored body and checks its JSON fields. sync() reports true to its callback
 * and sets the "sync" preference when the server accepts, and false for a URL the stub does not
 * serve. A second test round-trips AESCoder.
 */
package com.dornetia.androiddeviceinfolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.dornetia.redpush.resource.RedPushResource;
import com.dornetia.redpush.resource.RedPushResourceInternal;
import com.dornetia.stubs.PushServerStub;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoSyncTest {

	/**
	 * Polls at most 400 times with 25 ms sleeps, about 10 seconds. Each pass idles the main looper
	 * so callbacks posted to it can run, and the final assert fails the test on timeout.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void bindUserPostsEncryptedDeviceInfoAndCallbackGetsAnswer() throws Exception {
		PushServerStub server = new PushServerStub("127.0.0.2", 80, 8887);
		// The server is stopped in finally, so a failed assertion does not leave it running.
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).create().get();
			// READ_PHONE_STATE is granted before bindUser, which collects the device info.
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			RedPushResource.bindUser("u42", "ch7", "3.1", activity);
			await(() -> server.devices.size() == 1);
			AESCoder coder = new AESCoder();
			coder.init("key.sync.example".getBytes("UTF-8"), "elpmaxe.cnys.yek".getBytes("ISO-8859-1"));
			// The test expects the stored body to be Base64 text that decrypts with the coder set
			// up above into ISO-8859-1 JSON.
			JSONObject info = new JSONObject(new String(coder.decrypt(Base64.getDecoder().decode(server.devices.get(0))), "ISO-8859-1"));
			assertEquals("u42", info.getString("pId"));
			assertEquals("ch7", info.getString("channel_id"));
			assertEquals("3.1", info.getString("appVer"));
			assertEquals("Android", info.getString("pfm"));
			assertEquals(DeviceInfoSync.getUUID(), info.getString("oUdid"));
			// The resolution must be two numbers joined by "*", for example "480*800".
			assertTrue(info.getString("dResln").matches("\\d+\\*\\d+"));
			assertTrue(info.has("dMod") && info.has("dSysVer") && info.has("tz") && info.has("lang"));

			AtomicReference<Boolean> ok = new AtomicReference<>();
			// Sent to the URL from RedPushResourceInternal, the answer is reported as true and the
			// "sync" flag is stored in the "deviceinfo_sync" preferences.
			new DeviceInfoSync(activity, RedPushResourceInternal.getDeviceInfoUrl(), ok::set).sync();
			await(() -> ok.get() != null);
			assertTrue(ok.get());
			assertTrue(activity.getSharedPreferences("deviceinfo_sync", 0).getBoolean("sync", false));

			AtomicReference<Boolean> refused = new AtomicReference<>();
			new DeviceInfoSync(activity, "http://push-server.example/rpns/api/none", refused::set).sync();
			await(() -> refused.get() != null);
			// A path the stub does not serve makes the callback get false rather than never being
			// called.
			assertEquals(false, refused.get());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aesCoderRoundTripsAndMainRuns() throws Exception {
		AESCoder coder = new AESCoder();
		coder.init("0123456789abcdef".getBytes("UTF-8"), "fedcba9876543210".getBytes("ISO-8859-1"));
		byte[] plain = "sixteen bytes!!!and more".getBytes("ISO-8859-1");
		byte[] enc = coder.encrypt(plain);
		// getCipherLen gives the exact encrypted length for the 24-byte input.
		assertEquals(coder.getCipherLen(plain.length), enc.length);
		assertArrayEquals(plain, coder.decrypt(enc));
		// main is called only to show that it runs without throwing.
		AESCoder.main(new String[0]);
	}
}
