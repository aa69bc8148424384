/*
 * Keeps the SoundService handed back by binding. getService is null before onServiceConnected and
 * after onServiceDisconnected, and the binder is assumed to be a SoundService.ServiceBinder.
 */
package com.dornetia.mojodroid.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SoundServiceConnection implements ServiceConnection {
    private SoundService mServ;
    
    public SoundService getService() {
        return mServ;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mServ = ((SoundService.ServiceBinder)binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServ = null;
    }
}
