// Stand-in for the payment provider's (Alipay) mobile security SDK: its RPC client settings (gateway URL) (not rebuilt).
package com.alipay.android.phone.mrpc.core;

public class aa {
    private String gatewayUrl;

    public void a(String url) {
        this.gatewayUrl = url;
    }
}
