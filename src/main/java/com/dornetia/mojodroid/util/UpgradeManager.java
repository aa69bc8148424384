/*
 * Downloads an update package from the URL in CommonFunction.checkVersionResultMap into a folder
 * under external storage, then opens the system package installer on it. startDownload empties the
 * folder, shows a horizontal progress dialog and runs download on a new thread. download writes a
 * ".tmp" file, checks its length against Content-Length and renames it to the final name built
 * from the map's "version". The stopThread flag, set by the dialog button, ends the copy loop and
 * skips the error and install steps. On an IOException the thread shows a retry dialog and runs
 * its own looper for it.
 */
package com.dornetia.mojodroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.dornetia.mojodroid.sg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {
	final static String tag = UpgradeManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static UpgradeManager instance = null;
	ProgressDialog progressDialog = null;
	/**
	 * Written by the dialog button on the UI thread and read by the download thread between reads.
	 */
	boolean stopThread = false;
	public static final String UPGRADE_FOLDER_NAME = "upgrade";
	public static final String UPGRADE_FILE_NAME = "sanguolaile";
	public static final String UPGRADE_FILE_EXTENSION = ".apk";
	public static final String UPGRADE_TEMP_FILE_EXTENSION = ".tmp";

	public static void clearUpgradeFolder(String packageName) {
		ArrayList<String> exceptional = new ArrayList<String>();
		exceptional.add(UPGRADE_FOLDER_NAME);
		CommonFunction.clearFolder(getUpgradeFolder(packageName), exceptional);
	}

	public static UpgradeManager getInstance() {
		if (instance == null)
			instance = new UpgradeManager();
		return instance;
	}

	/**
	 * 获取升级文件对象
	 * 
	 * @return
	 */
	public static File getUpgradeFile(String packageName) {
		// Returns null until download has renamed the temporary file to the final name.
		File upgradeFile = new File(getUpgradeFolder(packageName), getUpgradeFileName());
		if (!upgradeFile.exists())
			return null;
		return upgradeFile;
	}

	public static String getUpgradeFileName() {
		// Needs the version check to have filled the map; for version "2.0" the result is
		// UPGRADE_FILE_NAME followed by "_v2.0.apk".
		return new StringBuilder(UPGRADE_FILE_NAME).append("_v").append((String) CommonFunction.checkVersionResultMap.get("version")).append(UPGRADE_FILE_EXTENSION).toString();
	}

	/**
	 * 获取升级文件夹名称
	 * 
	 * @param packageName
	 * @return
	 */
	public static String getUpgradeFolder(String packageName) {
		StringBuilder sb = new StringBuilder();
		// The path ends with a separator, so download can append file names to it directly.
		sb.append(Environment.getExternalStorageDirectory()).append("/Android/data/").append(packageName).append(File.separator).append(UPGRADE_FOLDER_NAME).append(File.separator);
		return sb.toString();
	}

	/**
	 * 准备升级环境(清空指定目录下的文件)
	 */
	public static void prepareUpgradeFolder(String packageName) {
		// A missing folder is created; an existing one is emptied so no earlier package or partial
		// file remains.
		File upgradeFolder = new File(getUpgradeFolder(packageName));
		if (!upgradeFolder.exists())
			upgradeFolder.mkdirs();
		else
			clearUpgradeFolder(packageName);
	}

	/**
	 * 下载升级文件到升级文件夹
	 * 
	 * @param context
	 * @throws IOException
	 */
	public void download(Context context) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;

		URL url = new URL((String) CommonFunction.checkVersionResultMap.get("downloadUrl"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		int responseCode = c.getResponseCode();
		// Only 302 responses are followed, each by opening a new connection to the Location
		// header; any other code goes on to getInputStream.
		while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			url = new URL(c.getHeaderFields().get("Location").get(0));
			c = (HttpURLConnection) url.openConnection();
			responseCode = c.getResponseCode();
		}
		is = c.getInputStream();
		// getContentLength gives -1 when the length is unknown. A positive size is required
		// because it sets the progress maximum and is the expected length in the completeness
		// check.
		int fileSize = c.getContentLength();
		try {
			if (fileSize <= 0) {
				throw new IOException("file size unknown");
			}
			if (is == null) {
				throw new IOException("stream is null");
			}
			// progressDialog is created by startDownload, which must run before download.
			progressDialog.setMax(fileSize);
			fos = new FileOutputStream(new StringBuilder(getUpgradeFolder(context.getPackageName())).append(getUpgradeFileName()).append(UPGRADE_TEMP_FILE_EXTENSION).toString());
			byte[] buf = new byte[1024];
			int ch = -1;
			int download = 0;
			try {
				// The flag is checked before each read, so a cancel ends the loop within one 1 KB
				// chunk and leaves a partial temporary file.
				while (!stopThread && (ch = is.read(buf)) != -1) {
					fos.write(buf, 0, ch);
					download += ch;
					progressDialog.setProgress(download);
				}
			} catch (IOException ie) {
				Log.w(tag, "error: " + ie.getMessage(), ie);
				// A read or write failure empties the folder before the error is passed on.
				clearUpgradeFolder(context.getPackageName());
				throw ie;
			}
		} catch (Throwable t) {
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
			// 用户取消下载时不再抛出异常
			if (!stopThread)
				throw t;
			return;
		}
		if (is != null)
			is.close();
		if (fos != null)
			fos.close();

		// After a cancel the partial file is neither checked nor renamed.
		if (!stopThread) {
			File f = new File(new StringBuilder(getUpgradeFolder(context.getPackageName())).append(getUpgradeFileName()).append(UPGRADE_TEMP_FILE_EXTENSION).toString());
			if (!f.exists()) {
				throw new IOException(context.getString(R.string.upgrade_error_notexist));
			}
			long downloadSize = f.length();
			// For example, a Content-Length of 1048576 with 1040000 bytes written deletes the file
			// and reports an incomplete download.
			if (downloadSize != fileSize) {
				f.delete();
				throw new IOException(context.getString(R.string.upgrade_error_incomplete));
			}
			// Only a complete file gets the final name, so getUpgradeFile never finds a partial
			// download.
			if (!f.renameTo(new File(new StringBuilder(getUpgradeFolder(context.getPackageName())).append(getUpgradeFileName()).toString()))) {
				f.delete();
				throw new IOException(context.getString(R.string.upgrade_error_failed));
			}
		}

	}

	public void startDownload(final Activity activity) {
		// A "type" containing "must" marks a mandatory upgrade: the button then reads exit and
		// ends the process instead of postponing.
		final boolean isMustUpgrade = ((String) CommonFunction.checkVersionResultMap.get("type")).contains("must");
		stopThread = false;
		prepareUpgradeFolder(activity.getPackageName());
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setTitle(activity.getString(R.string.upgrade_down_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(activity.getString(R.string.upgrade_down_message));
		// Back and outside touches are ignored, so the button is the only way to stop the
		// download.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(isMustUpgrade ? activity.getString(R.string.exit) : (activity.getString(R.string.later)), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopThread = true;
				UpgradeManager.clearUpgradeFolder(activity.getPackageName());
				dialog.cancel();
				if (isMustUpgrade)
					android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				// A looper is prepared so the failure dialog can be created on this worker thread.
				Looper.prepare();
				try {
					if (stopThread)
						return;
					download(activity);
					// Checked again because a cancel makes download return without an exception.
					if (stopThread)
						return;
					File upgradeFile = getUpgradeFile(activity.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(upgradeFile), "application/vnd.android.package-archive");
					// The install intent is started with REQUEST_CODE_INSTALL_APP, so the
					// activity's result callback can tell it apart.
					activity.startActivityForResult(intent, GlobalVariables.REQUEST_CODE_INSTALL_APP);
					progressDialog.cancel();
				} catch (IOException e) {
					Log.w(tag, e.getMessage());
					progressDialog.cancel();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(activity.getString(R.string.upgrade_failed));
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(activity.getString(R.string.retry), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry calls startDownload again, which resets the flag, empties the
							// folder, shows a new progress dialog and starts a new thread.
							startDownload(activity);
						}
					});
					builder.setNegativeButton(isMustUpgrade ? activity.getString(R.string.exit) : (activity.getString(R.string.later)), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (isMustUpgrade)
								android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					builder.create();
					builder.show();
					// the failure dialog lives on this thread's looper
					Looper.loop();
					Looper.myLooper().quit();
				}
			}
		}.start();
	}

}
