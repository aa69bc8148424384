/*
 * Provides two blocking HTTP helpers. downloadApp streams a URL into a .tmp file under the app's
 * external-storage download folder. It reports to a Handler with what 1 for progress, 2 for
 * completion and 3 for failure. httpRequest sends a GET or a form POST built from a string map and
 * adds a signature header from CommonFunction.sign over the URL. It returns the response body as a
 * string, or an empty string on any failure.
 */
package com.dornetia.mojodroid.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dornetia.mojodroid.sg.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class HttpClient {

	/**
	 * The file keeps the name + ".tmp" suffix; this method never renames it.
	 */
	public static void downloadApp(Context context,final Handler handler,
			final String urlStr,final String name) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Allows 15 seconds for connecting and 15 for each read; a timeout throws and ends in
			// a what 3 message.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				is = conn.getInputStream();
				// getContentLength is -1 when the server sends no length, and such responses are
				// refused below, so a download without a length ends in what 3.
				int totalLen = conn.getContentLength();
				if (is != null && totalLen > 0) {
					// 建立存储目录
					String savePath = Environment.getExternalStorageDirectory()
							+ "/Android/data"
							+ "/"
							+context.getApplicationContext().getPackageName()
							+ File.separator
							+ "download/";
					File downPath = new File(savePath);
					if (!downPath.exists()) {
						downPath.mkdirs();
					}
					// 建立文件存储
					fos = new FileOutputStream(downPath
							+ File.separator + name+".tmp");
					// Each read takes up to 102400 bytes.
					byte[] b = new byte[1024*100];
					int perLen = 0;
					int nowLen = 0;
					Message message = null;
					while ((perLen = is.read(b)) > 0) {
						// 读取文件
						message = new Message();
						// arg2 is the byte count before this chunk is written, so the first
						// message carries 0. For a 250000-byte file read in full 102400-byte
						// chunks, arg2 goes 0, 102400, 204800, and only the what 2 message marks
						// the end.
						message.arg1 = totalLen;
						message.arg2 = nowLen;
						message.what = 1;// 进度
						handler.sendMessage(message);
						fos.write(b, 0, perLen);
						nowLen += perLen;
					}
					message = new Message();
					message.what = 2;// 完成
					handler.sendMessage(message);
				} else {
					// Thrown inside the try, so it reaches the catch below and yields a what 3
					// message like any network error.
					throw new IOException("file size unknown");
				}
			} else {
				throw new IOException("response code " + conn.getResponseCode());
			}
		} catch (Exception e) {
			// Runs for any failure, including one after some progress messages, so a handler may
			// see what 1 and then what 3; the partial .tmp file stays on disk.
			Message message = new Message();
			message.what = 3;// 失败
			handler.sendMessage(message);			
			e.printStackTrace();
		} finally {
			// Closes the file, then the stream, then the connection; each close error is only
			// printed.
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	
	public static String httpRequest(String method,String url, HashMap params){
		InputStream is = null;
		// Stays empty if anything throws, so callers cannot tell an error from an empty body.
		String result="";
		AndroidHttpClient httpClient= AndroidHttpClient.newInstance(Launcher.userAgent);
		try {

			HttpUriRequest request = null;
			// Any method other than exactly "POST", including null or "post", is sent as GET.
			if (method!= null && method.equals("POST")) {// 使用POST方法

				request = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				if(params!=null){
					Iterator<String> ir=params.keySet().iterator();
					while(ir.hasNext()){
						String key = ir.next();
						// Each value is cast to String, so a non-String value throws
						// ClassCastException and the call returns "".
						nvps.add(new BasicNameValuePair(key, (String)params.get(key)));
					}
				}	
				
				((HttpPost)request).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			} else {//否则使用GET方法
				if (params != null) {
					if(!url.contains("?")){
						url = url+"?";
					}
					Iterator<String> ir=params.keySet().iterator();
					while(ir.hasNext()){
						String key = ir.next();
						url += key+"="+URLEncoder.encode((String)params.get(key), "UTF-8")+"&";
					}			
				}	
				request = new HttpGet(url);
			}
			// For GET the signed text includes the built query; for POST it is the bare URL, since
			// the pairs travel in the body.
			String signature = CommonFunction.sign(url);
			if(signature!=null){
				// URLEncoder.encode without a charset uses the platform default charset.
				request.addHeader("signature", URLEncoder.encode(signature));
			}
			// This header is sent on GET requests too, even though they have no body.
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addHeader("X-Requested-With", "XMLHttpRequest");
			request.addHeader("clientversion", CommonFunction.version_name);
			HttpResponse response = httpClient.execute(request);
			is= response.getEntity().getContent();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}		
			// bos.toString() decodes with the platform default charset, not the charset the
			// response declares.
			result = bos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
		}
		return result;		
	}

}
