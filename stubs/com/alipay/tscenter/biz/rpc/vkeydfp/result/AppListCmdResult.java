// Stand-in for the payment provider's (Alipay) security RPC servers: the app-list command result (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class AppListCmdResult extends AppListResult {
}
