/*
 * Runs a web-based game inside one Android activity: a WebView with a JavaScript bridge, a bottom
 * menu of image items read from configuration, and a cover layer of transparent panels that limits
 * taps during a tutorial. onCreate sets things up in a fixed order: device and configuration,
 * sound service binding, view lookup, the logo, the menu, platform callbacks, a local proxy, and
 * background tasks. Results from those tasks come back through the after* methods. Lifecycle
 * callbacks are forwarded to the platform manager and the ad interceptor, and they report
 * foreground, background or logout for a bound user and pause or resume background music. The
 * static instance field points at the running activity, and that activity's onDestroy ends by
 * killing the process.
 */
package com.dornetia.mojodroid.sg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.debug.DebugServer;
import com.dornetia.mojodroid.gap.MojoGapHandler;
import com.dornetia.mojodroid.proxy.SimpleProxy;
import com.dornetia.mojodroid.service.SoundService;
import com.dornetia.mojodroid.service.SoundServiceConnection;
import com.dornetia.mojodroid.sg.platform.PlatformManager;
import com.dornetia.mojodroid.task.DeviceInfoSyncTask;
import com.dornetia.mojodroid.task.GetPageVersionTask;
import com.dornetia.mojodroid.task.NotifyOnlineTask;
import com.dornetia.mojodroid.task.ShowLogoTask;
import com.dornetia.mojodroid.task.SoundServicePreparedTask;
import com.dornetia.mojodroid.task.WebViewInitTask;
import com.dornetia.mojodroid.util.AnimationPlayManager;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.mojodroid.util.NetworkDialog;
import com.dornetia.mojodroid.util.SharedPreferencesUtil;
import com.dornetia.mojodroid.view.BadgeImageView;
import com.dornetia.mojodroid.view.TransparentPanel;
import com.dornetia.redpush.resource.RedPushResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class Launcher extends Activity {
	public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	/**
	 * Set in onCreate only by an activity that did not finish early; many methods go through it
	 * (instance.mContentView), so they assume such an onCreate has already run.
	 */
	public static Launcher instance;

	/**
	 * Static, so it outlives any single activity; initProxy starts it only while it is null, and
	 * the network dialog's exit button shuts it down.
	 */
	public static SimpleProxy proxy = null;

	/**
	 * highlightMenuItem sets this to true for any value except "-1", which sets it to false; while
	 * it is true, menu clicks call the page's tutorial callback instead of loading their URL.
	 */
	public static boolean tutorialMode = false;

	private BadgeImageView badgeItemMsgBox;

	/**
	 * The menu item whose 1-based position equals the configured "more" index; showbadge draws the
	 * notification count on it.
	 */
	private BadgeImageView badgeItemOther;

	public RelativeLayout mContentView;
	Map excludeList;
	/**
	 * Holds one TransparentPanel per menu item in menu order, so panel i lies over item i;
	 * highlightMenuItem uses this index pairing.
	 */
	private ArrayList mCoverItems;
	private RelativeLayout mCoverView;
	TransparentPanel mCoverAll;
	ProgressBar mProgressBar;

	String mPayloadContents = null;
	private Handler mHandler;

	/**
	 * Maps each configured menu URL to its item view; if two items share a URL, the later one
	 * replaces the earlier one here.
	 */
	private HashMap mMenuItems;

	private int padding = 0;

	public LinearLayout mMenuView;

	public ImageView mLogoView;

	boolean mExternalCacheAvailable = false;
	public String mExternalCachePath = "";

	/**
	 * Ensures WebViewInitTask runs once, either in onCreate when the network is up or after the
	 * user comes back from network settings.
	 */
	private boolean hasInitWebView = false;

	private SoundServiceConnection mSoundServiceConnector;

	public ImageView mTips;
	ViewSwitcher mViewSwitcher;

	public WebView mWebView;

	/**
	 * Static; it is true between onPause and onResume, so afterSoundServicePrepared will not start
	 * music while the activity is in the background.
	 */
	private static boolean hasOnPause = false;

	public VideoView mVideoView;

	/**
	 * onCreate replaces this with a string that adds the OS release and the app version;
	 * initWebView reads it, so the WebView must be set up after that assignment.
	 */
	public static String userAgent = "Mojo/Android";

	public static String channel = "HZ0008";

	/**
	 * 重新onCreate新的Activity，引起sound start的原因
	 */
	private boolean afterOnCreate = false;

	public boolean cache = true;

	/**
	 * Gets the layout views and adds the full-screen logo last, so it draws over the content until
	 * gameReadyFinish or afterShowUc removes it.
	 */
	private void findView() {
		mContentView = (RelativeLayout) findViewById(R.id.launcher_contentview);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.launcher_viewswitcher);
		mWebView = (WebView) findViewById(R.id.launcher_webview);
		mMenuView = (LinearLayout) findViewById(R.id.launcher_menu);
		mCoverView = (RelativeLayout) findViewById(R.id.launcher_cover);
		mCoverAll = (TransparentPanel) findViewById(R.id.launcher_cover_all);
		mProgressBar = (ProgressBar) findViewById(R.id.launcher_progressbar);
		mProgressBar.setVisibility(View.GONE);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mTips = (ImageView) findViewById(R.id.launcher_tips);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The tips image is half the screen wide, its height is 5/12 of that, and its bottom
		// margin is 1/5 of that: a 1080 px screen gives 540×225 with a 108 px margin.
		int width = dm.widthPixels / 2;
		int height = width * 5 / 12;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = width / 5;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTips.setLayoutParams(lp);

		mTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the tips only passes a "login" status to the platform layer.
				PlatformManager.getInstance().updateStatus("login", "");
			}
		});
		mLogoView = new ImageView(Launcher.this);
		mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLogoView.setImageResource(R.drawable.logo);
		mLogoView.bringToFront();
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mContentView.addView(mLogoView, lp2);
		RelativeLayout inlineAd = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp3.setMargins(0, 0, 0, 0);
		inlineAd.setVisibility(View.VISIBLE);
		inlineAd.bringToFront();
	}

	/**
	 * Removes the logo if it is still there and raises the menu and cover above the content;
	 * because the logo is set to null, a later call only raises the views again.
	 */
	final void gameReadyFinish() {
		if (mLogoView != null) {
			mContentView.removeView(mLogoView);
			mLogoView = null;
		}
		mMenuView.bringToFront();
		mCoverView.bringToFront();
	}

	/**
	 * The proxy is shared across activity instances, so a recreated activity reuses the one
	 * already running.
	 */
	private void initProxy() {
		if (proxy == null) {
			proxy = LauncherHelper.createProxyServer(this);
			proxy.start();
		}
	}

	/**
	 * Sizes the view switcher, sets up the WebView, builds the menu and cover panels once, and
	 * creates a new message handler on every call.
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				GlobalVariables.SCREEN_HEIGHT - Math.round(38 * dm.density));
		mViewSwitcher.setLayoutParams(lp);

		initWebView(mWebView);

		// Runs only on the first call, so items and panels are never added twice.
		if (mMenuItems == null) {
			mMenuItems = new HashMap();
			mCoverItems = new ArrayList();
			// set cover view
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			padding = Math.round(3 * dm.density);
			for (int i = 0; i < ConfigurationManager.getInstance().getMenuItemCount(); i++) {
				final String url = (String) ConfigurationManager.getInstance().getLstMenuItemUrl().get(i);
				final BadgeImageView item = new BadgeImageView(this);
				item.setClickable(false);
				item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				try {
					// The image is found by reflection as menu_item_<position>; if no drawable has
					// that name, the stack trace is printed and the item has no image.
					item.setImageResource(R.drawable.class.getField("menu_item_" + (i + 1)).getInt(null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Items ignore taps while the full cover is visible, which is the "0"
						// tutorial state.
						if (mCoverAll.getVisibility() != View.VISIBLE) {
							menuItemClick(url, v);
						}
					}
				});
				item.setPadding(padding, 0, padding, 0);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						(GlobalVariables.SCREEN_WIDTH - Math.round(6 * dm.density)) / 6, (int) (40 * dm.density));
				mMenuView.addView(item, lp1);
				item.setAdjustViewBounds(true);
				mMenuItems.put(url, item);
				// The "more" index is 1-based, so index 5 matches the item at i == 4.
				if (i == ConfigurationManager.getInstance().getMenuMoreIndex() - 1) {
					badgeItemOther = item;
				}
				TransparentPanel panel = new TransparentPanel(this, null);
				panel.setVisibility(View.GONE);

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(GlobalVariables.SCREEN_WIDTH / 6,
						RelativeLayout.LayoutParams.FILL_PARENT);
				// Panel i is one sixth of the screen wide and starts at i sixths, so on a 1080 px
				// screen panel 2 covers 360–540 px.
				lp2.leftMargin = (GlobalVariables.SCREEN_WIDTH / 6) * i;
				// The empty listener makes the panel clickable, so it takes taps before they reach
				// the menu item under it.
				panel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				mCoverView.addView(panel, lp2);
				mCoverItems.add(panel);
			}
			if (ConfigurationManager.getInstance().getMenuItemCount() == 0) {
				mMenuView.setVisibility(View.GONE);
			}
		}

		mHandler = new MessageHandler(this, mMenuItems);
		// With no platform, the first tap on the content enters the game with the entrance URL;
		// the listener then removes itself, so it fires once.
		if (!PlatformManager.getInstance().hasPlatform()) {
			mContentView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					enterGame(ConfigurationManager.getInstance().getEntranceUrl());
					mContentView.setOnClickListener(null);
					mContentView.setClickable(false);
				}
			});
		}
	}

	/**
	 * 设置websessings
	 * 
	 * @param webView
	 */
	private void initWebView(WebView webView) {

		// The bridge object is exposed to page scripts as "MojoGapHandler", and that requires
		// JavaScript to be enabled below.
		MojoGapHandler mojoGapHandler = new MojoGapHandler(this);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// Pages are loaded without the HTTP cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setUserAgentString(userAgent);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSupportZoom(false);
		webView.addJavascriptInterface(mojoGapHandler, "MojoGapHandler");
		webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the WebView has focus, the window may draw beyond the screen's decor
				// limits; the flag is cleared again when focus leaves.
				if (hasFocus) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the WebView the switcher is showing drives the progress bar; the bar hides
				// at 100 and shows for any other value.
				if (view.equals(mViewSwitcher.getCurrentView())) {
					if (newProgress == 100) {
						mProgressBar.setVisibility(View.INVISIBLE);
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new LauncherWebViewClient());
		webView.setBackgroundColor(0xffb89963);

	}

	/**
	 * Loads a menu URL into the WebView and marks the matching menu item as selected.
	 */
	final void menuItemClick(String url, View v) {
		if (url != null) {
			ArrayList lstMenuItemUrl = ConfigurationManager.getInstance().getLstMenuItemUrl();
			// The "more" item does not load a page; it only raises the tapped view. The check runs
			// only when the list has more entries than the index, e.g. index 5 with 6 URLs
			// compares against element 4.
			if (lstMenuItemUrl.size() > ConfigurationManager.getInstance().getMenuMoreIndex()
					&& url.contains((CharSequence) lstMenuItemUrl.get(ConfigurationManager.getInstance()
							.getMenuMoreIndex() - 1))) {
				if (v != null) {
					v.bringToFront();
				}
				return;
			}
		}
		// In tutorial mode the page's tutorial callback runs instead of navigation, but the tapped
		// item is still highlighted.
		if (tutorialMode) {
			mWebView.loadUrl("javascript:Mojo.gap.tutorialCallback()");
		} else {
			mWebView.loadUrl(url);
		}
		requestMenuFocus(url);
		instance.mContentView.scrollTo(0, 0);
	}

	/** Tells the server the bound user's state; sends nothing before a user is bound. */
	private void notifyOnline(String action) {
		if (!"".equals(GlobalVariables.CURRENT_USER_ID)) {
			new NotifyOnlineTask(GlobalVariables.CURRENT_USER_ID, action).execute();
		}
	}

	/**
	 * Leaves the exit flow to the platform layer; nothing is shown by this class.
	 */
	private void openExitDialog() {
		PlatformManager.getInstance().exit();
	}

	/**
	 * A null item, such as an unassigned badge target, is skipped.
	 */
	private void setBadge(String badgeValue, BadgeImageView badgeMenuItem) {
		if (badgeMenuItem != null) {
			badgeMenuItem.setBadgeValue(badgeValue);
			badgeMenuItem.setBadgeResource(R.drawable.badge_ifaux_bak);
			badgeMenuItem.show();
		}
	}

	private void stopSoundService() {
		Intent i = new Intent(this, SoundService.class);
		this.stopService(i);
	}

	/**
	 * Only a false result changes state.
	 */
	public void afterGetPageVersion(Boolean blnGetVersion) {
		if (!blnGetVersion) {
			CommonFunction.ki = "1";
		}
	}

	/**
	 * Shows a second logo image, then calls afterShowUc 2000 ms later; showTimes is not read.
	 */
	public void afterShowLogoTask(int showTimes) {
		if (mLogoView != null) {
			mLogoView.setImageResource(com.dornetia.mojodroid.sg.uc.R.drawable.uc_logo);
		}
		mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						afterShowUc();
					}
				});
			}
		}, 2000);
	}

	/**
	 * Plays the splash video while the logo is still present. The stored flag (default "0") picks
	 * between two paths. On first launch, touches are swallowed so the video cannot be skipped,
	 * and its end calls onPreludeEnd. On later launches a hint is shown and a tap stops the video.
	 * Both paths store "1", so only the first run is unskippable.
	 */
	public void afterShowUc() {
		if (SharedPreferencesUtil.getSharedPreferencesValue(SharedPreferencesUtil.INIT_MODEL, SharedPreferencesUtil.ANIMATION, "0").equals("0")) {
			if (mLogoView != null) {
				if (mLogoView != null) {
					mContentView.removeView(mLogoView);
					mLogoView = null;
				}
				AnimationPlayManager.playVideo(R.raw.a_00_splash, new Runnable() {
					public void run() {
						gameReadyFinish();
						PlatformManager.getInstance().onPreludeEnd();
					}
				});
				mVideoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				SharedPreferencesUtil.store(SharedPreferencesUtil.INIT_MODEL, SharedPreferencesUtil.ANIMATION, "1");
			}
		} else {
			if (mLogoView != null) {
				if (mLogoView != null) {
					mContentView.removeView(mLogoView);
					mLogoView = null;
				}
				final TextView hint = new TextView(this);
				hint.setText("点击屏幕跳过动画");
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				p.bottomMargin = 50;
				// The hint is added through instance, so this assumes the current activity is the
				// one onCreate registered.
				instance.mContentView.addView(hint, p);

				AnimationPlayManager.playVideo(R.raw.a_00_splash, new Runnable() {
					public void run() {
						instance.mContentView.removeView(hint);
						gameReadyFinish();
					}
				});
				hint.bringToFront();
				// A tap stops the video and does the same cleanup as the end-of-video callback.
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						instance.mContentView.removeView(hint);
						AnimationPlayManager.stop();
						gameReadyFinish();
						return true;
					}
				});
				SharedPreferencesUtil.store(SharedPreferencesUtil.INIT_MODEL, SharedPreferencesUtil.ANIMATION, "1");
			}
		}
	}

	/**
	 * Assumes the sound service is already bound, because getService() is dereferenced directly;
	 * music is prepared every time but plays only if the activity is not paused.
	 */
	public void afterSoundServicePrepared() {
		mSoundServiceConnector.getService().prepareBgMusic();
		if (!hasOnPause) {
			mSoundServiceConnector.getService().playBgMusic();
		}
	}

	/**
	 * A non-empty version-check result map means an upgrade is offered.
	 */
	public void afterWebViewInit() {
		if (!CommonFunction.checkVersionResultMap.isEmpty()) {
			LauncherHelper.showUpgradeDialog(this);
			if (((String) CommonFunction.checkVersionResultMap.get("type")).contains("must")) {
			}
		}
	}

	/**
	 * 进入游戏
	 * 
	 * @param requestUrl
	 */
	public void enterGame(final String requestUrl) {
		// Hides the tips, clears the user's stored scripts and loads the URL only while the
		// switcher is not yet visible, so a later call just raises the menu; then it starts sound
		// preparation.
		if (mTips != null) {
			mTips.setVisibility(View.GONE);
		}
		// View changes are posted to the UI thread, so callers on other threads can use this
		// method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonFunction.clearUserJs(Launcher.this);
				if (mViewSwitcher.getVisibility() != View.VISIBLE) {
					mWebView.loadUrl(requestUrl);
					mMenuView.setVisibility(View.VISIBLE);
				}
				mMenuView.bringToFront();
			}
		});

		new SoundServicePreparedTask(this).execute();
	}

	/**
	 * Returns null when the WebView is not on screen, so callers must check.
	 */
	public WebView getFrontWebView() {
		return mWebView.isShown() ? mWebView : null;
	}

	public SoundServiceConnection getSoundServiceConnector() {
		return mSoundServiceConnector;
	}

	/**
	 * "-1" removes every cover and leaves tutorial mode. "0" covers the whole screen. A number n
	 * hides only panel n−1, so only menu item n stays tappable: for example "3" leaves the third
	 * item open. Any other text throws NumberFormatException from Integer.valueOf.
	 */
	void highlightMenuItem(String url) {
		if (url.equals("-1")) {
			mCoverView.setVisibility(View.GONE);
			for (TransparentPanel item : (ArrayList<TransparentPanel>) mCoverItems)
				item.setVisibility(View.GONE);
			mCoverAll.setVisibility(View.GONE);
			tutorialMode = false;
		} else {
			if (url.equals("0")) {
				mCoverView.setVisibility(View.VISIBLE);
				mCoverView.bringToFront();
				for (TransparentPanel item : (ArrayList<TransparentPanel>) mCoverItems) {
					item.setVisibility(View.GONE);
				}
				mCoverAll.setVisibility(View.VISIBLE);
			} else {
				mCoverView.setVisibility(View.VISIBLE);
				for (int i = 0; i < mCoverItems.size(); i++) {
					if (i == Integer.valueOf(url) - 1) {
						((TransparentPanel) (mCoverItems.get(i))).setVisibility(View.GONE);
					} else {
						((TransparentPanel) (mCoverItems.get(i))).setVisibility(View.VISIBLE);
						((TransparentPanel) (mCoverItems.get(i))).bringToFront();
					}
				}
				mCoverAll.setVisibility(View.GONE);
			}
			tutorialMode = true;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Coming back from system settings, the network is checked again: the dialog comes back if
		// it is still down; otherwise the dialog closes and the WebView is set up once.
		if (GlobalVariables.REQUEST_CODE_NETWORK_SETTING == requestCode) {
			if (!GlobalVariables.isNetworkAvailable()) {
				showNetworkDialog(true);
			} else {
				NetworkDialog.networkDialogOff();
				if (!hasInitWebView) {
					new WebViewInitTask(this).execute();
					hasInitWebView = true;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first configured URL is the "home" menu item that back navigation returns to.
		String url = (String) ConfigurationManager.getInstance().getLstMenuItemUrl().get(0);
		ImageView first = (ImageView) mMenuItems.get(url); // none when the menu has no items
		WebView v = (WebView) mViewSwitcher.getCurrentView();
		// With no bound user, back always goes to the exit flow.
		if ("".equals(GlobalVariables.CURRENT_USER_ID)) {
			openExitDialog();
			return;
		}
		// On any other page (not tutorial, not entrance, registration or maintenance), back
		// returns to the first menu item; on the first item's page it exits. super is never
		// called, so back never finishes the activity directly.
		if (v.getUrl() != null && v.getVisibility() == View.VISIBLE && !tutorialMode
				&& (first == null || !first.isSelected())
				&& !v.getUrl().equalsIgnoreCase(ConfigurationManager.getInstance().getEntranceUrl())
				&& !v.getUrl().startsWith(ConfigurationManager.getInstance().getRegistUrl())
				&& !v.getUrl().startsWith(ConfigurationManager.getInstance().getMaintainUrl())) {// back
																								// in
																								// another
																								// web
																								// view
			menuItemClick(url, null);
		} else if (v.getUrl() != null && v.getVisibility() == View.VISIBLE && first != null && first.isSelected() && !tutorialMode
				&& !v.getUrl().equalsIgnoreCase(ConfigurationManager.getInstance().getEntranceUrl())
				&& !v.getUrl().startsWith(ConfigurationManager.getInstance().getRegistUrl())
				&& !v.getUrl().startsWith(ConfigurationManager.getInstance().getMaintainUrl())) {// back
																								// in
																								// the
																								// first
																								// menu
																								// web
																								// view
			openExitDialog();
		} else if (v.getUrl() != null && v.getUrl().contains("mobile/default/index")) {
			openExitDialog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets any scroll left on the content view after a configuration change; several
		// lifecycle methods do the same.
		instance.mContentView.scrollTo(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that only brought the task to the front finishes at once and leaves instance
		// unchanged; onDestroy detects this by checking instance != this.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			CommonFunction.initDevice(this);
			RedPushResource.setPushAction("com.dornetia.redpush.data.uc", this);
			instance = this;
			PlatformManager.setActivity(this);
			ConfigurationManager.getInstance().init();
			if (Consts.DEBUG) {
				DebugServer.instance.startDebugServer(this);
			}
			InterceptAdSDK.instance().onCreate(this);
			setContentView(R.layout.launcher);
			// Stops the first onResume from starting music; afterSoundServicePrepared handles that
			// once the service is ready.
			afterOnCreate = true;

			mSoundServiceConnector = new SoundServiceConnection();
			bindService(new Intent(this, SoundService.class), mSoundServiceConnector, Context.BIND_AUTO_CREATE);
			// The shortcut is added off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LauncherHelper.addShortcut(Launcher.this);
				}
			}).start();
			CommonFunction.initialNetworkState(getApplicationContext());
			if (!GlobalVariables.isNetworkAvailable()) {
				showNetworkDialog(true);
			}
			// Must run before initView, because initWebView sets this user agent on the WebView.
			userAgent = "Mojo/Android/" + Build.VERSION.RELEASE + "/" + CommonFunction.version_name
					+ "/HZ0008";
			findView();
			// Started after findView, since the logo callbacks use mLogoView.
			new ShowLogoTask(this).execute();
			initView();
			PlatformManager.getInstance().onCreate();
			// After a purchase, rechargeCallback runs on a new thread and then posts
			// RECHARDGE_CALLBACK through the handler that initView created.
			PlatformManager.getInstance().setPurchaseCallback(new Runnable() {
				public void run() {
					new Thread(new Runnable() {
						public void run() {
							CommonFunction.rechargeCallback();
							sendMsg(MessageHandler.RECHARDGE_CALLBACK, null);
						}
					}).start();
				}
			});
			initProxy();

			if (GlobalVariables.isNetworkAvailable()) {
				new WebViewInitTask(this).execute();
				hasInitWebView = true;
			}
			new GetPageVersionTask(this).execute();
			new DeviceInfoSyncTask().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (instance != this) { // a duplicate that finished in onCreate: the running game goes on
			super.onDestroy();
			return;
		}
		// For the registered activity, reports logout, unbinds and stops the sound service, tears
		// down the platform and ad SDK, and kills the process; any exception during teardown is
		// printed and the kill is skipped.
		notifyOnline(GlobalVariables.NOTIFY_ONLINE_LOGOUT);
		unbindService(mSoundServiceConnector);
		stopSoundService();
		super.onDestroy();
		try {
			PlatformManager.getInstance();
			PlatformManager.setActivity(this);
			PlatformManager.getInstance().onDestroy();
			InterceptAdSDK.instance().onDestroy(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformManager.getInstance().onPause();
		notifyOnline(GlobalVariables.NOTIFY_ONLINE_BACKGROUND);
		// Set after the pause notifications, so afterSoundServicePrepared will not start music
		// while in the background.
		hasOnPause = true;
		if (getSoundServiceConnector().getService() != null) {
			getSoundServiceConnector().getService().pauseBgMusic();
		}

		AnimationPlayManager.stop();
		InterceptAdSDK.instance().onPause(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		instance.mContentView.scrollTo(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformManager.getInstance().onResume();
		notifyOnline(GlobalVariables.NOTIFY_ONLINE_FOREGROUND);
		hasOnPause = false;
		// The resume right after onCreate skips music; later resumes restart it if the service is
		// bound.
		if (!afterOnCreate) {
			if (getSoundServiceConnector().getService() != null && !hasOnPause) {
				getSoundServiceConnector().getService().playBgMusic();
			}

		}
		afterOnCreate = false;
		InterceptAdSDK.instance().onResume(this);
		instance.mContentView.scrollTo(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		instance.mContentView.scrollTo(0, 0);
		PlatformManager.getInstance().onStart();
		InterceptAdSDK.instance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformManager.getInstance().onStop();
		InterceptAdSDK.instance().onStop(this);
	}

	/**
	 * Selects every menu item whose URL is a prefix of url and deselects all others; for example,
	 * a key "shop" matches "shop/list". The unified URL leaves the selection unchanged.
	 */
	void requestMenuFocus(String url) {
		if (url.equalsIgnoreCase(ConfigurationManager.getInstance().getUnifiedUrl()))
			return;
		String selectedUrl = "";
		boolean focusChanged = false;
		for (String itemUrl : (Set<String>) mMenuItems.keySet()) {
			if (((ImageView) mMenuItems.get(itemUrl)).isSelected()) {
				selectedUrl = itemUrl;
			}
			if (url.startsWith(itemUrl)) {
				((ImageView) mMenuItems.get(itemUrl)).setSelected(true);
				focusChanged = true;
			} else {
				((ImageView) mMenuItems.get(itemUrl)).setSelected(false);
			}
		}

		if (!focusChanged && !selectedUrl.equals("")) {
			((ImageView) mMenuItems.get(selectedUrl)).setSelected(false);
		}
	}

	/**
	 * A null content becomes "" under the key "Content"; this needs initView to have run, because
	 * that is where mHandler is created.
	 */
	public void sendMsg(int what, String content) {
		Message msg = new Message();
		msg.what = what;
		if (content == null) {
			content = "";
		}
		Bundle b = new Bundle();
		b.putString("Content", content);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public void showNetworkDialog(final boolean isFirstEnter) {

		NetworkDialog.networkDialogOn(Launcher.this, getString(R.string.network_conn_fail_title),
				getString(R.string.network_conn_fail_message));
		// The settings button starts system settings with the network request code, so
		// onActivityResult checks the network again on return.
		NetworkDialog.getBuilder().setPositiveButton(getString(R.string.network_dialog_setting),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						Launcher.this.startActivityForResult(intent, GlobalVariables.REQUEST_CODE_NETWORK_SETTING);
						NetworkDialog.networkDialogOff();
					}
				});
		// Exit shuts down the shared proxy, finishes the activity and kills the process.
		NetworkDialog.getBuilder().setNeutralButton(getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkDialog.networkDialogOff();
						if (proxy != null) {
							proxy.shutdown();
						}
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		NetworkDialog.getBuilder().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 首次进入时屏蔽返回键
				return keyCode == KeyEvent.KEYCODE_BACK && isFirstEnter;
			}
		});

		NetworkDialog.showDialog();
	}

	/**
	 * Text longer than two characters becomes "9+", so "123" shows "9+" while "42" stays as it is;
	 * "0" becomes an empty badge, and null is passed through unchanged.
	 */
	public void showbadge(String notification) {
		if (notification != null && notification.length() > 2) {
			notification = "9+";
		}
		if ("0".equals(notification)) {
			notification = "";
		}

		setBadge(notification, badgeItemMsgBox);
		setBadge(notification, badgeItemOther);

	}
}
