// Stand-in for the payment provider's (Alipay) mobile security SDK: the background task of SecurityRpcClient.reportDeviceData (not rebuilt).
// Calls the report service and hands its result (an unsuccessful one if the call fails) to the client.
package com.alipay.security.mobile.module.service;

import com.alipay.security.mobile.module.commonutils.LOG;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

final class DeviceDataReportTask implements Runnable {
    private final SecurityRpcClient client;
    private final DeviceDataReportRequest request;

    DeviceDataReportTask(SecurityRpcClient client, DeviceDataReportRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        DeviceDataReportResult result = null;
        try {
            result = client.deviceDataService.reportDeviceData(request);
        } catch (Throwable t) {
            LOG.logException(t);
        }
        SecurityRpcClient.reportResult = result != null ? result : new DeviceDataReportResult();
    }
}
