/*
 * Abstract base for the loader singleton, which InstanceHolder supplies as a DexSdkLoader, plus
 * asset-extraction helpers for subclasses. extractAssetIfChanged reads a properties file named
 * list from the lib asset directory and looks up the expected digest for a file. It compares that
 * against the hex digest of the copy already on disk. The copy is rewritten from assets only when
 * it is missing or differs.
 */
package cn.uc.gamesdk.loader;

import android.app.Application;
import android.content.res.AssetManager;

import cn.uc.gamesdk.ISdk;
import cn.uc.gamesdk.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

public abstract class SdkLoader {
	private static final String tag = SdkLoader.class.getSimpleName();
	protected static final String prefix = "";
	protected static final String suffix = "";
	protected static final String libDir = "" + File.separator + "lib";
	private static final boolean debugEnabled = false;
	private static final String LIST_FILE_NAME = "list";

	protected SdkLoader() {
	}

	public static final SdkLoader getInstance() {
		return InstanceHolder.instance;
	}

	public abstract ISdk getSdk(Application application);

	/**
	 * Returns null when the path is not a regular file or any step throws, including an unknown
	 * algorithm name.
	 */
	private final String fileMd5(File file) {
		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		String result = null;
		if (file.isFile())
			try {
				digest = MessageDigest.getInstance("");
				in = new FileInputStream(file);
				// The last read can be shorter than 1024 bytes, so only the first len bytes are
				// fed to the digest.
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				result = toHex(digest.digest());
			} catch (Exception e) {
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException ex) {
					}
			}
		return result;
	}

	private final String toHex(byte[] input) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		int len = input.length;
		char[] buf = new char[len * 2];
		for (int i = 0; i < len; i++) {
			// The byte widens to a negative int, so the mask is needed after the shift. For
			// example, 0xA7 gives 0xFFFFFFA7, shifted and masked to 0xA, producing 'a', and the
			// low nibble gives '7', so the pair is "a7".
			buf[(i * 2)] = digits[(input[i] >>> 4 & 0xF)];
			buf[(i * 2 + 1)] = digits[(input[i] & 0xF)];
		}
		return new String(buf);
	}

	private final void closeQuietly(Closeable cl) {
		if (cl != null)
			try {
				cl.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 按list文件中记录的MD5，将assets中的文件释放到root目录，已有且MD5一致时不再释放
	 */
	protected final boolean extractAssetIfChanged(AssetManager assets, String assetName, String root, String fileName) {
		InputStream fis = null;
		FileOutputStream fos = null;
		byte[] buffer = null;
		Properties prop = new Properties();
		try {
			// The list is always read from the fixed libDir/list asset path.
			fis = assets.open(libDir + File.separator + LIST_FILE_NAME);
			prop.load(fis);
		} catch (IOException e) {
			Logger.getInstance().e(tag, "release", "list文件读取失败", e, 2);
			return false;
		} finally {
			closeQuietly(fis);
		}
		String expectedMd5 = prop.getProperty(fileName);
		// A file absent from the list, or listed with a blank value, is never extracted, and the
		// method reports false.
		if ((expectedMd5 == null) || ("".equals(expectedMd5))) {
			return false;
		}
		File jarFile = new File(root + File.separator + fileName);
		if (jarFile.exists()) {
			// A matching copy is kept as is. A mismatched one is deleted before being written
			// fresh.
			if (fileMd5(jarFile).equals(expectedMd5)) {
				return true;
			}
			jarFile.delete();
		}
		File directory = new File(root);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		try {
			fis = assets.open(libDir + File.separator + fileName);
			// With append set to false, any existing file is truncated rather than extended.
			fos = new FileOutputStream(root + File.separator + fileName, false);
			buffer = new byte[1024];
			int cnt = 0;
			while ((cnt = fis.read(buffer)) > 0)
				fos.write(buffer, 0, cnt);
		} catch (IOException e) {
			Logger.getInstance().e(tag, "release", "", e, 2);
			// A partial copy left behind will fail the digest comparison on the next call and be
			// rewritten then.
			return false;
		} finally {
			closeQuietly(fos);
			closeQuietly(fis);
		}
		// Returns true without re-hashing the copy it just wrote.
		return true;
	}
}
