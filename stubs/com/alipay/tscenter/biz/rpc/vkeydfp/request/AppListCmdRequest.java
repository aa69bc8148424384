// Stand-in for the payment provider's (Alipay) security RPC servers: the app-list command request (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp.request;

public class AppListCmdRequest {
    public String os;
    public String apdid;
    public String userId;
    public String token;
}
