// Stand-in for the payment provider's (Alipay) security RPC servers: the device data report service interface (not rebuilt).
package com.alipay.tscenter.biz.rpc.vkeydfp;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface DeviceDataReportService {
    DeviceDataReportResult reportDeviceData(DeviceDataReportRequest request);
}
