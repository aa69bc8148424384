/*
 * Runs off the main thread to post one device report to the sync URL that ConfigurationManager
 * provides. Country, locale, carrier, model, identifier and system-version values come from
 * CommonFunction and are joined into one query-style string. The "mojo_" prefix is stripped from
 * that string, which is then Base64-encoded and sent as the "other" form field beside plain
 * "odin1" and "mac" fields. Errors are printed and swallowed, and the response is never read, so
 * the task reports nothing either way.
 */
package com.dornetia.mojodroid.task;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.util.Base64;
import com.dornetia.mojodroid.util.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class DeviceInfoSyncTask extends AsyncTask<Void, Void, Void> {

	public static String requestSyncAddress = "";

	@Override
	protected Void doInBackground(Void... params) {
		// The client is created before the try so the close at the end runs whether or not the
		// request throws; AndroidHttpClient needs that close to release its connections.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(Launcher.userAgent);
		try {
			String deviceSyncUrl = ConfigurationManager.getInstance()
					.getDeviceSyncUrl();
			// Only this first part lacks a leading "&", so the joined text reads
			// "mojo_initial_flag=1&mojo_iso_country_code=..." with no leading separator; values
			// are not URL-encoded here.
			String param1 = "mojo_initial_flag=1";
			String param2 = "&mojo_iso_country_code="
					+ CommonFunction.getIsoContryCode();
			String param3 = "&mojo_locale_country_code="
					+ CommonFunction.getLocaleContryCode(Launcher.instance
							.getApplication());
			String param4 = "&mojo_locale_currency_symbol="
					+ CommonFunction.getLocaleCurrencySymbol(Launcher.instance
							.getApplication());
			String param5 = "&mojo_mobile_country_code="
					+ CommonFunction.getMobileContryCode(Launcher.instance
							.getApplication());
			String param6 = "&mojo_mobile_network_code="
					+ CommonFunction.getMobileNetworkCode(Launcher.instance
							.getApplication());

			String param7 = "&mojo_model=" + CommonFunction.getPhoneModel();
			String param8 = "&mojo_normal_odin1="
					+ CommonFunction.getOdin1();
			String param9 = "&mojo_odin1=" + CommonFunction.getNomorlOdin1();
			String param10 = "&mojo_open_udid="
					+ CommonFunction.getOpenUdId();
			String param11 = "&mojo_sysver="
					+ CommonFunction.getSystemVersion();
			String params_other = param1 + param2 + param3 + param4 + param5
					+ param6 + param7 + param8 + param9 + param10 + param11
					+ "&mac=" + CommonFunction.getLocalMacAddress();
			// 将mojo_标识给去掉
			params_other = params_other.replace("mojo_", "");
			// The replace above works on the whole string, so it removes "mojo_" inside values as
			// well as in keys. The result, e.g. "initial_flag=1&iso_country_code=...", is turned
			// into bytes with the platform default charset before encoding.
			params_other = Base64.encode(params_other.getBytes());
			HttpPost post = new HttpPost(deviceSyncUrl);
			// The capacity of 2 is only an initial size; three pairs are added and the list grows.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
			nvps.add(new BasicNameValuePair("odin1", CommonFunction.getOdin1()));// 最终提交的OIDN
			nvps.add(new BasicNameValuePair("mac",
					CommonFunction.getLocalMacAddress()));
			nvps.add(new BasicNameValuePair("other", params_other));

			post.setHeader("X-Requested-With", "XMLHttpRequest");
			// Without a charset argument, UrlEncodedFormEntity encodes the pairs as ISO-8859-1.
			post.setEntity(new UrlEncodedFormEntity(nvps));
			httpClient.execute(post);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success and after any caught Exception alike, since the catch above does
		// not rethrow.
		httpClient.close();
		return null;
	}
}
