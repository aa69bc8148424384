/*
 * Tests where DeviceIdStorage reads a device id from. A saved id is read back from the public
 * storage area. An entry there that yields no id makes both readers return null. getDeviceId then
 * falls back to an encrypted "deviceid" preference.
 */
package com.alipay.apmobilesecuritysdk.storage;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.alipay.apmobilesecuritysdk.device.DeviceInfoHolder;
import com.alipay.security.mobile.module.commonutils.crypto.SecurityUtils;
import com.alipay.security.mobile.module.localstorage.PublicStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdStorageTest {
	@Test
	public void savedIdReadBackUnreadableIsNullThenPreference() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DeviceIdStorage.saveDeviceId(new DeviceInfoHolder("dev1", "tok"));
		assertEquals("dev1", DeviceIdStorage.getCachedDeviceId());
		// The cached read and the context read both return the saved id.
		assertEquals("dev1", DeviceIdStorage.getDeviceId(ctx));

		PublicStorage.writeDataToPublicArea("deviceid_v2", "{\"device\":\"0badc0de\"}");
		// Overwriting the public "deviceid_v2" entry changes the next result, so the id is read
		// from storage on each call rather than held from the save.
		assertNull(DeviceIdStorage.getCachedDeviceId());
		assertNull(DeviceIdStorage.getDeviceId(ctx));

		ctx.getSharedPreferences("profiles", 0).edit().putString("deviceid",
				SecurityUtils.encrypt(SecurityUtils.getSeed(), "{\"deviceId\":\"dev2\"}")).commit();
		assertEquals("dev2", DeviceIdStorage.getDeviceId(ctx));
	}
}
