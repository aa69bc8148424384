/*
 * SdkLoader on a missing list file and missing assets: extraction reports false and creates no
 * folder, and loading the SDK gives null.
 */
package cn.uc.gamesdk.loader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkLoaderTest {
	@Test
	public void missingListFileAndAssetsGiveFalseAndNull() {
		Application app = RuntimeEnvironment.getApplication();
		File root = new File(app.getFilesDir(), "sdk");
		assertFalse(SdkLoader.getInstance().extractAssetIfChanged(app.getAssets(), "lib/x.jar", root.getPath(), "x.jar"));
		// A failed extraction leaves no empty "sdk" folder behind.
		assertFalse(root.exists());
		assertNull(SdkLoader.getInstance().getSdk(app));
		// A second call also returns null, rather than some state left over from the first
		// attempt.
		assertNull(SdkLoader.getInstance().getSdk(app));
	}
}
