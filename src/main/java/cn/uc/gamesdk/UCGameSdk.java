/*
 * Front for a dynamically loaded ISdk. initSdk obtains it once on a background thread through
 * SdkLoader and moves state from IDLE to INIT_ING. The inner receiver's handlers for events 101
 * and 102 then set INIT_SUCC or reset to IDLE, and republish as events 1 or 2 on EventPublisher.
 * Every other public call requires a non-null Activity and an initialized SDK, then forwards a new
 * SDKParams built from the caller's params to the loaded implementation.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.even.BaseReceiver;
import cn.uc.gamesdk.even.EventPublisher;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.loader.SdkLoader;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.param.SDKParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 封装了对SDK的操作接口，具体操作由动态加载的SDK实现完成
 */
public class UCGameSdk {
	private static final String tag = UCGameSdk.class.getSimpleName();
	private static final String sdkVersion = "6.0.0";
	/**
	 * Subscribed to events 101 and 102, it turns them into the SDK state plus public events 1 and
	 * 2, the same codes initSdk publishes, passing the message through.
	 */
	private BaseReceiver eventReceiver = new BaseReceiver() {
		@Subscribe(event = 101)
		void onInitSuccess(String msg) {
			state = SdkState.INIT_SUCC;
			EventPublisher.instance().publish(1, msg);
		}

		@Subscribe(event = 102)
		void onInitFailed(String msg) {
			// Dropping the loaded SDK and returning to IDLE lets a later initSdk call start a new
			// load attempt.
			sdk = null;
			state = SdkState.IDLE;
			EventPublisher.instance().publish(2, msg);
		}
	};
	/**
	 * The constructor wraps this in a synchronized list, so receivers can be registered and
	 * removed from different threads.
	 */
	private List eventReceivers = null;

	UCGameSdk() {
		// 提前初始化SDK加载器
		SdkLoader.getInstance();
		eventReceivers = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * Holder idiom: the JVM creates the instance lazily and exactly once, when defaultSdk first
	 * touches this class.
	 */
	private static final class SdkHolder {
		public static final UCGameSdk instance = new UCGameSdk();

		private SdkHolder() {
		}
	}

	public static final UCGameSdk defaultSdk() {
		return SdkHolder.instance;
	}

	/**
	 * Both conditions are needed because the loader thread sets sdk before init has reported
	 * success, so a non-null sdk alone does not mean it is ready.
	 */
	private boolean checkInitialized() throws AliNotInitException {
		if ((this.sdk == null) || (this.state != SdkState.INIT_SUCC)) {
			throw new AliNotInitException("");
		}
		return true;
	}

	/**
	 * Written by the loader thread in initSdk and cleared again when init fails.
	 */
	ISdk sdk = null;

	/**
	 * 初始化sdk
	 * 
	 * @param activity
	 *            游戏activity
	 * @param params
	 *            初始化参数
	 * @throws AliLackActivityException
	 *             没有传入activity
	 */
	public void initSdk(final Activity activity, final SDKParams params) throws AliLackActivityException {
		if (!checkActivity(activity)) {
			return;
		}
		// Only IDLE starts loading. INIT_SUCC just re-announces success with event 1, and a call
		// during INIT_ING does nothing.
		switch (this.state) {
		case INIT_SUCC:
			EventPublisher.instance().publish(1, "");
			break;
		case IDLE:
			// State is set before the thread starts, so a repeated call sees INIT_ING and does not
			// start another load.
			this.state = SdkState.INIT_ING;
			Logger.init(activity, sdkVersion);
			Logger.getInstance().i(tag, "init", "");
			// Loading runs off the caller's thread, so the outcome arrives later as an event
			// rather than as a return value.
			new Thread(new Runnable() {
				public void run() {
					UCGameSdk.this.sdk = SdkLoader.getInstance().getSdk(activity.getApplication());
					if (UCGameSdk.this.sdk != null) {
						// The version entry goes into the new SDKParams built from params rather
						// than into params itself.
						SDKParams ps = new SDKParams(params);
						ps.put("", sdkVersion);
						UCGameSdk.this.sdk.init(activity, ps);
					} else {
						UCGameSdk.this.state = SdkState.IDLE;
						EventPublisher.instance().publish(2, "");
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true or throws. Callers chain it with && as a guard that either passes or aborts
	 * with the exception.
	 */
	private boolean checkActivity(Activity activity) throws AliLackActivityException {
		if (activity == null)
			throw new AliLackActivityException("activity为空");
		return true;
	}

	/**
	 * 登陆
	 * 
	 * @param activity
	 */
	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		// Both checks throw instead of returning false, so the call is forwarded only with a
		// non-null Activity and state INIT_SUCC.
		if ((checkActivity(activity)) && (checkInitialized())) {
			this.sdk.login(activity, new SDKParams(params));
		}
	}

	/**
	 * 登出
	 * 
	 * @param activity
	 */
	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		if ((checkActivity(activity)) && (checkInitialized()))
			this.sdk.logout(activity, new SDKParams(params));
	}

	/**
	 * 退出游戏
	 * 
	 * @param activity
	 */
	public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		if ((checkActivity(activity)) && (checkInitialized())) {
			this.sdk.exit(activity, new SDKParams(params));
		}
	}

	/**
	 * 支付
	 * 
	 * @param activity
	 * @param params
	 *            支付参数，不能为空
	 * @throws AliLackActivityException
	 * @throws AliNotInitException
	 */
	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		if ((checkActivity(activity)) && (checkInitialized())) {
			// The activity and init checks run first, so an uninitialized SDK reports
			// AliNotInitException even when params are empty.
			if ((params == null) || (params.isEmpty())) {
				throw new IllegalArgumentException("");
			}
			this.sdk.pay(activity, new SDKParams(params));
		}
	}

	/**
	 * 提交角色数据
	 * 
	 * @param activity
	 * @param params
	 *            角色数据，不能为空
	 * @throws AliLackActivityException
	 * @throws AliNotInitException
	 */
	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException,
			AliNotInitException {
		if ((checkActivity(activity)) && (checkInitialized())) {
			if ((params == null) || (params.isEmpty())) {
				throw new IllegalArgumentException("");
			}
			this.sdk.submitRoleData(activity, new SDKParams(params));
		}
	}

	/**
	 * A null receiver is ignored. Duplicates are not filtered, so the same receiver can be added
	 * twice.
	 */
	public void registeSDKEventReceiver(SDKEventReceiver eventReceiver) {
		if (eventReceiver != null)
			this.eventReceivers.add(eventReceiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver eventReceiver) {
		if (eventReceiver != null) {
			// remove drops only the first occurrence, and detach is called even if the receiver
			// was never registered.
			this.eventReceivers.remove(eventReceiver);
			eventReceiver.detach();
		}
	}

	/**
	 * Read and written by the caller's thread, the loader thread and the event handlers.
	 */
	SdkState state = SdkState.IDLE;
}
