/*
 * Puts three remote services behind one lazily created singleton: app-list commands, device-data
 * reports and log collection. The constructor builds a configuration from SdkConfig and gets a
 * proxy for each service interface. Each public method fills a request, calls its proxy, and logs
 * exceptions instead of throwing them. Device-data reporting runs the call on a new thread and
 * polls a shared static field until a result appears or the wait runs out.
 */
package com.alipay.security.mobile.module.service;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.security.mobile.module.service.config.SdkConfig;
import com.alipay.security.mobile.module.commonutils.CommonUtils;
import com.alipay.security.mobile.module.commonutils.LOG;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.vkeydfp.AppListCmdService;
import com.alipay.tscenter.biz.rpc.vkeydfp.DeviceDataReportService;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.AppListCmdRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListCmdResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备数据上报、app列表、日志收集的rpc服务提供
 */
public final class SecurityRpcClient implements SecurityService {
    private static SecurityRpcClient instance = null;
    private Context context = null;
    private w rpcFactory = null;
    private BugTrackMessageService bugTrackService = null;
    private AppListCmdService appListService = null;
    DeviceDataReportService deviceDataService = null;
    /**
     * The polling loop in reportDeviceData waits for this to become non-null. Being static, it is
     * shared by every caller, and volatile lets the loop see a write made on another thread.
     */
    static volatile DeviceDataReportResult reportResult;

    /**
     * If creating a proxy throws, the exception is logged and that service field and any later
     * ones stay null. collectLog and reportDeviceData check for null, while getAppList catches the
     * resulting exception and returns null.
     */
    private SecurityRpcClient(Context context) {
        this.context = context;

        try {
            aa config = new aa();
            config.a(SdkConfig.getConfigValue());
            this.rpcFactory = new h(context);
            this.bugTrackService = (BugTrackMessageService) this.rpcFactory.a(BugTrackMessageService.class, config);
            this.deviceDataService = (DeviceDataReportService) this.rpcFactory.a(DeviceDataReportService.class, config);
            this.appListService = (AppListCmdService) this.rpcFactory.a(AppListCmdService.class, config);
        } catch (Exception e) {
            LOG.logException(e);
        }

    }

    /**
     * Creates the instance on the first call only. The context from that call is kept and later
     * contexts are ignored.
     */
    public static synchronized SecurityRpcClient getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityRpcClient(context);
        }

        return instance;
    }

    @Override
    public final AppListResult getAppList(String os, String userId, String token, String apdid) {
        AppListCmdResult rpcResult = null;

        try {
            AppListCmdRequest request = new AppListCmdRequest();
            request.os = os;
            request.apdid = apdid;
            request.userId = userId;
            request.token = token;
            rpcResult = this.appListService.getAppListCmd(request);
        } catch (Exception e) {
            LOG.logException(e);
        }

        // Null when the request or the remote call throws.
        return rpcResult;

    }

    @Override
    public final synchronized DeviceDataReportResult reportDeviceData(DeviceDataReportRequest request) {
        if (deviceDataService != null) {
            try {
                // Cleared first so the loop below waits for this call's result, not an earlier
                // one.
                reportResult = null;
                new Thread(new DeviceDataReportTask(this, request)).start();

                // 轮询等待后台线程写入结果，最长约300秒
                for (int i = 300000; reportResult == null && i >= 0; i -= 50) {
                    Thread.sleep(50L);
                }
            } catch (Exception e) {
                LOG.logException(e);
            }

        }
        return reportResult;
    }

    @Override
    public final boolean collectLog(String log) {
        boolean success = false;
        if (!CommonUtils.isBlank(log)) {
            if (bugTrackService != null) {
                String response = null;

                try {
                    // The log text is compressed before sending.
                    response = this.bugTrackService.logCollect(CommonUtils.textCompress(log));
                } catch (Exception e) {
                    LOG.logException(e);
                }

                if (!CommonUtils.isBlank(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The response must be JSON with a boolean success field. A missing key is
                        // logged and leaves the result false.
                        success = ((Boolean) jsonObject.get("success")).booleanValue();
                    } catch (JSONException e) {
                        LOG.logException(e);
                    }
                }
            }
        }
        return success;
    }
}
