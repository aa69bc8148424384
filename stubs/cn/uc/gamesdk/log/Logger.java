// Stand-in for the UC game SDK's Logger: writes to the Android log. Usable before init (the loader
// logs before UCGameSdk.initSdk runs).
package cn.uc.gamesdk.log;

import android.content.Context;
import android.util.Log;

public class Logger {
	private static final Logger instance = new Logger();
	private volatile String sdkVersion = "";

	private Logger() {
	}

	public static void init(Context context, String sdkVersion) {
		instance.sdkVersion = sdkVersion;
	}

	public static Logger getInstance() {
		return instance;
	}

	public void i(String tag, String method, String message) {
		Log.i(tag, sdkVersion + " " + method + ": " + message);
	}

	public void e(String tag, String method, String message, Throwable t, int level) {
		Log.e(tag, sdkVersion + " " + method + " (" + level + "): " + message, t);
	}

	public void logCode(int code) {
		Log.i("Logger", sdkVersion + " code " + code);
	}
}
