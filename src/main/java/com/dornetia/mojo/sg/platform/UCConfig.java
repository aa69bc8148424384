/*
 * Static ids, all zero, an app key string, and a mutable debug flag starting false.
 */
package com.dornetia.mojo.sg.platform;

public class UCConfig {
	 public final static int cpId=0;
	 public final static int gameId=0;
	 public final static int serverId=0;
	
	
	 public final static String appKey = "YOUR_UC_APP_KEY";
	  
    public static boolean debugMode= false;
}
