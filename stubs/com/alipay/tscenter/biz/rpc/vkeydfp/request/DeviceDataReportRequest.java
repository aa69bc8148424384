// Stand-in for the payment provider's (Alipay) security RPC servers: the device data report request (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp.request;

public class DeviceDataReportRequest {
}
