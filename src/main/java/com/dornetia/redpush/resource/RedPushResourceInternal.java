/*
 * Fixed values behind RedPushResource: broadcast action names, two five-minute intervals, server
 * endpoints and the logging switch. The message and server endpoints append the id from
 * RedPushUtils.getUUID, so each call to them may read or create the id file.
 */
package com.dornetia.redpush.resource;

import com.dornetia.redpush.RedPushUtils;

public class RedPushResourceInternal {

    public static String getPushStartAction() {
        return "com.dornetia.redpush.pushstart";
    }

    public static String getPushClockAction() {
        return "com.dornetia.redpush.clock";
    }

    public static String getPushExitAction() {
        return "com.dornetia.redpush.pushstop";
    }

    public static String getAppOpenAction() {
        return "com.dornetia.redpush.appstart";
    }

    public static String getAppExitAction() {
        return "com.dornetia.redpush.appstop";
    }

    public static String getPushNetChangeAction() {
        return "com.dornetia.redpush.netchange";
    }

    public static String getReSetNotice() {
        return "com.dornetia.redpush.resetnotice";
    }

    public static long getSPTTime() {
        // 5 * 60 * 1000 = 300000 ms, which is five minutes; getClockTimes returns the same value.
        return 5 * 60 * 1000;
    }

    public static long getClockTimes() {
        return 5 * 60 * 1000;
    }

    public static String getSPURL() {
        return "http://push-server.example/gaas-pns-conection/api/v1/message/" + RedPushUtils.getUUID();
    }

    public static String getDeviceInfoUrl() {
        return "http://push-server.example/rpns/api/device";
    }

    public static String getWSURL() {
        return "http://push-server.example/gaas-pns-loadbalance/api/v1/server/" + RedPushUtils.getUUID();
    }

    public static String getTimeBlanceUrl(){
        return "http://push-server.example/gaas-pns-loadbalance/api/v1/time";
    }

    /**
     * Constant true, so RedPushUtils.writeLog output is always on.
     */
    public static boolean getLogEnable(){
        return true;
    }

}
