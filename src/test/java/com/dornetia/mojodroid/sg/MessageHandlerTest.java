/*
 * Drives the Launcher's message handler through four message kinds and checks each outcome: a page
 * callback loaded into the WebView with a toast, a recharge callback, a view intent for a comment
 * link, and the reset of the mall menu icon. Each sendMsg is followed by idle() so that the queued
 * message runs on the main looper before the assertion reads its effect.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
	@Test
	public void eachMessageDoesItsCase() {
		Launcher l = LauncherTestSupport.create().get();
		l.sendMsg(MessageHandler.SUCCESS_INVATE, "42");
		LauncherTestSupport.idle();
		assertEquals("javascript:Mojo.gap.inviteCallback('42')", shadowOf(l.mWebView).getLastLoadedUrl());
		assertEquals(l.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());

		l.sendMsg(MessageHandler.RECHARDGE_CALLBACK, null);
		LauncherTestSupport.idle();
		assertEquals("javascript:Mojo.gap.rechargeCallback();", shadowOf(l.mWebView).getLastLoadedUrl());

		l.sendMsg(MessageHandler.OPEN_APP_COMMENT, "http://game-server.example/comment");
		LauncherTestSupport.idle();
		Intent view = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game-server.example/comment", view.getDataString());
		shadowOf(l.getApplication()).checkActivities(true); // now no app can open it: the launcher goes on
		// No assertion follows, so this step passes as long as sending the same link throws
		// nothing when no activity can open it.
		l.sendMsg(MessageHandler.OPEN_APP_COMMENT, "http://game-server.example/comment");
		LauncherTestSupport.idle();

		// The sixth menu child is set to the new-badge drawable first, so HIDE_MALL visibly
		// changes it back.
		ImageView mall = (ImageView) l.mMenuView.getChildAt(5);
		mall.setImageResource(R.drawable.menu_item_6_new);
		l.sendMsg(MessageHandler.HIDE_MALL, null);
		LauncherTestSupport.idle();
		assertEquals(R.drawable.menu_item_6, shadowOf(mall.getDrawable()).getCreatedFromResId());
	}
}
