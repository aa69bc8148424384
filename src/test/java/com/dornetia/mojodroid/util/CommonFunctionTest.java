/*
 * Tests the shared helper's page version rule and its calls to the game server stub. The first
 * test steps needUpdate through its cases: no remote map, a remote version with none stored, no
 * remote version, then equal, lower and higher remote versions after hasUpdated. The second test
 * starts the Launcher and follows the device sync, the menu url fetch and the online notices for
 * login, background and foreground. It then follows the paid purchase sync with its page callback,
 * the registration id upload and the UTF-8 encoding of query and form parameters.
 */
package com.dornetia.mojodroid.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.uc.gamesdk.even.EventPublisher;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.gap.MojoGapHandler;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.stubs.GameServerStub;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		// hasUpdated stores the remote "5" for home. Remote values 5, 4 and 6 then give false,
		// false and true, so only a newer remote version asks for an update.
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
		// The user id is set empty here and again in finally, so the id bound by gap.bindUser does
		// not carry into other tests.
		GlobalVariables.CURRENT_USER_ID = "";
		try {
			ActivityController<Launcher> c = LauncherTestSupport.create();
			Launcher launcher = c.get();
			// the device info sync runs at start
			LauncherTestSupport.idleUntil(() -> server.lastRequest("device_sync_address") != null, 20000);
			String body = assertBody(server, "device_sync_address", "odin1=" + CommonFunction.getOdin1(), "mac=");
			// The other field is cut out of the form body, URL-decoded and then Base64-decoded;
			// its text must begin with the initial flag and the country code key.
			String other = URLDecoder.decode(body.replaceAll(".*other=([^&]*).*", "$1"), "UTF-8");
			String info = new String(java.util.Base64.getDecoder().decode(other));
			assertTrue(info, info.startsWith("initial_flag=1&iso_country_code="));

			// The null entry leaves slot 1 at its default address, /mobile/quest, while the other
			// relative entries are stored with the server host put in front of them.
			server.setAnswer("menu_item_url_relurl", "mojo,/mobile/home2,null,/mobile/rob2");
			CommonFunction.fetchUrl();
			List urls = ConfigurationManager.getInstance().getLstMenuItemUrl();
			assertEquals("http://localhost:8080/mobile/home2", urls.get(0));
			assertEquals("http://localhost:8080/mobile/quest", urls.get(1));
			assertEquals("/mobile/rob2", ConfigurationManager.getInstance().getLstMenuItemRelUrl().get(2));

			// the page binds the user, the Launcher goes to the background and back
			MojoGapHandler gap = (MojoGapHandler) shadowOf(launcher.mWebView).getJavascriptInterface("MojoGapHandler");
			gap.bindUser("u1");
			c.pause();
			c.resume();
			// Three notices are expected in the order the server received them: the bind gives
			// login, pause gives background and resume gives foreground.
			LauncherTestSupport.idleUntil(() -> notices(server).size() == 3, 20000);
			assertEquals(List.of("login", "background", "foreground"), notices(server));

			// a paid purchase is synced, then the page is called back
			GlobalVariables.CURRENT_USER_SKEY = "k2";
			EventPublisher.instance().publish(7, "order"); // the billing service's paid event
			String recharged = "javascript:Mojo.gap.rechargeCallback();";
			LauncherTestSupport.idleUntil(() -> recharged.equals(shadowOf(launcher.mWebView).getLastLoadedUrl()), 20000);
			assertBody(server, "iap_rm_sync_relurl", "id=u1", "skey=k2");
			assertEquals(recharged, shadowOf(launcher.mWebView).getLastLoadedUrl());

			CommonFunction.sendRegIdToServer(launcher, "reg1");
			assertBody(server, "gcm_relurl", "userid=reg1", "client-version=");

			// values are sent URL-encoded in UTF-8, in a query and in a form
			HashMap params = new HashMap();
			params.put("q", "a b&c=中");
			// Worked encoding: the space becomes +, & becomes %26, = becomes %3D, and 中 becomes
			// its three UTF-8 bytes E4 B8 AD.
			String echo = "http://" + server.host() + ":" + server.port() + "/echo", q = "q=a+b%26c%3D%E4%B8%AD";
			HttpClient.httpRequest("GET", echo, params);
			// The GET query ends with & after the last pair, while the POST body has none.
			assertEquals(q + "&", server.lastRequest("/echo").query);
			HttpClient.httpRequest("POST", echo, params);
			assertEquals(q, server.lastRequest("/echo").bodyText());
		} finally {
			GlobalVariables.CURRENT_USER_ID = "";
			server.stop();
		}
	}

	/** The actions of the online notices the server received for user u1, in order. */
	private static List<String> notices(GameServerStub server) {
		List<String> actions = new ArrayList<String>();
		for (GameServerStub.Request r : server.requests())
			if (r.path.equals("/mobile/notify/online") && r.bodyText().contains("id=u1"))
				actions.add(r.bodyText().replaceAll(".*action=(\\w+).*", "$1"));
		return actions;
	}

	/**
	 * Requires that the last request under the key was a POST whose body contains each given
	 * field, and returns that body for further checks.
	 */
	private static String assertBody(GameServerStub server, String key, String... fields) {
		GameServerStub.Request request = server.lastRequest(key);
		assertEquals("POST", request.method);
		for (String field : fields)
			assertTrue(request.bodyText(), request.bodyText().contains(field));
		return request.bodyText();
	}
}
