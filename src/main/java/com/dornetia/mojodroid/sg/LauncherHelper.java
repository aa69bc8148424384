/*
 * Static helpers that act on a Launcher. addShortcut broadcasts the home-screen install intent and
 * then toasts on the UI thread. createProxyServer builds the external cache folder and stores its
 * path on the launcher, then wires three callbacks into a SimpleProxy: a resolver that maps
 * request paths to cache file names, a controller that checks page modules with CommonFunction,
 * and an asset opener. showUpgradeDialog reads the result of the last version check from
 * CommonFunction.checkVersionResultMap and, on confirm, binds DownloadService to fetch the apk.
 */
package com.dornetia.mojodroid.sg;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.proxy.SimpleProxy;
import com.dornetia.mojodroid.service.DownloadService;
import com.dornetia.mojodroid.service.DownloadServiceConnection;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.UpgradeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Start-up work that Launcher hands off: the home screen shortcut, the local proxy and the upgrade
 * dialog.
 */
public class LauncherHelper {

	public static void addShortcut(final Launcher launcher) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, launcher.getString(R.string.app_name));
		// With "duplicate" false, a launcher that honours the extra will not add a second icon
		// when this runs again.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(launcher, R.drawable.icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(launcher, Launcher.class));
		launcher.sendBroadcast(shortcut);
		// The toast is posted through runOnUiThread so that this method can be called from a
		// worker thread.
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonFunction.showToast(launcher, launcher.getString(R.string.shortcut_tips));
			}
		});
	}

	public static SimpleProxy createProxyServer(final Launcher launcher) {
		ConfigurationManager config = ConfigurationManager.getInstance();
		// The cache folder that ProxyServer and CommonFunction.clearUserJs use
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/"
				+ launcher.getPackageName() + "/" + config.getCacheFolderName());
		// mkdirs does nothing if the folder already exists, so this is harmless on every start.
		cacheDir.mkdirs();
		// Other launcher code finds the cache through this field, so it is set before the proxy is
		// built.
		launcher.mExternalCachePath = cacheDir.getPath();
		SimpleProxy.NameResolver resolver = new SimpleProxy.NameResolver() {
			public String resolve(String uri) {
				// Cache files keep the request's path below the cache folder
				int idx = uri.indexOf('?');
				String path = idx < 0 ? uri : uri.substring(0, idx);
				// The loop removes every leading slash, so "//a.js" also becomes "a.js" and the
				// name stays relative to cacheDir.
				while (path.startsWith("/"))
					path = path.substring(1);
				// Example: "/x/../y.js?v=3" loses its query, then its leading slash, and becomes
				// "x/_/y.js", so no name can climb out of the cache folder.
				return path.replace("..", "_");
			}
		};
		SimpleProxy.CacheController controller = new SimpleProxy.CacheController() {
			public int check(String uri, String cache) {
				String module = pageModule(uri);
				// A request is marked OUTDATED only when its path names a module and
				// CommonFunction.needUpdate says yes; paths outside both prefixes always count as
				// CACHE_OK.
				return module != null && CommonFunction.needUpdate(launcher, module) ? SimpleProxy.OUTDATED
						: SimpleProxy.CACHE_OK;
			}

			public void updated(String uri) {
				String module = pageModule(uri);
				// Only requests that name a module are recorded with hasUpdated; other paths are
				// ignored.
				if (module != null)
					CommonFunction.hasUpdated(launcher, module);
			}
		};
		SimpleProxy.AssetManager assets = new SimpleProxy.AssetManager() {
			public InputStream open(String uri) throws IOException {
				// The uri is opened relative to the bundled "cache" asset folder, so "a/b.js"
				// opens "cache/a/b.js".
				return launcher.getAssets().open("cache/" + uri);
			}
		};
		return new SimpleProxy(config.getProxyLocalhostPort(), config.getProxyBackendServer(),
				config.getProxyBackendPort(), config.getCdnPattern(), config.getCdnUrl(),
				config.getCdnBackendServer(), cacheDir, resolver, controller, assets);
	}

	// The page module a request path names, as PreloadManager builds it:
	// /mojo/min/serve/g/<module>/lm/<file> or /mojo/mobile/<module>
	private static String pageModule(String uri) {
		// The query is dropped first, so "?" never ends up in a module name.
		int idx = uri.indexOf('?');
		String path = idx < 0 ? uri : uri.substring(0, idx);
		String[] prefixes = { "/min/serve/g/", "/mobile/" };
		for (int i = 0; i < prefixes.length; i++) {
			idx = path.indexOf(prefixes[i]);
			if (idx >= 0) {
				String rest = path.substring(idx + prefixes[i].length());
				idx = rest.indexOf('/');
				// Example: "/mojo/min/serve/g/home/lm/a.js?v=1" gives rest "home/lm/a.js" and
				// module "home"; "/mojo/mobile/shop" has no slash in rest, so "shop" is returned
				// whole. The first prefix is tried before the second.
				return idx < 0 ? rest : rest.substring(0, idx);
			}
		}
		return null;
	}

	public static void showUpgradeDialog(final Launcher launcher) {
		final String type = (String) CommonFunction.checkVersionResultMap.get("type");
		// Any type that contains "must" makes the upgrade compulsory; this changes both the
		// message and the negative button.
		final boolean must = type.contains("must");
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.upgrade_title);
		builder.setMessage(must ? R.string.upgrade_must_message : R.string.upgrade_need_message);
		// The dialog cannot be cancelled, so the user has to pick one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// DownloadService keeps the apk in the download folder under UpgradeManager's name
				final String name = UpgradeManager.getUpgradeFileName();
				// The check is made when the button is tapped, and the result goes to
				// startDownLoad as its exists flag.
				final boolean exists = new File(Environment.getExternalStorageDirectory(), "Android/data/"
						+ launcher.getPackageName() + "/download/" + name).exists();
				launcher.bindService(new Intent(launcher, DownloadService.class), new DownloadServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName cn, IBinder binder) {
						super.onServiceConnected(cn, binder);
						// getService() is read only after super.onServiceConnected has run.
						getService().startDownLoad(launcher,
								(String) CommonFunction.checkVersionResultMap.get("downloadUrl"), name, exists, type);
					}
				}, Context.BIND_AUTO_CREATE);
			}
		});
		builder.setNegativeButton(must ? R.string.exit : R.string.later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// For a compulsory upgrade, declining closes the launcher; otherwise the dialog is
				// simply dismissed.
				if (must)
					launcher.finish();
			}
		});
		builder.show();
	}
}
