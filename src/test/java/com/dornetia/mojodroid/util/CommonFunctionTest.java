package com.dornetia.mojodroid.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.task.DeviceInfoSyncTask;
import com.dornetia.mojodroid.task.NotifyOnlineTask;
import com.dornetia.stubs.GameServerStub;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {
	@Test
	public void needUpdateComparesStoredAndRemotePageVersions() {
		Context context = RuntimeEnvironment.getApplication();
		ConfigurationManager.getInstance().init();
		CommonFunction.remotePageVersions = null;
		assertTrue(CommonFunction.needUpdate(context, "home"));
		CommonFunction.remotePageVersions = new HashMap();
		CommonFunction.remotePageVersions.put("home", "5");
		assertTrue(CommonFunction.needUpdate(context, "home")); // none stored yet
		assertFalse(CommonFunction.needUpdate(context, "mall")); // no remote version
		CommonFunction.hasUpdated(context, "home");
		assertFalse(CommonFunction.needUpdate(context, "home"));
		CommonFunction.remotePageVersions.put("home", "4");
		assertFalse(CommonFunction.needUpdate(context, "home"));
		CommonFunction.remotePageVersions.put("home", "6");
		assertTrue(CommonFunction.needUpdate(context, "home"));
	}

	@Test
	public void serverCallsReachGameServerWithTheirFields() throws Exception {
		GameServerStub server = new GameServerStub(new File("stubs/gameserver-www"));
		server.start();
		try {
			Launcher launcher = LauncherTestSupport.create().get();
			server.setAnswer("menu_item_url_relurl", "mojo,/mobile/home2,null,/mobile/rob2");
			CommonFunction.fetchUrl();
			List urls = ConfigurationManager.getInstance().getLstMenuItemUrl();
			assertEquals("http://localhost:8080/mobile/home2", urls.get(0));
			assertEquals("http://localhost:8080/mobile/quest", urls.get(1));
			assertEquals("/mobile/rob2", ConfigurationManager.getInstance().getLstMenuItemRelUrl().get(2));

			new NotifyOnlineTask("u1", "login").execute().get();
			assertBody(server, "notify_online_relurl", "id=u1", "action=login");
			GlobalVariables.CURRENT_USER_ID = "u2";
			GlobalVariables.CURRENT_USER_SKEY = "k2";
			CommonFunction.rechargeCallback();
			assertBody(server, "iap_rm_sync_relurl", "id=u2", "skey=k2");
			CommonFunction.sendRegIdToServer(launcher, "reg1");
			assertBody(server, "gcm_relurl", "userid=reg1", "client-version=");
			new DeviceInfoSyncTask().execute().get();
			String body = assertBody(server, "device_sync_address", "odin1=" + CommonFunction.getOdin1(), "mac=");
			String other = URLDecoder.decode(body.replaceAll(".*other=([^&]*).*", "$1"), "UTF-8");
			String info = new String(java.util.Base64.getDecoder().decode(other));
			assertTrue(info, info.startsWith("initial_flag=1&iso_country_code="));
		} finally {
			server.stop();
		}
	}

	private static String assertBody(GameServerStub server, String key, String... fields) {
		GameServerStub.Request request = server.lastRequest(key);
		assertEquals("POST", request.method);
		for (String field : fields)
			assertTrue(request.bodyText(), request.bodyText().contains(field));
		return request.bodyText();
	}
}
