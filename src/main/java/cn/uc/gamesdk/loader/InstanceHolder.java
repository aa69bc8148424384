/*
 * Holds the single DexSdkLoader, built when SdkLoader.getInstance first touches this class.
 */
package cn.uc.gamesdk.loader;

final class InstanceHolder {
	public static final SdkLoader instance = new DexSdkLoader();

	private InstanceHolder() {
	}
}
