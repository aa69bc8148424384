// Stand-in for the payment provider's (Alipay) mobile security SDK: the service interface SecurityRpcClient implements (not rebuilt).
package com.alipay.security.mobile.module.service;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface SecurityService {
    AppListResult getAppList(String os, String userId, String token, String apdid);

    DeviceDataReportResult reportDeviceData(DeviceDataReportRequest request);

    boolean collectLog(String log);
}
