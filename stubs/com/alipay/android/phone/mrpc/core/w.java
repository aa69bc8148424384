// Stand-in for the payment provider's (Alipay) mobile security SDK: its RPC factory type (not rebuilt).
package com.alipay.android.phone.mrpc.core;

public abstract class w {
    public abstract <T> T a(Class<T> service, aa config);
}
