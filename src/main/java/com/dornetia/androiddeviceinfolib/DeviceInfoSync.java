/*
 * Collects device and app identifiers into a JSON object and hands the upload to SyncThread, which
 * reads this object's fields directly. Callers set the URL and callback, and optionally the
 * channel, product, version and app ids. They may add their own pairs with addMap, then call sync.
 * The Activity is held in a static field, so every instance and getUUID use the Activity of the
 * most recently constructed instance.
 */
package com.dornetia.androiddeviceinfolib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dornetia.redpush.RedPushUtils;
import com.dornetia.redpush.resource.RedPushResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoSync {

	String syncUrl;
	DeviceInfoSyncCallback syncBack;
	/**
	 * Overwritten by each constructor, and read by getUUID, the device getters and SyncThread.
	 */
	static Activity activity;
	/**
	 * Pairs from addMap and, when defaultParams is set, the default fields all go into this one
	 * object. Default keys therefore overwrite caller pairs with the same name.
	 */
	JSONObject json = new JSONObject();
	String channelId = "0";
	/**
	 * When true, SyncThread adds device, locale and id fields before uploading.
	 */
	boolean defaultParams = true;
	String pId = "";
	String appVer = "1.0";
	String appId = "";

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return appId;
	}
		
	public DeviceInfoSync(Activity activity, String url, DeviceInfoSyncCallback callback) {
		DeviceInfoSync.activity = activity;
		this.syncUrl = url;
		this.syncBack = callback;

		RedPushUtils.setContext(DeviceInfoSync.activity
				.getApplicationContext());
	}

	final String genarateOpenId() {
		return DeviceInfoSync.getUUID();
	}

	public static String getUUID() {
		String uuid = "";

		try {
			// If external storage is mounted, the id file is a hidden file in its root, named with
			// the game name plus _push.txt. Otherwise the same name is used in the Activity's
			// cache directory.
			String idFilePath = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED) ? Environment
					.getExternalStorageDirectory().getAbsoluteFile()
					+ File.separator
					+ "."
					+ RedPushResource.getGameName() + "_push.txt" : DeviceInfoSync.activity
					.getCacheDir().getAbsoluteFile()
					+ File.separator
					+ "."
					+ RedPushResource.getGameName() + "_push.txt";

			final File f = new File(idFilePath);
			if (f.exists()) {
				final BufferedReader reader = new BufferedReader(new FileReader(
						f));
				uuid = reader.readLine();
				reader.close();

				// An empty or missing first line falls through so a new id is generated and
				// written.
				if ((uuid != null) && (uuid.length() > 0)) {
					return uuid;
				}
			} else {
				f.createNewFile();
			}

			// A random UUID without dashes, 32 hex characters. If writing then fails, the new id
			// is still returned but not saved, so the next call makes another.
			uuid = UUID.randomUUID().toString().replaceAll("-", "").trim();
			final BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			writer.write(uuid);
			writer.flush();

			writer.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return uuid;
	}

	public void addMap(String key, String value) {
		try {
			this.json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getimei() {
		return ((TelephonyManager) DeviceInfoSync.activity
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public String getimsi() {
		return ((TelephonyManager) DeviceInfoSync.activity
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Empty if the lookup throws. Otherwise whatever getMacAddress returns, which may be null.
	 */
	public String getLocalMacAddress() {
		String mac = "";

		try {
			WifiManager wifiMan = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			mac = wifiInf.getMacAddress();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mac;
	}

	public void setAddDefaultParams(boolean defaultParams) {
		this.defaultParams = defaultParams;
	}

	/**
	 * Runs one upload on a new SyncThread. The result arrives through the callback.
	 */
	public void sync() {
		activity.getSharedPreferences(
				"deviceinfo_sync", Context.MODE_PRIVATE);

		new SyncThread(this).execute();
	}
}
