// Stand-in for the UC game SDK's SDKParams: the parameter map handed to every SDK call. The copy
// constructor takes null (an empty map).
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public SDKParams() {
	}

	public SDKParams(SDKParams params) {
		if (params != null) {
			putAll(params);
		}
	}
}
