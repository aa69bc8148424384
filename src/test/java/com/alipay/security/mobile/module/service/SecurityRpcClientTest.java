package com.alipay.security.mobile.module.service;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityRpcClientTest {
	@Test
	public void reportReturnsTaskResultAndEmptyLogIsNotCollected() {
		SecurityRpcClient client = SecurityRpcClient.getInstance(RuntimeEnvironment.getApplication());
		DeviceDataReportRequest request = new DeviceDataReportRequest();
		DeviceDataReportResult report = new DeviceDataReportResult();
		client.deviceDataService = r -> r == request ? report : null;
		assertSame(report, client.reportDeviceData(request));

		assertFalse(client.collectLog(""));
		assertFalse(client.collectLog(null));
	}
}
