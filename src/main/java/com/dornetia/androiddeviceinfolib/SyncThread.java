/*
 * Runs one upload of the owner's collected data as an AsyncTask. It optionally fills the owner's
 * JSON with device, locale, screen and id fields, encrypts the JSON text with AESCoder under a
 * fixed key and IV, Base64-encodes it, and posts it to the owner's URL. A 200 or 201 reply records
 * a sync flag in the deviceinfo_sync preferences and reports true. Other statuses report false,
 * and a thrown error closes the client and reports false. It reads the owner's fields and static
 * Activity, so the owner must be constructed before execute.
 */
package com.dornetia.androiddeviceinfolib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

class SyncThread extends AsyncTask<Void, Void, Void> {
	final DeviceInfoSync owner;


    SyncThread(DeviceInfoSync owner)
    {
    	super();
    	
        this.owner = owner;
    }

    @SuppressLint("NewApi")
    private void addDefaultParams() throws JSONException {
        String mac = this.owner.getLocalMacAddress();
        if ( !"".equals(mac) && (mac != null) ) {
        	this.owner.json.put("mac", mac);
        }

        String imei = this.owner.getimei();
        if (!"".equals(imei) && (imei != null)) {
        	this.owner.json.put("imei", imei);
        }

        String imsi = this.owner.getimsi();
        if (!"".equals(imsi) && (imsi != null)) {
        	this.owner.json.put("imsi", imsi);
        }
        
        // May create or read the id file, as described in getUUID.
        String oUdid = this.owner.genarateOpenId();
        if (!"".equals(oUdid) && (oUdid != null)) {
        	this.owner.json.put("oUdid", oUdid);
        }
        
        String dMod = this.owner.getPhoneModel();
        if (!"".equals(dMod) && (dMod != null)) {
        	this.owner.json.put("dMod", dMod);
        }
        
        String lang = Locale.getDefault().getLanguage();
        if (!"".equals(lang) && (lang != null)) {
        	this.owner.json.put("lang", lang);
        }
        
        String mCountryCD = Locale.getDefault().getCountry();
        if (!"".equals(mCountryCD) && (mCountryCD != null)) {
        	this.owner.json.put("mCountryCD", mCountryCD);
        }
        
        String tZ = TimeZone.getDefault().getID();
        if (!"".equals(tZ) && (tZ != null)) {
        	this.owner.json.put("tz", tZ);
        }
        
        WindowManager windowManager = (WindowManager) DeviceInfoSync.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Written as width*height in pixels, for example 1080*1920.
        this.owner.json.put("dResln", point.x + "*" + point.y);
        
        String sysVer = this.owner.getSystemVersion();
        if (!"".equals(sysVer) && (sysVer != null)) {
        	this.owner.json.put("dSysVer", sysVer);
        }

        String channelId = this.owner.channelId;
        if (!"".equals(channelId) && (channelId != null)) {
        	this.owner.json.put("channel_id", channelId);
        }
        
        String pId = this.owner.pId;
        if (!"".equals(pId) && (pId != null)) {
        	this.owner.json.put("pId", pId);
        }
        
        String appVer = this.owner.appVer;
        if (!"".equals(appVer) && (appVer != null)) {
        	this.owner.json.put("appVer", appVer);
        }
        
        String appId = this.owner.appId;
        if (!"".equals(appId) && (appId != null)) {
        	this.owner.json.put("appId", appId);
        }

        this.owner.json.put("pfm", "Android");
    }
       
    @Override
    protected Void doInBackground(final Void... v)
    {
    	// Created before the try so that both the success path and the error path can close it.
    	final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Mojo/Android");
    	try
    	{
    		System.out.println(this.owner.syncUrl);
    		final HttpPost request = new HttpPost(this.owner.syncUrl);
    		if (this.owner.defaultParams) {
    			addDefaultParams();
    		}

    		final String s = this.owner.json.toString();
    		
    		AESCoder codec = new AESCoder();
    		// Key and IV are both 16 bytes, so the cipher uses a 128-bit key.
    		final byte[] keyBytes = "key.sync.example".getBytes("UTF-8");
    		final byte[] ivBytes = "elpmaxe.cnys.yek".getBytes("ISO-8859-1");
    		final byte[] input = s.getBytes("ISO-8859-1");

    		codec.init(keyBytes, ivBytes);
    		final byte[] enc = codec.encrypt(input);

    		// NO_WRAP keeps the Base64 text on one line with no newlines.
    		final byte[] enc64 = Base64.encode(enc, Base64.NO_WRAP);
    		request.setEntity(new StringEntity(new String(enc64, "ISO-8859-1")));

    		final HttpResponse res = httpClient.execute(request);
    		boolean result = false;
    		// Only 200 and 201 count as success. The flag is committed synchronously before
    		// reporting.
    		if ( (res.getStatusLine().getStatusCode() == 200) || (res.getStatusLine().getStatusCode() == 201) ) {
    			final SharedPreferences settings = DeviceInfoSync.activity.getSharedPreferences("deviceinfo_sync", Context.MODE_PRIVATE);
    			final SharedPreferences.Editor editor = settings.edit();
    			editor.putBoolean("sync", true);
    			editor.commit();

    			result = true;
    		}

    		httpClient.close();

    		// Called on the AsyncTask background thread, not the UI thread.
    		this.owner.syncBack.onCallBack(result);
    	}
    	catch (final Throwable e)
    	{
    		e.printStackTrace();
    		httpClient.close();
    		this.owner.syncBack.onCallBack(false);
    	}

    	return null;
    }
}
