/*
 * Keeps the DownloadService handed back by binding. getService is null until onServiceConnected
 * runs and again after onServiceDisconnected, and the binder is assumed to be a
 * DownLoadServiceBinder.
 */
package com.dornetia.mojodroid.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DownloadServiceConnection implements ServiceConnection {
    private DownloadService mDownloadServ;
    
    public DownloadService getService() {
        return mDownloadServ;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mDownloadServ = ((DownloadService.DownLoadServiceBinder)binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mDownloadServ = null;
    }
}
