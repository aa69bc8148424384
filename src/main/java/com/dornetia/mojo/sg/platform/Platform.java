/*
 * Abstract base for a platform integration bound to one Activity, kept in context for subclasses.
 * Subclasses must implement the lifecycle hooks, purchase callback and purchase handling, and
 * prelude start and end; onExit and updateStatus do nothing unless overridden.
 */
package com.dornetia.mojo.sg.platform;

import android.app.Activity;

import java.util.Properties;

public abstract class Platform {
	protected Activity context;

    public Platform(Activity context) {
        this.context = context;
    }
	
	public abstract void onCreate();
    public abstract void onStart();
    public abstract void onRestart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    
    public void onExit() {
    	
    }
    
    public abstract void setPurchaseCallback(Runnable callback);
    
    public abstract void onPurchase(String... params);
    public void updateStatus(String key, Object value) { }
    
    public abstract void onPreludeStart();
    public abstract void onPreludeEnd(); 
    
    /**
     * Returns null unless a subclass overrides it.
     */
    public Properties getConfigurationPRoperties() {
    	return null; 
    }
}
