// Stand-in for the payment provider's (Alipay) security RPC servers: the app-list result (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class AppListResult {
    public boolean success;
}
