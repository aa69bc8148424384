/*
 * Static helpers shared by the app: device and network queries, hashing and hex formatting,
 * preference-backed flags, external-storage cleanup, text spans, dialogs and toasts. Several
 * methods call server endpoints taken from ConfigurationManager through HttpClient and keep the
 * replies in shared static fields: checkClientVersion fills checkVersionResultMap, and
 * getPageVersion fills remotePageVersions and ki, which needUpdate, hasUpdated, hasGotPageVersions
 * and sign then read. Until getPageVersion has run, needUpdate reports every module as needing an
 * update. Many helpers reach the running activity through Launcher.instance, so they assume it has
 * been set. The progress dialog and the toast are each kept in one static field that later calls
 * replace or reuse.
 */
package com.dornetia.mojodroid.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.sg.Launcher;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("unchecked")
public class CommonFunction {

	private static final String tag = CommonFunction.class.getSimpleName();

	/**
	 * The one spinner dialog tracked by showProgressDialog and dismissProgressDialog; each new
	 * show cancels the previous one before replacing this reference.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Filled by checkClientVersion with the keys "type", "downloadUrl" and "version"; a rejected
	 * reply leaves it unchanged, so earlier values stay.
	 */
	public static HashMap checkVersionResultMap = new HashMap();

	/**
	 * Remote page versions keyed by module name. It is null until getPageVersion first runs, which
	 * makes needUpdate return true for every module. getPageVersion swaps in an empty map before
	 * its request, so a failed request leaves the map empty.
	 */
	public static HashMap remotePageVersions = null;

	/**
	 * Set from the "ki" entry of the page-version reply; sign returns null while this is still
	 * null.
	 */
	public static String ki = null;

	/**
	 * Overwritten with the package versionName by initDevice.
	 */
	public static String version_name = "0";

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Stores a boolean in the private "settings" preferences, committed synchronously. Both
	 * getSettings overloads return the negation of the value stored here.
	 */
	public static void addSettings(Context context, String flag, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(flag, value);
		editor.commit();
	}

	/**
	 * Uppercase hex, two characters per byte: the shift then the 0x0f mask pick the high and low
	 * nibble, so byte 0xA7 becomes "A7". The mask also handles negative bytes, and an empty array
	 * gives "".
	 */
	public static String byteArrayToString(byte[] buf) {
		char[] newBuf = new char[buf.length * 2];
		for (int i = 0; i < buf.length; i++) {
			newBuf[2 * i] = "0123456789ABCDEF".charAt((buf[i] >> 4) & 0x0f);
			newBuf[2 * i + 1] = "0123456789ABCDEF".charAt(buf[i] & 0x0f);
		}
		return new String(newBuf);
	}

	/**
	 * Lowercase hex that returns null, not "", for a null or empty array. Each byte is masked to
	 * 0..255 and padded with a leading zero, so 0x0F becomes "0f".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Posts maps to the client-version URL and accepts only a reply that starts with "mojo" and
	 * contains a comma, read as type,downloadUrl[,version]. For "mojoA,u,7" the map gets type
	 * "mojoA", downloadUrl "u" and version "7". A reply with two parts, or with more than three,
	 * stores version "1".
	 */
	public static void checkClientVersion(HashMap maps) {
		String response = HttpClient
				.httpRequest("POST", ConfigurationManager.getInstance()
						.getCheckClientVersionUrl(), maps);
		if (response != null && !response.equals("") && response.startsWith("mojo")
				&& response.contains(",")) {
			String[] s = response.split(",");
			checkVersionResultMap.put("type", s[0]);
			checkVersionResultMap.put("downloadUrl", s[1]);
			if (s.length == 3) {
				checkVersionResultMap.put("version", s[2]);
			} else {
				checkVersionResultMap.put("version", "1");
			}

		}
	}

	/**
	 * Returns the availability flag. When offline with showDialog set, it builds a dialog through
	 * ShowDialog, so context must be an Activity for the cast. The buttons are added to the
	 * builder that showDialogOn prepares, which is why that call comes first.
	 */
	public static boolean checkNetwork(final Context context, boolean showDialog) {
		boolean flag = isNetworkAvailable(context);
		if (!flag && showDialog) {
			ShowDialog.showDialogOn((Activity) context, context
					.getString(R.string.network_conn_fail_title), context
					.getString(R.string.network_conn_fail_message));

			// Opens the system wireless settings screen, then closes the dialog.
			ShowDialog.getBuilder().setPositiveButton(
					context.getString(R.string.network_dialog_setting),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							context.startActivity(intent);
							ShowDialog.showDialogOff();
						}
					});

			ShowDialog.getBuilder().setNeutralButton(
					context.getString(R.string.cancle),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ShowDialog.showDialogOff();
						}
					});
			ShowDialog.showDialog();
		}

		return flag;
	}

	/**
	 * Deletes every file under processPath recursively, then tries to remove each directory it
	 * visited unless that directory's name appears in folders. Only the last path element is
	 * compared. A null or empty folders list makes it try to remove all of them, including
	 * processPath itself. Nothing happens if the path does not exist or cannot be listed.
	 */
	public static void clearFolder(String processPath, ArrayList folders) {
		File file = new File(processPath);
		File[] files = null;

		if (file.exists()) {
			files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					} else {
						clearFolder(files[i].getPath(), folders);
					}
				}
				if (folders != null && folders.size() > 0) {
					if (!folders.contains(file.getName())) {
						file.delete();
					}
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * Builds the userJs path under the app's external data folder, using the configured cache
	 * folder name, and wipes it, including the folder itself. It is skipped when no SD card is
	 * mounted, and any exception is only printed.
	 */
	public static void clearUserJs(Context context) {
		try {
			if (hasSDCardMounted()) {
				String sdcard = Environment.getExternalStorageDirectory()
						.toString();
				String path = sdcard
						+ "/Android/data/"
						+ context.getApplicationContext().getPackageName()
						+ File.separator
						+ ConfigurationManager.getInstance()
								.getCacheFolderName() + File.separator + "mojo"
						+ File.separator + "mobile" + File.separator + "home"
						+ File.separator + "userJs";
				clearFolder(path, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inSampleSize 2 decodes at half width and half height, so a quarter of the pixels. Returns
	 * null if decoding throws.
	 */
	public static Bitmap decodeImage(Resources res, int resId) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeResource(res, resId, options);

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Cancels the shared dialog only when it is showing; the reference is kept.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Fetches a comma-separated list of relative URLs and overwrites ConfigurationManager's menu
	 * lists by position. An entry of "null" keeps the existing item, and each absolute URL is the
	 * host plus the relative part.
	 */
	public static void fetchUrl() {
		String response = HttpClient.httpRequest("GET", ConfigurationManager
				.getInstance().getFetchUrlUrl(), null);
		if (response != null && !response.equals("") && response.startsWith("mojo")) {
			String host = ConfigurationManager.getInstance().getHostUrl();
			ArrayList relUrls = ConfigurationManager.getInstance()
					.getLstMenuItemRelUrl();
			ArrayList urls = ConfigurationManager.getInstance()
					.getLstMenuItemUrl();

			// Drops the four-letter marker and the one character after it before splitting.
			response = response.substring(5);

			String[] s = response.split(",");
			// n ends as the smaller of the menu size and the part count, so neither is overrun.
			// With 3 menu items and 5 parts, items 0..2 are updated.
			int n = relUrls.size();
			if (n < s.length) {
				n = relUrls.size();
			} else {
				n = s.length;
			}
			for (int i = 0; i < n; i++) {
				if (!s[i].equalsIgnoreCase("null")) {
					relUrls.set(i, s[i]);
					urls.set(i, host + s[i]);
				}
			}
		}

	}

	/**
	 * Depth-first search of the asset tree starting at path. A leaf, meaning an entry whose
	 * listing is empty, matches when its full path contains fileName as a substring, so "a.js"
	 * also matches "data.js". Returns the first hit in listing order, or null.
	 */
	public static String findAssetFile(String fileName, String path) {
		try {
			String r = null;
			String subPaths[] = Launcher.instance.getAssets().list(path);
			if (subPaths.length == 0) {
				if (path.contains(fileName)) {
					return path;
				} else {
					return null;
				}
			}

			for (String subPath : subPaths) {
				r = findAssetFile(fileName, path + "/" + subPath);
				if (r != null) {
					return r;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Divides by 1024 until the value is under 1024, then formats it with at most one decimal. For
	 * example, 1536 gives "1.5KB" and 1048576 gives "1MB". The input must stay below 1024 PB, the
	 * last unit in the table.
	 */
	public static String formatSize(double fileS) {
		int counter = 0;
		String[] unit = { "B", "KB", "MB", "GB", "TB", "PB" };
		while (fileS >= 1024) {
			fileS = fileS / 1024;
			counter++;
		}
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(fileS) + unit[counter];
	}

	/**
	 * Reads the characters right to left, weighting each by a power of ten: "305" gives 5 + 0*10 +
	 * 3*100 = 305. Only plain digits are expected. Null returns -1 and "" returns 0, and the long
	 * sum is narrowed to int.
	 */
	public static int formateStringToInt(String str) {
		int reInt = -1;
		long reLong = 0;
		if (str != null) {
			char[] charNum = str.toCharArray();
			for (int i = (charNum.length - 1), t = 0; i != -1; i--, t++) {
				long temp = 1;
				for (int r = 1; r <= t; r++) {
					temp = temp * 10;
				}
				reLong = reLong + temp * (charNum[i] - '0');
			}
			reInt = (int) reLong;
		}
		return reInt;
	}

	/**
	 * Uses ANDROID_ID unless it is null, shorter than 15 characters or equal to the single listed
	 * constant. In those cases it falls back to a random 64-bit value written in hex. The result
	 * is saved under "udid" in the "open_ud_id" preferences so getOpenUdId can reuse it.
	 */
	private static String genarateOpenId() {
		String udid = android.provider.Settings.Secure.getString(
				Launcher.instance.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		if (udid == null || udid.equals("9774d56d682e549c") || udid.length() < 15) {
			SecureRandom random = new SecureRandom();
			udid = new BigInteger(64, random).toString(16);
		}

		Editor editor = Launcher.instance.getSharedPreferences("open_ud_id",
				Context.MODE_PRIVATE).edit();
		editor.putString("udid", udid);
		editor.commit();
		return udid;
	}

	/**
	 * Available RAM in bytes, as reported by ActivityManager.MemoryInfo.
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static Display getDisplay(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	/**
	 * Takes the text after "name:" up to the next comma or closing brace, matched non-greedily
	 * without real JSON parsing. For "a:1,b:2}" with name "b" it yields "2". name is compiled as
	 * part of the regex, and no match returns "".
	 */
	public static String getFakeJsonProperty(String json, String name) {
		String result = "";
		try {
			Pattern pt = Pattern.compile(name + "[:](.*?)(,|\\})");
			Matcher m = pt.matcher(json);
			if (m.find()) {
				result = m.group(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getIsoContryCode() {
		TelephonyManager tm = (TelephonyManager) Launcher.instance
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}

	/**
	 * Returns "" only when an exception is thrown; otherwise it returns whatever WifiInfo reports.
	 */
	public static String getLocalMacAddress() {
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) Launcher.instance
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	public static String getLocaleContryCode(Application application) {
		return application.getResources().getConfiguration().locale
				.getCountry();
	}

	/**
	 * Uses the JVM default locale rather than the application argument, and returns the ISO
	 * currency code rather than a symbol. "CNY" maps to "", as does any failure, such as a locale
	 * without a country.
	 */
	public static String getLocaleCurrencySymbol(Application application) {
		String currencyCode = null;
		try {
			Locale locale = java.util.Locale.getDefault();
			Currency currency = Currency.getInstance(locale);
			if ("CNY".equals(currency.getCurrencyCode())) {
				currencyCode = "";
			} else {
				currencyCode = currency.getCurrencyCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			currencyCode = "";
		}
		return currencyCode;
	}

	/**
	 * MD5 of the UTF-8 bytes as lowercase hex, each byte padded to two characters, so the output
	 * is 32 characters. If MD5 is unavailable, the process exits with status -1.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	/**
	 * The network operator string starts with the three-digit mobile country code. A shorter
	 * string or any exception gives "".
	 */
	public static String getMobileContryCode(Application application) {
		String mcc = "";
		try {
			TelephonyManager mm = (TelephonyManager) application
					.getSystemService(Context.TELEPHONY_SERVICE);
			mcc = mm.getNetworkOperator().substring(0, 3);
		} catch (Exception e) {
		}
		return mcc;
	}

	/**
	 * Everything after the three-digit country code, i.e. the network code; "" on any exception.
	 */
	public static String getMobileNetworkCode(Application application) {
		String mnc = "";
		try {
			TelephonyManager mm = (TelephonyManager) application
					.getSystemService(Context.TELEPHONY_SERVICE);
			mnc = mm.getNetworkOperator().substring(3);
		} catch (Exception e) {
		}
		return mnc;
	}

	/**
	 * Uppercase 40-character SHA-1 hex of the MAC address string.
	 */
	public static String getNomorlOdin1() {
		return sha1Hash(getLocalMacAddress());
	}

	/**
	 * MD5 of that uppercase SHA-1 hex string, giving 32 lowercase characters.
	 */
	public static String getOdin1() {
		return md5(sha1Hash(getLocalMacAddress()));
	}

	/**
	 * Returns the stored id. If none is stored yet (the default ""), it generates and saves one,
	 * so later calls return the same value.
	 */
	public static String getOpenUdId() {
		SharedPreferences preferences = Launcher.instance.getSharedPreferences(
				"open_ud_id", Context.MODE_PRIVATE);
		String id = preferences.getString("udid", "");

		if (("").equals(id)) {
			return genarateOpenId();
		} else {
			return id;
		}
	}

	/**
	 * Parses a reply such as "home=3,ki=k,news=2": the "ki" value goes into ki, and every other
	 * pair goes into remotePageVersions. The value of "home" is also stored under "yes". Parts
	 * without an '=' after the first character are skipped, and a reply of "0" or "" leaves the
	 * map empty. It then shows a progress bar and runs PreloadManager.startLoad on a new thread
	 * with the map.
	 */
	public static void getPageVersion() {
		try {
			remotePageVersions = new HashMap();
			String versionCheckResponseJson = HttpClient.httpRequest("GET",
					ConfigurationManager.getInstance().getPageVersionCheckUrl(), null);
			if (versionCheckResponseJson != null
					&& !versionCheckResponseJson.equals("0")
					&& !versionCheckResponseJson.equals("")) {
				String[] s = versionCheckResponseJson.split(",");
				for (String string : s) {
					if (string != null && !string.equals("")
							&& string.indexOf("=") > 0) {
						String[] ss = string.split("=");
						if (ss[0].equalsIgnoreCase("ki")) {
							ki = ss[1];
						} else {

							remotePageVersions.put(ss[0], ss[1]);
							if (ss[0].equalsIgnoreCase("home")) {
								remotePageVersions.put("yes", ss[1]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final TextProgressBar mProgressBar = new TextProgressBar(
				Launcher.instance,
				null, android.R.attr.progressBarStyleHorizontal);
		DisplayMetrics dm = new DisplayMetrics();
		Launcher.instance.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The bar is 4/7 of the screen width and 20 px tall, with a bottom margin of 2/21 of the
		// width. On a 1080 px wide screen that is 617 px and 102 px.
		int screenWidth = dm.widthPixels;
		int proWidth = 4 * screenWidth / 7;
		final LayoutParams layoutParams = new LayoutParams(proWidth, 20);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin = 2 * screenWidth / 21;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Launcher's views are changed only through runOnUiThread, because the preload and its
		// completion callback run on the separate thread started below.
		Launcher.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Launcher.instance.mContentView.addView(mProgressBar,
						layoutParams);
				Launcher.instance.mTips.setVisibility(View.GONE);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				PreloadManager.startLoad(mProgressBar,
						remotePageVersions, ConfigurationManager.getInstance()
								.getProxyLocalhostPort(),
						Launcher.userAgent, new Runnable() {
							@Override
							public void run() {
								// The callback given to startLoad hides the bar and shows the tips
								// again on the UI thread.
								Launcher.instance
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mProgressBar
														.setVisibility(View.GONE);
												Launcher.instance.mTips
														.setVisibility(View.VISIBLE);
											}
										});
							}
						});
			}
		}).start();
	}

	/**
	 * value/total*100, formatted with the default locale and at most two decimals. For example, 1
	 * of 3 gives "33.33".
	 */
	public static String getPercentage(long total, long value) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		return numberFormat.format((float) value / (float) total * 100);
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * Free external storage in bytes, as available blocks times block size, multiplied in long.
	 */
	public static long getSDAvailMemory() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}

	/**
	 * Returns the negation of the stored flag. A key that was never set reads false, so this
	 * returns true for it.
	 */
	public static boolean getSettings(Context context, String flag) {
		SharedPreferences preferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		boolean r = preferences.getBoolean(flag, false);
		return !r;
	}

	/**
	 * Same negation; a missing key returns !defValue.
	 */
	public static boolean getSettings(Context context, String flag,
			boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		boolean r = preferences.getBoolean(flag, defValue);
		return !r;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * -1 when the package is not installed.
	 */
	private static int getVerCode(Context context, String name) {
		int verCode = -1;
		try {
			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(name, 0);
			verCode = mPackageInfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.e(tag, e.getMessage());
		}
		return verCode;
	}

	/**
	 * "" when the package is not installed.
	 */
	public static String getVerName(Context context, String name) {
		String verName = "";
		try {
			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(name, 0);
			verName = mPackageInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.e(tag, e.getMessage());
		}
		return verName;
	}

	public static String getimei() {
		// 取得Ime码。
		TelephonyManager mTelephonyMgr = (TelephonyManager) Launcher.instance
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * True only after getPageVersion has stored at least one entry.
	 */
	public static boolean hasGotPageVersions() {
		if (remotePageVersions != null && remotePageVersions.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Saves the module's remote version into "page_version", where needUpdate reads it as the
	 * local version. It does nothing when no remote version is known.
	 */
	public static void hasUpdated(Context context, String module) {
		if (remotePageVersions != null) {
			String v = (String) remotePageVersions.get(module);
			if (v != null) {
				SharedPreferences sp = context.getSharedPreferences(
						"page_version", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString(module, v);
				editor.commit();
			}
		}
	}

	/**
	 * GlobalVariables ends up holding the raw pixel height and width of the default display, and
	 * version_name is set to the app's versionName.
	 */
	public static void initDevice(Activity activity) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		GlobalVariables.SCREEN_HEIGHT = (int) (mDisplayMetrics.density * 320
				* mDisplayMetrics.heightPixels / mDisplayMetrics.widthPixels);
		GlobalVariables.SCREEN_HEIGHT = mDisplayMetrics.heightPixels;

		GlobalVariables.SCREEN_WIDTH = (int) (320 * mDisplayMetrics.density);
		GlobalVariables.SCREEN_WIDTH = mDisplayMetrics.widthPixels;

		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
					0);
			version_name = info.versionName;
		} catch (NameNotFoundException e) {
		}
	}

	/**
	 * 
	 * initial network state: Wifi or not, network available or not
	 * 
	 */
	public static void initialNetworkState(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			GlobalVariables.setNetworkAvailable(connectivityManager
					.getActiveNetworkInfo().isAvailable());
			// Only a type name of exactly "WIFI" counts as Wi-Fi; any other type sets the flag to
			// false.
			if (networkInfo.getTypeName().equals("WIFI")) {
				GlobalVariables.setIsWifi(true);
			} else {
				GlobalVariables.setIsWifi(false);
			}
		} else {
			GlobalVariables.setNetworkAvailable(false);
			GlobalVariables.setIsWifi(false);
		}
	}

	/**
	 * Only non-Wi-Fi networks are checked: the lowercased extra info, the access point name, is
	 * compared with four fixed names.
	 */
	public static boolean isCmwap(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (!networkInfo.getTypeName().equals("WIFI")) {
				String mNetWorkType = networkInfo.getExtraInfo().toLowerCase();
				if (mNetWorkType.equals("uniwap")
						|| mNetWorkType.equals("3gwap")
						|| mNetWorkType.equals("cmwap")
						|| mNetWorkType.equals("ctwap")) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isEmpty(String value) {
		return (value == null ? true : value.equals(""));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo() != null ? manager
				.getActiveNetworkInfo().isAvailable() : false;
	}

	/**
	 * Checks at most 50 running services, comparing fully qualified class names exactly.
	 */
	public static boolean isServiceRunning(Context context,
			String className) {
		boolean running = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = activityManager
				.getRunningServices(50);

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).service.getClassName().equals(className)) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	public static boolean isWiFiConnect(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// A connection that is still CONNECTING also counts as connected.
		if (wifiState == State.CONNECTED || wifiState == State.CONNECTING)
			return true;
		return false;
	}

	/**
	 * Same 32-character lowercase output as getMD5Str, but a missing algorithm or charset throws
	 * RuntimeException instead of exiting.
	 */
	public static String md5(String x) {
		byte[] binaryData;
		try {
			binaryData = MessageDigest.getInstance("MD5").digest(
					x.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(binaryData.length * 2);
		for (byte b : binaryData) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * With a null map it returns true. With no remote version for the module it returns false.
	 * Otherwise it compares against the version stored by hasUpdated, or ConfigurationManager's
	 * cached page version when none is stored. Equal strings, ignoring case, give false. Otherwise
	 * both are parsed as int and an update is needed only when the remote value is larger: remote
	 * "5" against local "3" gives true, and "2" against "3" gives false. Any parse failure gives
	 * true.
	 */
	public static boolean needUpdate(Context context, String module) {
		boolean hasNew = false;
		if (remotePageVersions == null) {
			hasNew = true;
		} else {
			String v = (String) remotePageVersions.get(module);
			if (v != null && !v.equals("")) {
				String cached = ConfigurationManager.getInstance().getCachedPageVersion();
				SharedPreferences sp = context.getSharedPreferences(
						"page_version", Context.MODE_PRIVATE);
				String vc = sp.getString(module, "");
				if (vc == null || vc.equals("")) {
					vc = cached;
				}
				if (v.equalsIgnoreCase(vc)) {
					hasNew = false;
				} else {
					try {
						int rv = Integer.valueOf(v);
						int rc = Integer.valueOf(vc);
						if (rc > rv || rc == rv) {
							hasNew = false;
						} else {
							hasNew = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						hasNew = true;
					}
				}
			}
		}
		return hasNew;
	}

	/**
	 * Posts id and action; the reply is ignored.
	 */
	public static void notifyOnline(String id, String action) {
		HashMap map = new HashMap();
		map.put("id", id);
		map.put("action", action);
		HttpClient.httpRequest("POST", ConfigurationManager.getInstance()
				.getNotifyOnlineUrl(), map);
	}

	public static void openMarket() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.vending",
					"com.google.android.finsky.activities.MainActivity");
			Uri uri = Uri.parse("market://details?id=com.example.pantheon");
			intent.setData(uri);
			Launcher.instance.startActivity(intent);
			SharedPreferencesUtil.store("rating", "rating", "1");
		} catch (Exception e) {

		}
	}

	/**
	 * Prompts unless the "rating" flag is "1". "No Thanks" only dismisses the dialog, while
	 * "Rating" opens the store through openMarket.
	 */
	public static void openRating() {

		if (!SharedPreferencesUtil.getSharedPreferencesValue("rating",
				"rating", "0").equals("1")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Launcher.instance);
			builder.setPositiveButton("No Thanks", null);
			builder.setNegativeButton("Rating",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							openMarket();
						}
					});
			SpannableString ss = new SpannableString(
					"Do you like pantheon?\r\n If you have the time, we'd really appreciate a good rating!");
			// Characters 0..21 are exactly the opening question, which is shown in bold italic.
			ss.setSpan(
					new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0,
					21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setMessage(ss);
			AlertDialog alert = builder.create();
			// The no-title feature is requested before show, because window features must be set
			// before the dialog's content is created.
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.show();
		}

	}

	/**
	 * Posts the current user's id and skey; the reply is ignored.
	 */
	public static void rechargeCallback() {
		HashMap map = new HashMap();
		map.put("id", GlobalVariables.CURRENT_USER_ID);
		map.put("skey", GlobalVariables.CURRENT_USER_SKEY);

		HttpClient.httpRequest("POST", ConfigurationManager.getInstance()
				.getIapRmSyncUrl(), map);
	}

	/**
	 * Posts the registration id and the app's versionName. Any failure, including a failed package
	 * lookup, is swallowed.
	 */
	public static void sendRegIdToServer(Activity activity, String regid) {
		try {
			HashMap map = new HashMap();
			map.put("userid", regid);
			map.put("client-version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			HttpClient.httpRequest("POST", ConfigurationManager
					.getInstance().getGcmUrl(), map);
		} catch (Exception e) {

		}

	}

	/**
	 * Colors each run from begin through the end marker inclusive: "a[b]c[d]" with "[" and "]"
	 * colors "[b]" and "[d]". A begin without a later end is left uncolored and ends the scan.
	 * colorId is used directly as a color int, and begin must not be empty.
	 */
	public static SpannableStringBuilder setPartTextColor(String text,
			String begin, String end, int colorId) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int start = text.indexOf(begin);
		while (start != -1) {
			int endIndex = text.indexOf(end, start + begin.length());
			int finalEnd = 0;
			if (endIndex == -1) {
				finalEnd = text.length();
			} else {
				finalEnd = endIndex + end.length();
				ForegroundColorSpan span = new ForegroundColorSpan(colorId);
				builder.setSpan(span, start, finalEnd,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			start = text.indexOf(begin, finalEnd);
		}
		return builder;
	}

	/**
	 * Same scan, but the spans go onto the caller's builder, so text offsets must match that
	 * builder's content.
	 */
	public static SpannableStringBuilder setPartTextColor(String text,
			String begin, String end, int colorId,
			SpannableStringBuilder builder) {
		int start = text.indexOf(begin);
		while (start != -1) {
			int endIndex = text.indexOf(end, start + begin.length());
			int finalEnd = 0;
			if (endIndex == -1) {
				finalEnd = text.length();
			} else {
				finalEnd = endIndex + end.length();
				ForegroundColorSpan span = new ForegroundColorSpan(colorId);
				builder.setSpan(span, start, finalEnd,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			start = text.indexOf(begin, finalEnd);
		}
		return builder;
	}

	public static void setTextBold(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}

	/**
	 * SHA-1 as uppercase hex, 40 characters. Any exception, including a null input, returns "".
	 */
	public static String sha1Hash(String toHash) {
		String hash = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = toHash.getBytes("UTF-8");
			digest.update(bytes, 0, bytes.length);
			bytes = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * Any previous dialog is cancelled first so only one is tracked. cancelable is unboxed, so it
	 * must not be null.
	 */
	public static void showProgressDialog(Context context, String message,
			Boolean cancelable) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();

	}

	/**
	 * One toast is reused, so rapid calls update its text instead of queuing; it keeps the context
	 * from the first call.
	 */
	private static Toast toast = null;

	public static void showToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}
		toast.setText(message);
		toast.show();
	}

	/**
	 * Returns null until ki is set. Otherwise it returns "encodedUrl+time,time,no", with time in
	 * epoch seconds and no a random value from 0 to 7. For example, "a b" at time 1000 might give
	 * "a+b1000,1000,3".
	 */
	public static String sign(String url) {
		StringBuilder builder = null;
		if (ki != null) {
			builder = new StringBuilder();
			long time = System.currentTimeMillis() / 1000;
			int no = (int) (Math.random() * 8);
			String s1 = URLEncoder.encode(url) + String.valueOf(time);
			String s2 = String.valueOf(time);
			builder.append(s1).append(",").append(s2).append(",").append(no);
		}
		return builder != null ? builder.toString() : null;
	}

	/**
	 * Native method; the library that provides it must be loaded before the call, or an
	 * UnsatisfiedLinkError is thrown.
	 */
	public static native String signature(int processTime, int requestNo,
			String sessionKey, String postData);

	public static String thousandsSeparatorFormat(int number) {
		// Groups digits in threes with the locale's separator: 1234567 becomes "1,234,567".
		DecimalFormat myformat = new DecimalFormat("###,###");// 规定格式
		return myformat.format(number);
	}

	/**
	 * Sends a HEAD request with Launcher's user agent and returns true only for status 200. Any
	 * exception gives false, and the connection manager is shut down in every case.
	 */
	public static boolean validStatusCode(String url) {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, Launcher.userAgent);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpHead head = new HttpHead(url);
			if (client.execute(head).getStatusLine().getStatusCode() != 200) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}

	public static boolean validateEmailFormat(String email) {
		Pattern pattern = Pattern
				.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher matcher = pattern.matcher(email);
		return matcher.find();
	}
}
