package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.mojodroid.util.NetworkDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherWebViewClientTest {
	static final String HOST = "http://localhost:8080";
	Launcher l;
	WebView w;
	WebViewClient client;

	@Before
	public void setUp() {
		l = LauncherTestSupport.create().get();
		w = l.mWebView;
		client = shadowOf(w).getWebViewClient();
	}

	String start(String url) {
		w.loadUrl("about:blank");
		client.onPageStarted(w, url, null);
		LauncherTestSupport.idle();
		return shadowOf(w).getLastLoadedUrl();
	}

	boolean tabsEnabled(String url) {
		start(url);
		return l.mCoverAll.getVisibility() == View.GONE;
	}

	@Test
	public void oauthAndBackendPagesAreRouted() {
		assertEquals("http://game-server.example/oauth/login", start(HOST + "/oauth/login"));
		assertEquals("about:blank", start(HOST + "/oauth/login"));
		assertTrue(client.shouldOverrideUrlLoading(w, HOST + "/oauth/x"));
		assertEquals("http://game-server.example/oauth/x", shadowOf(w).getLastLoadedUrl());
		assertFalse(client.shouldOverrideUrlLoading(w, HOST + "/mobile/home"));
		assertEquals(HOST + "/mobile/home", start("http://game-server.example/mobile/home"));
		assertEquals("about:blank", start(HOST + "/mobile/home"));
	}

	@Test
	public void tabsTouchAndNetworkFollowThePage() {
		assertFalse(tabsEnabled(HOST + "/mobile/default/entrance"));
		assertTrue(tabsEnabled(HOST + "/mobile/home"));
		assertFalse(tabsEnabled(HOST + "/mobile/regist?step=1"));
		assertFalse(tabsEnabled(HOST + "/mobile/maintain"));
		assertFalse(tabsEnabled(HOST + "/mobile/default/entrance?a=1"));
		Launcher.channel = "HZ0000";
		try {
			assertTrue(tabsEnabled(HOST + "/mobile/default/entrance?a=1"));
			assertFalse(tabsEnabled(HOST + "/mobile/default/entrance"));
		} finally {
			Launcher.channel = "HZ0008";
		}

		Launcher.tutorialMode = true;
		client.onPageStarted(w, HOST + "/mobile/home", null);
		View.OnTouchListener touch = shadowOf(w).getOnTouchListener();
		assertTrue(touch.onTouch(w, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));
		assertFalse(touch.onTouch(w, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		LauncherTestSupport.idle();
		client.onPageStarted(w, HOST + "/mobile/home", null);
		assertNull(shadowOf(w).getOnTouchListener());

		GlobalVariables.setNetworkAvailable(false);
		start(HOST + "/mobile/home");
		assertTrue(NetworkDialog.getDialog().isShowing());
		GlobalVariables.setNetworkAvailable(true);
		start(HOST + "/mobile/home");
		assertNull(NetworkDialog.getDialog());
	}
}
