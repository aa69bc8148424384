/*
 * Routes launcher WebView page loads. When the configured host and backend URLs differ, it
 * rewrites URLs between them and reloads the page. On each other page start it enables or disables
 * the menu tab items through Launcher messages handled by MessageHandler, and it blocks drag
 * gestures in tutorial mode. It also shows or dismisses the network dialog and syncs cookies. It
 * acts through shared state on Launcher.instance and its view switcher.
 */
package com.dornetia.mojodroid.sg;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.mojodroid.util.NetworkDialog;
import com.dornetia.mojodroid.util.PLog;

public class LauncherWebViewClient extends WebViewClient {
	/**
	 * Static, so one flag is shared by every client. An OAuth page start with the flag clear
	 * triggers one rewritten reload, and the next OAuth page start clears it instead of reloading
	 * again.
	 */
	private static boolean startLoadingOauthPage = false;

	/**
	 * These fields are read once, when the client is constructed, so later configuration changes
	 * are not seen.
	 */
	String oauthUrl = ConfigurationManager.getInstance().getOAuthUrl();
	String hostUrl = ConfigurationManager.getInstance().getHostUrl();
	String backendUrl = ConfigurationManager.getInstance().getBackendUrl();
	boolean viaProxy = !hostUrl.equalsIgnoreCase(backendUrl);

	@Override
	public void onPageFinished(WebView view, String url) {
		Launcher.instance.mViewSwitcher.setVisibility(View.VISIBLE);

		// Menu focus is requested only for the view the switcher is showing, not for background
		// web views.
		if (view.equals(Launcher.instance.mViewSwitcher
				.getCurrentView())) {
			Launcher.instance.requestMenuFocus(url);
		}

		super.onPageFinished(view, url);
		view.requestFocus(View.FOCUS_DOWN);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (viaProxy && url.startsWith(oauthUrl)) {
			if (!startLoadingOauthPage) {
				startLoadingOauthPage = true;
				// String.replace changes every occurrence of hostUrl in the URL, not just the
				// prefix.
				view.loadUrl(url.replace(hostUrl, backendUrl));
			} else {
				startLoadingOauthPage = false;
			}
		} else {
			if (backendUrl == null) {
				backendUrl = "";
			}
			if (url == null) {
				url = "";
			}

			// A backend-prefixed URL is mapped back to the host and reloaded. The rest of this
			// method then works on the rewritten url.
			if (viaProxy && url.startsWith(backendUrl)) {
				url = url.replace(backendUrl, hostUrl);

				view.loadUrl(url);
			}

			String entranceUrl = ConfigurationManager.getInstance()
					.getEntranceUrl();
			String registUrl = ConfigurationManager.getInstance()
					.getRegistUrl();
			String maintainUrl = ConfigurationManager.getInstance()
					.getMaintainUrl();
			if ((Launcher.channel.equalsIgnoreCase("HZ0000") ? !url
					.equalsIgnoreCase(entranceUrl) : !url
					.startsWith(entranceUrl))
					&& !url.startsWith(registUrl) && !url.startsWith(maintainUrl)) {
				Launcher.instance.sendMsg(MessageHandler.ENABLE_TABITEM, null);
			} else {
				Launcher.instance.sendMsg(MessageHandler.DISABLE_TABITEM, null);
			}

			// Returning true only for ACTION_MOVE consumes drag events so the page can't be
			// scrolled, while taps still reach the WebView.
			if (Launcher.tutorialMode) {
				Launcher.instance.mViewSwitcher.getCurrentView()
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return event.getAction() == MotionEvent.ACTION_MOVE;
							}
						});
			} else {
				Launcher.instance.mViewSwitcher.getCurrentView()
						.setOnTouchListener(null);
			}

			if (!GlobalVariables.isNetworkAvailable()) {
				Launcher.instance.showNetworkDialog(false);
			} else {
				if (view.equals(Launcher.instance.mViewSwitcher
						.getCurrentView())) {
					Launcher.instance.requestMenuFocus(url);
				}

				NetworkDialog.networkDialogOff();
			}

			// createInstance must precede getInstance, because CookieSyncManager.getInstance
			// throws IllegalStateException until an instance exists.
			CookieSyncManager
					.createInstance(Launcher.instance.getApplicationContext());
			CookieSyncManager.getInstance().sync();

			super.onPageStarted(view, url, favicon);
			PLog.log("request Replace after URL:" + url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean overridden = false;

		// Returning true tells the WebView to skip the original URL because the rewritten one is
		// already loading. Returning false lets it load normally.
		if (viaProxy && url.startsWith(oauthUrl)) {
			view.loadUrl(url.replace(hostUrl, backendUrl));
			overridden = true;
		}

		return overridden;
	}
}
