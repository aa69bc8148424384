/*
 * Wraps one lazily created Platform, built from a statically stored Activity, and forwards
 * lifecycle, purchase, status and configuration calls to it. setActivity must receive a non-null
 * Activity before the first getInstance call. Every forwarding method checks the platform first,
 * so a failed construction turns the calls into no-ops.
 */
package com.dornetia.mojodroid.sg.platform;

import android.app.Activity;

import com.dornetia.mojo.sg.platform.Platform;
import com.dornetia.mojo.sg.platform.PlatformImpl;

import java.util.Properties;

public class PlatformManager {
	
	/**
	 * Read only when the singleton is first built; setting a new activity afterwards does not
	 * rebuild the existing platform.
	 */
	private static Activity activity;
	
	private static PlatformManager instance;
	
	public static final String purchase = "PURCHASE";
	
	
	private Platform platform;
	
	/**
	 * 构造函数
	 */
	private PlatformManager() {
		try {
			// If PlatformImpl throws, the trace is printed and platform stays null, so hasPlatform
			// returns false and getConfigure returns null.
			platform = new PlatformImpl(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static PlatformManager getInstance() {
		if (activity == null) {
			throw new RuntimeException("require an activity");
		}
		if (instance == null) {
			instance = new PlatformManager();
		}
		return instance;
	}
	
	public static void setActivity(Activity activity) {
		// A null argument is ignored, keeping any previously set activity.
		if (activity != null)
			PlatformManager.activity = activity;
	}
	
	/**
	 * 退出游戏
	 */
	public void exit() {
		if (platform != null) {
			platform.onExit();
		}
	}
	
	public Properties getConfigure() {
		if (platform != null) {
			return platform.getConfigurationPRoperties();
		}
		return null;
	}
	
	/**
	 * 是否初始化Platform完成
	 */
	public boolean hasPlatform() {
		return platform != null; 
	}
	
	public void onCreate() {
		if (platform != null) {
			platform.onCreate();
		}
	}
	
	public void onDestroy() {
		if (platform != null) {
			platform.onDestroy();
		}
	}
	
	public void onPause() {
		if (platform != null) {
			platform.onPause();
		}
	}
	
	public void onPreludeEnd() {
		if (platform != null) {
			platform.onPreludeEnd();
		}
	}
	
	public void onPreludeStart() {
		if (platform != null) {
			platform.onPreludeStart();
		}
	}
	
	/**
	 * Calling with no ids forwards an empty array.
	 */
	public void onPurchase(String... ids) {
		if (platform != null) {
			platform.onPurchase(ids);
		}
	}
	
	public void onRestart() {
		if (platform != null) {
			platform.onRestart();
		}
	}
	
	public void onResume() {
		if (platform != null) {
			platform.onResume();
		}
	}
	
	public void onStart() {
		if (platform != null) {
			platform.onStart();
		}
	}
	
	public void onStop() {
		if (platform != null) {
			platform.onStop();
		}
	}
	
	public void setPurchaseCallback(Runnable runnable) {
		if (platform != null) {
			platform.setPurchaseCallback(runnable);
		}
	}
	
	public void updateStatus(String key, Object obj) {
		if (platform != null) {
			platform.updateStatus(key, obj);
		}
	}

}
