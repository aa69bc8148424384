/*
 * Runs UI actions on the launcher for integer message codes sent through Launcher.sendMsg and
 * similar calls. Depending on the code, a message changes the menu highlight, resets the mall
 * icon, opens a URI with ACTION_VIEW, or calls a Mojo.gap JavaScript callback in the current
 * WebView by loading a "javascript:" URL. Codes that need a payload read it as a String under the
 * "Content" key of the message Bundle. Several codes are accepted but do nothing.
 */
package com.dornetia.mojodroid.sg;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.util.CommonFunction;

import java.util.HashMap;

public class MessageHandler extends Handler{
	public static final int ENABLE_TABITEM = 0x01;	//启用MENU_ITEM
	public static final int DISABLE_TABITEM = 0x00;	//禁用一条MENU_ITEM
	public static final int SHOW_MALL = 0x02;		//显示Mall图标
	public static final int HIDE_MALL = 0x03;		//隐藏Mall图标
	public static final int COVER_BUTTON = 0x04;	//盖住按钮
	public static final int SUCCESS_INVATE = 0x05;	//成功邀请
	public static final int CLEAR_LOAD_UNIFIED_URL = 0x06;	//清除load上次url
	public static final int PURCHASE = 0x07;	//内购
	public static final int OBTAIN_CHANNEL_ID = 0x08; //获得渠道ID
	public static final int LOGIN_FACEBOOK = 0x09; //facebook登陆
	public static final int OPEN_APP_COMMENT = 0x0A; //评论
	public static final int RECHARDGE_CALLBACK = 0x0B; //充值（魔石）
	public static final int GET_WEBVERSION = 0x0C; // 获取版本号
	public static final int RECHARDGE_PRODUCT_CALLBACK = 0x0D; // 充值（商品）

	private Launcher launcher = null;

	/**
	 * Raw map keyed by menu-item URL strings, holding ImageView values, as hideMallNewIcon shows.
	 */
	private HashMap mMenuItems = null;

	public MessageHandler( Launcher launcher, HashMap menuItems) {
		this.launcher = launcher;
		this.mMenuItems = menuItems;
	}

	@Override
	public void handleMessage(Message msg) {
		// Work is skipped when the handling thread is interrupted, but super.handleMessage still
		// runs below.
		if (!Thread.currentThread().isInterrupted()) {
			String data = null;
			switch (msg.what) {
			case DISABLE_TABITEM:
				// The string passed here goes straight to Launcher.highlightMenuItem, as does the
				// "Content" payload for COVER_BUTTON.
				launcher.highlightMenuItem("0");
				break;
			case ENABLE_TABITEM:
				launcher.highlightMenuItem("-1");
				break;
			case SHOW_MALL:
				break;
			case HIDE_MALL:
				hideMallNewIcon();
				break;
			case COVER_BUTTON:
				data = (String) msg.getData().get("Content");
				launcher.highlightMenuItem(data);
				break;
			case SUCCESS_INVATE:
				// Each JavaScript callback casts the switcher's current view to WebView, so that
				// view must be a WebView or a ClassCastException follows.
				data = (String) msg.getData().get("Content");
				((WebView) launcher.mViewSwitcher.getCurrentView()).loadUrl(
						"javascript:Mojo.gap.inviteCallback('" + data + "')");
				CommonFunction.showToast(launcher,
						launcher.getString(R.string.invite_success));
				break;
			case CLEAR_LOAD_UNIFIED_URL:
				break;
			case PURCHASE:
				break;
			case RECHARDGE_CALLBACK:
				((WebView) launcher.mViewSwitcher.getCurrentView())
				.loadUrl("javascript:Mojo.gap.rechargeCallback();");
				break;
			case OBTAIN_CHANNEL_ID:
				((WebView) launcher.mViewSwitcher.getCurrentView())
				.loadUrl("javascript:Mojo.gap.getChannelIdCallback('mojo_channelid', '"
						+ ConfigurationManager.getInstance().getChannelId() + "')");

				break;
			case LOGIN_FACEBOOK:
				break;
			case OPEN_APP_COMMENT:
				data = (String) msg.getData().get("Content");
				Intent intent = new Intent();
			    // When no app can open the URI nothing opens.
			    intent.setAction(Intent.ACTION_VIEW);    
			    intent.setData(Uri.parse(data));  
			    try {
			    	// This catch covers only the case where no activity resolves the intent. A
			    	// missing "Content" payload fails earlier, in Uri.parse.
			    	launcher.startActivity(intent);
			    } catch (ActivityNotFoundException e) {
			    	e.printStackTrace();
			    }
				break;
			case GET_WEBVERSION:
				((WebView) launcher.mViewSwitcher
						.getCurrentView())
						.loadUrl("javascript:Mojo.gap.getPageVersionCallback('mojo_pageVersion','"
								+ CommonFunction.getVerName(launcher, launcher.getPackageName()) + "');");
				break;
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}

	/**
	 * Takes the sixth configured menu URL (index 5) as the key into mMenuItems and resets that
	 * ImageView to menu_item_6. The list needs at least six entries, and the map must hold an
	 * ImageView for that key.
	 */
	private void hideMallNewIcon() {
		((ImageView) mMenuItems.get(ConfigurationManager.getInstance()
				.getLstMenuItemUrl().get(5)))
				.setImageResource(R.drawable.menu_item_6);
	}
}
