/*
 * Implements SdkLoader by extracting a jar from the app's assets into a directory under the app
 * data root and loading it with DexClassLoader. It then builds an ISdk dynamic proxy whose calls
 * go to an InvocationHandler created from the loaded delegate class. getSdk caches only a non-null
 * result, so a failed load returns null and is retried on the next call.
 */
package cn.uc.gamesdk.loader;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import cn.uc.gamesdk.ISdk;
import cn.uc.gamesdk.SdkProxyTarget;
import cn.uc.gamesdk.log.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class DexSdkLoader extends SdkLoader {
	private static final String tag = DexSdkLoader.class.getSimpleName();
	private static final String DELEGATE_CLASS = "cn.uc.gamesdk.GameSdkDelegate";

	protected DexSdkLoader() {
	}

	private ISdk sdk = null;

	@TargetApi(14)
	private final ISdk loadSdk(Application application) {
		String jarAssetName = "";
		// getParent of the files directory is the app's data root, so the jar lives beside files
		// and cache rather than inside them.
		String jarLibRoot = application.getFilesDir().getParent() + File.separator + libDir;
		String jarPath = jarLibRoot + File.separator + jarAssetName;
		ISdk sdk = null;
		// Loading proceeds only when the jar is listed with a digest and the copy on disk either
		// matched it or was just rewritten.
		if (extractAssetIfChanged(application.getAssets(), libDir + File.separator + jarAssetName, jarLibRoot, jarAssetName)) {
			String optimizedDirectory = application.getCacheDir() + File.separator + "" + File.separator + "odex";
			File odexDirFile = new File(optimizedDirectory);
			if (!odexDirFile.exists()) {
				odexDirFile.mkdirs();
			}
			File jarFile = new File(jarPath);
			if (jarFile.exists()) {
				Logger.getInstance().logCode(100);
				// The native search path is the app's lib directory. The app class loader is the
				// parent, so ISdk and SdkProxyTarget resolve to the host's own classes.
				DexClassLoader classloader = new DexClassLoader(
						jarPath,
						optimizedDirectory,
						application.getFilesDir().getParent() + File.separator + "lib",
						application.getClassLoader());
				InvocationHandler ih = null;
				SdkProxyTarget target = null;
				try {
					Class delegateCls = classloader.loadClass(DELEGATE_CLASS);
					// The delegate needs a public constructor taking (Object, Context), which
					// receives the proxy target and the Application.
					Constructor cst = delegateCls.getConstructor(Object.class, Context.class);
					target = new SdkProxyTarget();
					ih = (InvocationHandler) cst.newInstance(target, application);
					// The proxy implements SdkProxyTarget's interfaces. The ISdk cast succeeds
					// only if ISdk is among them.
					sdk = (ISdk) Proxy.newProxyInstance(
							classloader, target.getClass().getInterfaces(),
							ih);
					Logger.getInstance().logCode(101);
				} catch (Exception e) {
					Logger.getInstance().e(tag, "loadJava", "", e, 2);
					Logger.getInstance().logCode(102);
				}
			}
		}
		return sdk;
	}

	@Override
	public ISdk getSdk(Application application) {
		// Only a successful load is cached, so after a failure each call repeats extraction and
		// class loading.
		if (this.sdk == null) {
			this.sdk = loadSdk(application);
		}
		return this.sdk;
	}
}
