/*
 * Writes each given string as its own debug or error line under the "debug" tag, only when
 * Consts.DEBUG is true; a null array is ignored.
 */
package com.dornetia.mojodroid.util;

import android.util.Log;

import com.dornetia.mojodroid.sg.Consts;

public class PLog {
   public static void log(String... message){
	   if(!Consts.DEBUG || message==null) return;
	   for(int i=0;i<message.length;i++)
	   {
		   Log.d( "debug",message[i]);	   
	   }
   }
   public static void err(String... message){
	   if(!Consts.DEBUG || message==null) return;
	   for(int i=0;i<message.length;i++)
	   {
		   Log.e( "debug",message[i]);	   
	   }
   }
}
