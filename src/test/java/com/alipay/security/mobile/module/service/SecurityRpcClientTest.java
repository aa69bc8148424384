/*
 * Tests SecurityRpcClient.reportDeviceData against a deviceDataService that the test replaces with
 * its own lambda. The first check is that the service's result comes back as is. Then a slow call
 * running on another thread must not hand its result to a quick call made meanwhile. Empty and
 * null logs are not collected.
 */
package com.alipay.security.mobile.module.service;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityRpcClientTest {
	@Test
	public void reportReturnsTaskResultAndEmptyLogIsNotCollected() throws Exception {
		SecurityRpcClient client = SecurityRpcClient.getInstance(RuntimeEnvironment.getApplication());
		DeviceDataReportRequest request = new DeviceDataReportRequest();
		DeviceDataReportResult report = new DeviceDataReportResult();
		// The lambda returns the prepared report only for this request object, so a wrong request
		// shows up as null.
		client.deviceDataService = r -> r == request ? report : null;
		assertSame(report, client.reportDeviceData(request));

		// a second call while the first waits gets its own result, and so does the first
		DeviceDataReportRequest slow = new DeviceDataReportRequest();
		DeviceDataReportResult slowReport = new DeviceDataReportResult();
		client.deviceDataService = r -> {
			if (r != slow) return report;
			// Parking for 0.5 seconds keeps the first call inside the service while the second
			// call runs.
			LockSupport.parkNanos(500_000_000L);
			return slowReport;
		};
		FutureTask<DeviceDataReportResult> first = new FutureTask<>(() -> client.reportDeviceData(slow));
		new Thread(first).start();
		// A 100 ms head start makes sure the slow call is already waiting.
		Thread.sleep(100);
		// The quick call gets its own report while the slow one is still parked.
		assertSame(report, client.reportDeviceData(request));
		// The slow call then gets slowReport, not the quick call's report.
		assertSame(slowReport, first.get());

		assertFalse(client.collectLog(""));
		// Both the empty string and null give false.
		assertFalse(client.collectLog(null));
	}
}
