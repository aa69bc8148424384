/*
 * Reads and writes single string values in a named private SharedPreferences file through
 * Launcher.instance, so Launcher.instance must be set before either call.
 */
package com.dornetia.mojodroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornetia.mojodroid.sg.Launcher;

public class SharedPreferencesUtil {

	public static final  String INIT_MODEL="init";	
	public static final  String ANIMATION="animation";
	public static final  String DEVICE_INFO="deviceinfoinit";
	public static String getSharedPreferencesValue(String sharedPreferences, String key, String defaultValue) {
		SharedPreferences preferences = Launcher.instance.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}
	public static void store(String sharedPreferences,String key, String value) {
    
        SharedPreferences.Editor edit = Launcher.instance.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).edit();
       edit.putString(key, value);
       // commit blocks until the value is written, so a caller on the main thread waits for disk.
       edit.commit();

    }
}
