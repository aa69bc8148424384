/*
 * Static configuration hub for the push client: holds the action and activity supplied by the host
 * app, sends device info when a user is bound, and exposes action names, intervals and server
 * endpoints, most of them delegated to RedPushResourceInternal. setPushAction also passes the
 * application context to RedPushUtils, which getUUID needs when external storage is unavailable,
 * so it belongs before id-dependent getters such as getSPURL and getWSURL.
 */
package com.dornetia.redpush.resource;

import android.app.Activity;

import com.dornetia.androiddeviceinfolib.DeviceInfoSync;
import com.dornetia.androiddeviceinfolib.DeviceInfoSyncCallback;
import com.dornetia.redpush.RedPushUtils;

public class RedPushResource {
    public static Activity activity;

    /**
     * Returned by getPushDataAction until setPushAction replaces it.
     */
    public static String action = "com.dornetia.redpush.data.uc";
    /**
     * Last user passed to bindUser; it starts empty, so the first non-empty user triggers a sync.
     */
    public static String storedUser = "";

    public static void setPushAction(String actionStr,Activity activity){
        action = actionStr;
        RedPushResource.activity = activity;
        RedPushUtils.setContext(activity.getApplicationContext());
    }

    public static String getPushDataAction() {
        return action;
    }

    /**
     * Syncs only when the user differs from the previous call, so binding the same user again
     * sends nothing. storedUser is updated before the sync and the callback ignores its result, so
     * a failed sync is not retried for that user.
     */
    public static void bindUser(String userstr, String channelid, String appver,Activity activity) {
        if (!storedUser.equals(userstr)) {
            storedUser = userstr;
            DeviceInfoSync dis = new DeviceInfoSync(activity,
                    RedPushResourceInternal.getDeviceInfoUrl(), new DeviceInfoSyncCallback() {

                @Override
                public void onCallBack(boolean state) {
                }
            });
            dis.setpId(userstr);
            dis.setAppVer(appver);
            dis.setChannelId(channelid);
            dis.sync();
        }
    }

    /**
     * Also forms part of the id file name in RedPushUtils.getUUID.
     */
    public static String getGameName() {
        return "sg_uc";
    }

    public static String getPushStartAction() {
        return RedPushResourceInternal.getPushStartAction();
    }

    public static String getPushExitAction() {
        return RedPushResourceInternal.getPushExitAction();
    }

    public static String getAppOpenAction() {
        return RedPushResourceInternal.getAppOpenAction();
    }

    public static String getAppExitAction() {
        return RedPushResourceInternal.getAppExitAction();
    }

    public static String getPushClockAction() {
        return RedPushResourceInternal.getPushClockAction();
    }

    public static String getPushNetChangeAction() {
        return RedPushResourceInternal.getPushNetChangeAction();
    }

    public static String getReSetNotice() {
        return RedPushResourceInternal.getReSetNotice();
    }

    public static long getClockTimes() {
        return RedPushResourceInternal.getClockTimes();
    }

    public static long getSPTTime() {
        return RedPushResourceInternal.getSPTTime();
    }

    public static String getSPURL() {
        return RedPushResourceInternal.getSPURL();
    }

    public static String getWSURL() {
        return RedPushResourceInternal.getWSURL();
    }

    public static String getTimeBlanceUrl() {
        return RedPushResourceInternal.getTimeBlanceUrl();
    }

    /**
     * Extra key that SGBroadcastReceiver reads the push payload from.
     */
    public static String getPushDataPre() {
        return "pushData";
    }

    public static boolean getLogEnable(){
        return RedPushResourceInternal.getLogEnable();
    }

}
