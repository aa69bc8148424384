// Stand-in for the UC game SDK's SdkProxyTarget: the target object that DexSdkLoader hands to the
// loaded SDK's delegate, whose interfaces name the proxy's. The SDK's delegate does the work; this
// target has none of its own, so every call does nothing.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.param.SDKParams;

public class SdkProxyTarget implements ISdk {
	public void init(Activity activity, SDKParams params) {
	}

	public void login(Activity activity, SDKParams params) {
	}

	public void logout(Activity activity, SDKParams params) {
	}

	public void exit(Activity activity, SDKParams params) {
	}

	public void pay(Activity activity, SDKParams params) {
	}

	public void submitRoleData(Activity activity, SDKParams params) {
	}
}
