// Stand-in for the payment provider's (Alipay) mobile security SDK's RPC factory and the payment provider's (Alipay) security RPC servers behind it (not rebuilt).
// Reaches no server: every service call answers "not successful" - a new, empty result object, or
// {"success":false} where the service answers text.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class h extends w {
    public h(Context context) {
    }

    @Override
    public <T> T a(Class<T> service, aa config) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                if (method.getReturnType() == String.class) {
                    return "{\"success\":false}";
                }
                return method.getReturnType().newInstance();
            }
        }));
    }
}
