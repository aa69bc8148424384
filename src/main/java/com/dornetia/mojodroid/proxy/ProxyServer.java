/*
 * Runs a local HTTP proxy that can answer game resource requests from a cache. The constructor
 * looks for a bundled asset cache and an external-storage cache folder and records what it finds
 * in fields that each SocketHandler reads. start binds a server socket on the first free port from
 * 8666, then starts a thread that accepts clients and hands each one to the thread pool. The
 * static helpers decide which files, extensions and hosts are intercepted. A static list shared by
 * all threads records cache files served or written for the current page, so clearCurrentPageCache
 * can delete them.
 */
package com.dornetia.mojodroid.proxy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.util.Log;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.exception.ErrorCode;
import com.dornetia.mojodroid.exception.MojoException;
import com.dornetia.mojodroid.util.CommonFunction;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class ProxyServer {

	final String tag = ProxyServer.class.getSimpleName();

	/**
	 * Null until connect binds it; the accept thread reads it directly.
	 */
	ServerSocket mServer = null;

	ExecutorService mSocketPool = null;

	Context mContext;

	// Port try start
	private static final int PORT_TRY_START = 8666;

	// Port bind retry times
	private static final int PORT_RETRY_TIMES = 10;

	// Hosts which need to be intercepted
	private static final String[] INTERCEPT_HOST_LIST = {".", "www.mobile-games.example"};

	// File which need to be intercepted
	private static final String[] INTERCEPT_FILE_LIST = {"jquery-1.6.4.min.js",
			"jquery.ui.core.js",
			"jquery.ui.widget.js",
			"jquery.ui.tabs.js",
			"jquery.ui.core.css",
			"jquery.ui.tabs.css"};

	// File type which need to be intercepted
	private static final String[] INTERCEPT_FILE_TYPE_LIST = {"JS", "CSS", "PNG", "JPG", "GIF"};

	private Thread mServerThread;

	boolean mHasInternalCache = false;

	boolean mHasExternalCache = false;

	/**
	 * Set when the Android/data folder exists, which is enough for new files to be cached there.
	 */
	boolean mExternalCacheAvailable = false;

	String mExternalCachePath = "";

	/**
	 * In milliseconds: each connection relays server data until this much time has passed since
	 * the relay began.
	 */
	long mTimeOut;

	// Vector which hold the list of current page caching files
	static Vector mCurrentPageFiles;

	public ProxyServer(Context context, long timeout) {
		mContext = context;

		mTimeOut = timeout;

		// Initial thread pool
		mSocketPool = Executors.newCachedThreadPool();

		// Initial server thread
		mServerThread = new Thread(new ProxyServerHandler(this));

		// Check if has internal cache data
		AssetFileDescriptor internalCache;
		try {
			internalCache = context.getResources().getAssets().openFd("MojoDroidCache");
			// openFd throws IOException when the asset is missing, which leaves the flag false.
			if (internalCache.getLength() > 0) {
				mHasInternalCache = true;
			}
			internalCache.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (CommonFunction.hasSDCardMounted()) {
			// Check if has external cache folder
			File cacheFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/");
			if (cacheFile.exists()) {
				mExternalCacheAvailable = true;

				cacheFile = new File(cacheFile, mContext.getPackageName());

				if (!cacheFile.exists()) {
					cacheFile.mkdir();
				}

				cacheFile = new File(cacheFile, ConfigurationManager.getInstance()
						.getCacheFolderName());

				if (!cacheFile.exists()) {
					cacheFile.mkdir();
				} else {
					// Only a folder that already existed and holds at least one entry counts as a
					// cache; a folder created here is empty.
					if (cacheFile.listFiles().length > 0) {
						mHasExternalCache = true;
					}
				}
				mExternalCachePath = cacheFile.getPath();
			}
		}

		// Reset current page cache file list
		onNewPage();
	}

	// Delete current page cache as page is changed
	public static int clearCurrentPageCache() {
		// Needs mCurrentPageFiles to be set, which the constructor does through onNewPage. A
		// listed path whose file is already gone stays in the list and is not counted.
		File cacheFile;
		int fileCount = 0;

		for (Iterator iterator = mCurrentPageFiles.iterator(); iterator.hasNext();) {
			cacheFile = new File((String) iterator.next());
			if (cacheFile.exists()) {
				cacheFile.delete();

				iterator.remove();

				fileCount += 1;
			}
		}

		// Return the number of deleted files
		return fileCount;
	}

	// Bind the server socket, trying the following ports when the port is in use
	private void connect(int port, int retryTimes) throws MojoException {
		// start passes retryTimes 1, so ports 8666 through 8675 are tried; the call for 8676 has
		// retryTimes 11 and throws.
		if (retryTimes > PORT_RETRY_TIMES) {
			throw new MojoException(ErrorCode.ERR_PROXY_CONNECT_PORT, "");
		}

		try {
			mServer = new ServerSocket(port);
		} catch (BindException e) {
			Log.d(tag, "BindException when bind ServerSocket to port: " + port + " - "
					+ e.getMessage());
			e.printStackTrace();

			// Only a busy port moves on to the next one; any other IOException fails at once.
			connect(port + 1, retryTimes + 1);
		} catch (IOException e) {
			Log.d(tag, "IOException when bind ServerSocket to port: " + port + " - "
					+ e.getMessage());
			e.printStackTrace();

			throw new MojoException(ErrorCode.ERR_PROXY_CONNECT_PORT, "");
		}
	}

	public static boolean isInterceptTargetFile(String fileName) {
		boolean result = false;

		for (int i = 0; i < INTERCEPT_FILE_LIST.length; i++) {
			// Exact, case-insensitive match on the last path segment, so "JQUERY.UI.TABS.JS"
			// matches.
			if (INTERCEPT_FILE_LIST[i].equalsIgnoreCase(fileName)) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static boolean isInterceptTargetFileType(String fileType) {
		boolean result = false;

		for (int i = 0; i < INTERCEPT_FILE_TYPE_LIST.length; i++) {
			if (INTERCEPT_FILE_TYPE_LIST[i].equalsIgnoreCase(fileType)) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static boolean isInterceptTargetHost(String hostString) {
		boolean result = false;

		for (int i = 0; i < INTERCEPT_HOST_LIST.length; i++) {
			// Because the first entry is ".", the loop returns true on its first pass for any
			// host; a "#" entry would end the scan, returning false.
			if (INTERCEPT_HOST_LIST[i].equalsIgnoreCase(".")) {
				result = true;
				break;
			}

			if (INTERCEPT_HOST_LIST[i].equalsIgnoreCase("#")) {
				break;
			}

			if (INTERCEPT_HOST_LIST[i].equalsIgnoreCase(hostString)) {
				result = true;
				break;
			}
		}

		return result;
	}

	// Reset the list of current page cache files
	public static void onNewPage() {
		// Initialize current page cache file list
		if (mCurrentPageFiles == null) {
			// Vector synchronizes each call, and handler threads add to it concurrently.
			mCurrentPageFiles = new Vector();
		} else {
			mCurrentPageFiles.clear();
		}
	}

	public int getConnectedPort() {
		if (mServer != null && mServer.isBound()) {
			return mServer.getLocalPort();
		} else {
			return -1;
		}
	}

	public boolean isConnected() {
		return mServer != null ? mServer.isBound() : false;
	}

	public void start() throws MojoException {
		try {
			// connect must finish before the thread starts, because that thread accepts on
			// mServer; Thread.start throws if called twice, so start runs once per instance.
			connect(PORT_TRY_START, 1);

			mServerThread.start();
		} catch (MojoException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void stop() {
		try {
			if (mServer != null) {
				// Closing the socket makes the pending accept throw SocketException, which ends
				// the accept loop.
				mServer.close();
			}
		} catch (IOException e) {
			Log.d(tag, "IOException when stop proxy server");
		} finally {
			// Stop accepting new tasks in thread pool
			mSocketPool.shutdown();
		}
	}

}
