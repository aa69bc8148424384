// Stand-in for the payment provider's (Alipay) security RPC servers: the device data report result (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class DeviceDataReportResult {
    public boolean success;
}
