// Stand-in for the payment provider's (Alipay) security RPC servers: the app-list command service interface (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.AppListCmdRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListCmdResult;

public interface AppListCmdService {
    AppListCmdResult getAppListCmd(AppListCmdRequest request);
}
