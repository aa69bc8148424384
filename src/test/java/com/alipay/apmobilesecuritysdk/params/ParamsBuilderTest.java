/*
 * Checks the fields of the map ParamsBuilder.buildParams returns: the package name and fixed
 * values in AA1 to AA4, and in AA5 a record of which apps from a stored code list are installed.
 * AA5 is empty until a prefix and comma-separated code list are stored in the "profiles"
 * preferences.
 */
package com.alipay.apmobilesecuritysdk.params;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import org.robolectric.RuntimeEnvironment;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamsBuilderTest {
	@Test
	public void paramsCarryAppAndAppListBitmap() {
		Context ctx = RuntimeEnvironment.getApplication();
		Map p = ParamsBuilder.buildParams(ctx);
		assertEquals(ctx.getPackageName(), p.get("AA1"));
		assertEquals("1.0", p.get("AA2"));
		assertEquals("security-sdk-token", p.get("AA3"));
		assertEquals("3.0.2.20151027", p.get("AA4"));
		assertEquals("", p.get("AA5")); // no app-list command stored

		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The package is added through the Robolectric package manager shadow, so buildParams sees
		// it as installed.
		shadowOf(ctx.getPackageManager()).installPackage(other);
		// 9 codes, installed at positions 1 and 8: bits 0x40 then 0x80 (high bit first)
		ctx.getSharedPreferences("profiles", 0).edit().putString("appListPrefix", "t")
				.putString("appListCodes", "a," + ctx.getPackageName() + ",b,c,d,e,f,g,com.example.other").commit();
		// The value is the stored prefix "t", a colon, then the encoded bitmap; the app itself at
		// position 1 and com.example.other at position 8 are the only codes that are installed.
		assertEquals("t:QIA=", ParamsBuilder.buildParams(ctx).get("AA5"));
	}
}
