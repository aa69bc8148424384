// Stand-in for the payment provider's (Alipay) security RPC servers: the log collection service interface (not rebuilt).
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String compressedLog);
}
