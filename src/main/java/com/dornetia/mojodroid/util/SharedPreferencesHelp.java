/*
 * Builds small JSON records and stores or loads one JSON object as a string under a key in a
 * private SharedPreferences file.
 */
package com.dornetia.mojodroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesHelp
{
	public static final String fName = "googleplay";
	public static final String KEY = "UncompletePayment";

	public static JSONObject formJsonObj(String pkg, String uid, String pid,
			String mData)
	{
		// The pkg argument is not stored; only uid, pid and mData go into the object.
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("uid", uid);
			obj.put("pid", pid);
			obj.put("mData", mData);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj;
	}

	// 通过key读取本地保存的JSON对象
	public static JSONObject loadJSONObject(Context mContext,
			String preferenceName, String key) throws JSONException
	{
		SharedPreferences sp = mContext.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// A missing key yields "{}", so a first load returns an empty object. A stored string that
		// is not valid JSON throws JSONException to the caller.
		String jsonString = sp.getString(key, "{}");
		return new JSONObject(jsonString);
	}

	// 通过key将JSON对象保存到本地
	public static void saveJSONObject(Context mContext, String preferenceName,
			String key, JSONObject value)
	{
		SharedPreferences.Editor sp = mContext.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE).edit();
		sp.putString(key, value.toString());
		// commit writes synchronously and blocks until the file is saved.
		sp.commit();
	}
}
