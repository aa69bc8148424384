/*
 * Holds process-wide mutable state in static fields: the current user's id, uin, sig and skey,
 * network flags, screen size, request codes and action strings, and at most one ProxyServer
 * reference. Callers set the network flags through the setters and read them back through the
 * getters. startProxyServer and stopProxyServer manage the single shared server reference.
 */
package com.dornetia.mojodroid.util;

import android.content.Context;

import com.dornetia.mojodroid.exception.MojoException;
import com.dornetia.mojodroid.proxy.ProxyServer;

public class GlobalVariables {
	public static String CURRENT_USER_ID = "";
	public static long CURRENT_USER_UIN = 0;
	public static String CURRENT_USER_SIG = "";
	public static String CURRENT_USER_SKEY = "";

	public static final int REQUEST_CODE_INSTALL_APP = 1;
	public static final int REQUEST_CODE_NETWORK_SETTING = 2;

	public static String NOTIFY_ONLINE_LOGIN = "login";
	public static String NOTIFY_ONLINE_LOGOUT = "logout";
	public static String NOTIFY_ONLINE_BACKGROUND = "background";
	public static String NOTIFY_ONLINE_FOREGROUND = "foreground";

	public static boolean isSuccess = false;

	// 代理服务器
	private static ProxyServer _proxyServer = null;
	private static boolean _isNetworkAvailable = false;// 当前网络是否可用
	private static boolean _isWifi = false;// 当前网络是否是WIFI

	public static int getProxyServerPort() {
		// Returns -1 only while no server has ever been started. stopProxyServer keeps the
		// reference, so after a stop this still asks the stopped server for its port.
		return _proxyServer != null ? _proxyServer.getConnectedPort() : -1;
	}

	public static boolean isNetworkAvailable() {
		return _isNetworkAvailable;
	}

	public static boolean isWifi() {
		return _isWifi;
	}

	public static void setIsWifi(boolean isWifi) {
		_isWifi = isWifi;
	}

	public static void setNetworkAvailable(boolean isNetworkAvailable) {
		_isNetworkAvailable = isNetworkAvailable;
	}

	public static void startProxyServer(Context context, long timeout)
			throws MojoException {
		// The application context is passed so the server does not hold the calling Activity. The
		// field is assigned only after start returns, so a MojoException from start leaves any
		// earlier server reference in place.
		ProxyServer proxyServer = new ProxyServer(context.getApplicationContext(), timeout);
		proxyServer.start();
		_proxyServer = proxyServer;
	}

	public static void stopProxyServer() {
		// The reference is not cleared, so a second call calls stop again on the same instance.
		if (_proxyServer != null)
			_proxyServer.stop();

	}

	/**
	 * 屏幕宽度
	 */
	public static int SCREEN_WIDTH = 0;
	/**
	 * 屏幕高度
	 */
	public static int SCREEN_HEIGHT = 0;

}
