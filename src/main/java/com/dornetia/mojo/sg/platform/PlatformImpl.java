package com.dornetia.mojo.sg.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.param.SDKParams;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.R;

/**
 * The UC channel's platform: hands the launcher's calls on to UCGameSdk and acts on the SDK's
 * answers, which arrive as events on its receiver (on any thread).
 */
public class PlatformImpl extends Platform {
	private static final String TAG = "PlatformImpl";

	/** Events under which the SDK publishes its answers (1 and 2 come from UCGameSdk's init). */
	static final int EVENT_INIT_SUCC = 1;
	static final int EVENT_INIT_FAILED = 2;
	static final int EVENT_LOGIN_SUCC = 4;
	static final int EVENT_LOGIN_FAILED = 5;
	static final int EVENT_PAY_SUCC = 7;
	static final int EVENT_EXIT_SUCC = 13;

	static final String INIT_FAILED_MESSAGE = "The game platform is not available now. Tap to try again.";
	static final String NOT_READY_MESSAGE = "The game platform is not ready; purchases are not possible now.";

	private Runnable purchaseCallback;

	/** Set when a login waits for init to succeed. */
	private volatile boolean loginPending = false;

	private final SDKEventReceiver receiver = new SDKEventReceiver() {
		@Subscribe(event = EVENT_INIT_SUCC)
		void onInitSucc(String msg) {
			if (loginPending) {
				loginPending = false;
				login();
			}
		}

		@Subscribe(event = EVENT_INIT_FAILED)
		void onInitFailed(String msg) {
			loginPending = false;
			toast(INIT_FAILED_MESSAGE);
		}

		@Subscribe(event = EVENT_LOGIN_SUCC)
		void onLoginSucc(String sid) {
			AccountInfo.instance().setSid(sid);
			if (context instanceof Launcher) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						((Launcher) context).enterGame(ConfigurationManager.getInstance().getEntranceUrl());
					}
				});
			}
		}

		@Subscribe(event = EVENT_LOGIN_FAILED)
		void onLoginFailed(String msg) {
			toast(context.getString(R.string.login_fail_message));
		}

		@Subscribe(event = EVENT_PAY_SUCC)
		void onPaySucc(String orderInfo) {
			if (purchaseCallback != null) {
				context.runOnUiThread(purchaseCallback);
			}
		}

		@Subscribe(event = EVENT_EXIT_SUCC)
		void onExitSucc(String msg) {
			context.finish();
		}
	};

	public PlatformImpl(Activity context) {
		super(context);
	}

	private void toast(final String message) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initSdk() {
		SDKParams params = new SDKParams();
		params.put("cpId", UCConfig.cpId);
		params.put("gameId", UCConfig.gameId);
		params.put("serverId", UCConfig.serverId);
		params.put("appKey", UCConfig.appKey);
		params.put("debugMode", UCConfig.debugMode);
		try {
			UCGameSdk.defaultSdk().initSdk(context, params);
		} catch (Exception e) {
			Log.e(TAG, "initSdk", e);
		}
	}

	/**
	 * Logs in; before a successful init, inits again and logs in once init succeeds (a failed init
	 * tells the user, and the next tap tries again).
	 */
	private void login() {
		try {
			UCGameSdk.defaultSdk().login(context, null);
		} catch (AliNotInitException e) {
			loginPending = true;
			initSdk();
		} catch (Exception e) {
			Log.e(TAG, "login", e);
		}
	}

	@Override
	public void onCreate() {
		UCGameSdk.defaultSdk().registeSDKEventReceiver(receiver);
		initSdk();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
	}

	/**
	 * Asks the SDK to exit; where it cannot answer (not initialised), asks the user.
	 */
	@Override
	public void onExit() {
		try {
			UCGameSdk.defaultSdk().exit(context, null);
		} catch (Exception e) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(R.string.exit_confirm)
							.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									context.finish();
								}
							}).setNegativeButton(R.string.goon, null).show();
				}
			});
		}
	}

	@Override
	public void setPurchaseCallback(Runnable callback) {
		this.purchaseCallback = callback;
	}

	/**
	 * Pays for the item params[0]; the purchase callback runs when the SDK answers paid.
	 */
	@Override
	public void onPurchase(String... params) {
		SDKParams payParams = new SDKParams();
		if (params != null && params.length > 0 && params[0] != null) {
			payParams.put("productId", params[0]);
		}
		try {
			UCGameSdk.defaultSdk().pay(context, payParams);
		} catch (AliNotInitException e) {
			toast(NOT_READY_MESSAGE);
		} catch (Exception e) {
			Log.e(TAG, "onPurchase", e);
		}
	}

	@Override
	public void updateStatus(String key, Object value) {
		if ("login".equals(key)) {
			login();
		}
	}

	@Override
	public void onPreludeStart() {
	}

	/**
	 * Shows the login tips; a tap on them logs in.
	 */
	@Override
	public void onPreludeEnd() {
		if (context instanceof Launcher) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					if (((Launcher) context).mTips != null) {
						((Launcher) context).mTips.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
