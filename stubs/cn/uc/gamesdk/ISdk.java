// Stand-in for the UC game SDK's ISdk interface: the calls that UCGameSdk hands on to the SDK
// loaded from the app's assets. The SDK itself (a sign-in and billing service) is not rebuilt here.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.param.SDKParams;

public interface ISdk {
	void init(Activity activity, SDKParams params);

	void login(Activity activity, SDKParams params);

	void logout(Activity activity, SDKParams params);

	void exit(Activity activity, SDKParams params);

	void pay(Activity activity, SDKParams params);

	void submitRoleData(Activity activity, SDKParams params);
}
