/*
 * Checks the Launcher's WebViewClient. Pages under /oauth on the local host are sent to the game
 * server, /mobile pages on the game server are sent to the local host, and each redirect happens
 * once. Other tests check which pages enable the menu tabs (depending on the channel), the
 * tutorial touch listener, the network dialog on page start, and that taps reach the page while
 * the menu is disabled. start shows whether onPageStarted loaded anything, and tabsEnabled reads
 * the full cover's visibility.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.mojodroid.util.NetworkDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherWebViewClientTest {
	/**
	 * The local address that pages are routed to and from in these tests.
	 */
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
		// about:blank is loaded first, so a returned about:blank means onPageStarted loaded
		// nothing.
		w.loadUrl("about:blank");
		client.onPageStarted(w, url, null);
		LauncherTestSupport.idle();
		return shadowOf(w).getLastLoadedUrl();
	}

	boolean tabsEnabled(String url) {
		start(url);
		// The tabs count as enabled when the full cover over the menu is gone.
		return l.mCoverAll.getVisibility() == View.GONE;
	}

	@Test
	public void oauthAndBackendPagesAreRouted() {
		assertEquals("http://game-server.example/oauth/login", start(HOST + "/oauth/login"));
		// Starting the same URL again does not redirect a second time.
		assertEquals("about:blank", start(HOST + "/oauth/login"));
		// Other /oauth links are taken over and loaded from the game server.
		assertTrue(client.shouldOverrideUrlLoading(w, HOST + "/oauth/x"));
		assertEquals("http://game-server.example/oauth/x", shadowOf(w).getLastLoadedUrl());
		// /mobile links are left to the WebView.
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
		// With channel HZ0000, the entrance with a query enables the tabs and the bare entrance
		// does not. The finally block sets the channel back to HZ0008.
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
		// In the tutorial, the page's touch listener consumes moves but lets a press through.
		assertTrue(touch.onTouch(w, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));
		assertFalse(touch.onTouch(w, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		LauncherTestSupport.idle();
		client.onPageStarted(w, HOST + "/mobile/home", null);
		// Once the tutorial touch handling has run, the next page start removes the listener.
		assertNull(shadowOf(w).getOnTouchListener());

		GlobalVariables.setNetworkAvailable(false);
		start(HOST + "/mobile/home");
		// A page start without a network shows the network dialog.
		assertTrue(NetworkDialog.getDialog().isShowing());
		GlobalVariables.setNetworkAvailable(true);
		start(HOST + "/mobile/home");
		// A page start with a network dismisses it and clears the dialog.
		assertNull(NetworkDialog.getDialog());
	}

	@Test
	public void whileTheMenuIsDisabledThePageTakesTaps() {
		start(HOST + "/mobile/default/entrance");
		client.onPageFinished(w, HOST + "/mobile/default/entrance");
		// The entrance page keeps the full cover, so the menu is disabled.
		assertEquals(View.VISIBLE, l.mCoverAll.getVisibility());
		boolean[] page = { false };
		// Robolectric's WebView has no size, so the tap is seen where the page's container gets it
		l.mViewSwitcher.setOnTouchListener((v, e) -> {
			// Records that the tap reached the page's container and consumes it.
			page[0] = true;
			return true;
		});
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays the views out
		View root = l.getWindow().getDecorView();
		// The press lands in the middle of the window, in the page area.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
		assertTrue("a tap in the page area reaches the page", page[0]);
	}
}
