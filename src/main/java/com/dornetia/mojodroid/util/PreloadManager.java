/*
 * Warms a local server by requesting each module listed in a map, one at a time on the calling
 * thread, and discarding the bytes. startLoad picks the URL shape from the key's suffix. Keys
 * ending in "Css" or "Js" fetch a minified file path that uses the map value as the file name. Any
 * other key fetches a mobile page by module name only. After each module it updates an optional
 * progress bar, and at the end it runs the given callback.
 */
package com.dornetia.mojodroid.util;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

@SuppressLint("NewApi")
public class PreloadManager {
	/**
	 * startLoad sets this before any download, because the three helpers read it when they build
	 * their clients.
	 */
	public static String userAgent;

	private static void downloadCss(String moduleName,String filename,int port,byte[] b) {
		AndroidHttpClient http_client = AndroidHttpClient
				.newInstance(userAgent);
		String urlStr = "http://localhost:" + port
				+ "/mojo/min/serve/g/" + moduleName + "/lm/" + filename+"?v=0.1";
		try {
			HttpGet get = new HttpGet(urlStr);
			// The body is read into the caller's buffer and dropped; only fetching it matters.
			InputStream is = http_client.execute(get)
							.getEntity().getContent();
			while(is.read(b)!=-1){};			
		} catch (Exception e) {
			// Failures are logged and skipped, so one bad module does not stop the loop or the
			// final callback.
			Log.e("", e.getMessage(), e);
		} finally {
			http_client.close();
		}
	}
	private static void downloadHtml(String moduleName,String filename,int port,byte[] b) {
		AndroidHttpClient http_client = AndroidHttpClient
				.newInstance(userAgent);
		String urlStr = "http://localhost:" + port
				+ "/mojo/mobile/" + moduleName;
		try {
			HttpGet get = new HttpGet(urlStr);
			InputStream is = http_client.execute(get)
							.getEntity().getContent();
			while(is.read(b)!=-1){};			
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		} finally {
			http_client.close();
		}
	}
	private static void downloadJs(String moduleName,String filename,int port,byte[] b) {
		AndroidHttpClient http_client = AndroidHttpClient
				.newInstance(userAgent);
		String urlStr = "http://localhost:" + port
				+ "/mojo/min/serve/g/" + moduleName + "/lm/" + filename+"?v=0.1";
		try {
			HttpGet get = new HttpGet(urlStr);
			InputStream is = http_client.execute(get)
							.getEntity().getContent();
			while(is.read(b)!=-1){};			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			http_client.close();
		}
	}
	public static void startLoad(TextProgressBar loadPb,HashMap mods,final int port,
			String ua,final Runnable runnable){
		// A null map returns before the callback, so runnable does not run in that case.
		if(mods==null) return;
		userAgent = ua;
		int total = mods.keySet().size();
		if(loadPb!=null){
			loadPb.setMax(total);
		}
		int progress = 0;
		// One 10240-byte buffer is shared by every request in this call.
		byte[] b = new byte[10240];
		try {
			// A fixed 2-second pause before the first request blocks the calling thread.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		for(Object key:mods.keySet()){
			String name = (String)key;
			// The match is case-sensitive: "mainCss" counts as CSS, while "maincss" falls through
			// to the HTML branch.
			if(name.endsWith("Css")){
				downloadCss(name,(String)mods.get(name), port, b);
			}else if(name.endsWith("Js")){
				downloadJs(name,(String)mods.get(name), port, b);
			}else{
				downloadHtml(name,(String)mods.get(name), port, b);
			}			
			if(loadPb!=null){
				loadPb.setProgress(++progress);
				// For example, progress 1 of total 3 gives round(33.33) = 33%, and the last module
				// always shows 100%.
				loadPb.setText("正在加载资源 ... "+Math.round((((float)progress/total)*100))+"%");
			}
		}
		// Runs on the same thread after every module has been tried, whether or not any request
		// failed.
		if(runnable!=null) runnable.run();
	}
}
