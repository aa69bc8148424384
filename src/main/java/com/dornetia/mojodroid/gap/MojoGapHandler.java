/*
 * Exposes native app features to the web page as plain methods: it stores on/off settings, drives
 * sound and video playback, swaps menu icons, forwards user binding and purchases to the platform
 * manager, and posts message codes to the Launcher. Methods that touch views post their work with
 * runOnUiThread, while the rest call the activity or static helpers directly. The constructor
 * collects device fields once as key=value strings, which getSystemProperty later searches by key
 * prefix. Results go back to the page by loading a javascript: URL into the front WebView. Methods
 * that use mActivity need the Launcher constructor; others reach the activity through the static
 * Launcher.instance.
 */
package com.dornetia.mojodroid.gap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.MessageHandler;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.sg.platform.PlatformManager;
import com.dornetia.mojodroid.task.NotifyOnlineTask;
import com.dornetia.mojodroid.util.AnimationPlayManager;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.mojodroid.util.PLog;
import com.dornetia.redpush.resource.RedPushResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MojoGapHandler {
    /**
     * Set only by the Launcher constructor; the no-argument constructor leaves it null.
     */
    private Launcher mActivity;
    
    /**
     * Time of the last purchase that was let through, used to throttle repeated purchase calls.
     */
    private long lastPurchaseTimeStamp = 0;
    
    /**
     * Each element is one "mojo_name=value" pair; stays null if collecting the device fields
     * threw.
     */
    private String[] systemInfo;
    
    public MojoGapHandler(){
        // Builds one "&"-joined string and splits it back into pairs; mojo_odin1 appears twice,
        // and getSystemProperty returns the first match.
        try {
            systemInfo = ("mojo_initial_flag="+"1"+"&mojo_iso_country_code="+ CommonFunction.getIsoContryCode() + "&mojo_locale_country_code=" + CommonFunction.getLocaleContryCode(Launcher.instance.getApplication()) +
					"&mojo_locale_currency_symbol=" + CommonFunction.getLocaleCurrencySymbol(Launcher.instance.getApplication()) + "&mojo_mobile_country_code=" + CommonFunction.getMobileContryCode(Launcher.instance.getApplication()) + 
					"&mojo_mobile_network_code=" + CommonFunction.getMobileNetworkCode(Launcher.instance.getApplication()) + "&mojo_model=" + CommonFunction.getPhoneModel() + "&mojo_normal_odin1=" 
					+ CommonFunction.getNomorlOdin1() + "&mojo_odin1=" + CommonFunction.getOdin1() + "&mojo_open_udid=" + CommonFunction.getOpenUdId()
					+ "&mojo_sysver=" + CommonFunction.getSystemVersion() + "&mojo_odin1=" + CommonFunction.getOdin1() + "&mojo_mac=" + CommonFunction.getLocalMacAddress()).split("[&]");
		} catch (Exception e) {
			// On any failure systemInfo stays null, so getSystemProperty then returns the caller's
			// default for every key.
			e.printStackTrace();
		}
    }
    
	public MojoGapHandler(Launcher activity){
		// Runs the device-field collection before storing the activity.
		this();
		mActivity = activity;
	}
	
	/**
	 * 通知服务器更新相关信息
	 * @param userId
	 * @param userNickName
	 * @param userLevel
	 */
	public void bindUser(String userId, String userNickName, String userLevel) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("userLevel", userLevel);
		map.put("userName", userNickName);
		// The platform status update happens before the push binding, so it still goes out if the
		// binding below fails.
		PlatformManager.getInstance().updateStatus("bindUser", map);
		try {
			// The version name comes from the package manager; any exception here is printed and
			// ignored.
			RedPushResource.bindUser(userId, Launcher.channel, Launcher.instance.getPackageManager().getPackageInfo(Launcher.instance.getPackageName(), 0).versionName, Launcher.instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置设备推送ID
	 * @param playerId 在线PUSH SERVICE ID
	 */
	public void bindPlayerIdToDevice(String playerId) {
		try {
			// The global user id is stored before the online notification task and the
			// registration use playerId.
			GlobalVariables.CURRENT_USER_ID = playerId;
			new NotifyOnlineTask(playerId, GlobalVariables.NOTIFY_ONLINE_LOGIN).execute();
			CommonFunction.sendRegIdToServer(mActivity,playerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the three-argument overload, this only records the id and starts the online
	 * notification, with no platform update or push binding.
	 */
	public void bindUser(String userId) {
		GlobalVariables.CURRENT_USER_ID = userId;
		new NotifyOnlineTask(userId, GlobalVariables.NOTIFY_ONLINE_LOGIN).execute();
	}
	/**
	 * 开启转盘
	 */
	public void playNiuDanAnimation(int type) {
		// Types 1 to 5 each play one video; any other value plays nothing.
		switch (type) {
		case 1:
			AnimationPlayManager.playVideo(R.raw.v_01_niudan_1);
			break;
		case 2:
			AnimationPlayManager.playVideo(R.raw.v_01_niudan_2);
			break;
		case 3:
			AnimationPlayManager.playVideo(R.raw.v_01_niudan_3);
			break;
		case 4:
			AnimationPlayManager.playVideo(R.raw.v_01_niudan_4);
			break;
		case 5:
			AnimationPlayManager.playVideo(R.raw.v_01_niudan_5);
			break;
		}
	}
	
	/**
	 * 使用邀请好友功能, 现在用不到
	 */
	public void inviteFriends() {
	    //the method is not implemented.
	}

	public void disablePushMessage() {
		// Settings store true for the disabled state and false for the enabled state, as in every
		// enable/disable pair below.
		CommonFunction.addSettings(mActivity, "pushmessage", true);
	}
	
	public void enableAnimation() {
		CommonFunction.addSettings(mActivity, "animation", false);
	}
	
	public void disableAnimation() {
		CommonFunction.addSettings(mActivity, "animation", true);
	}
	
	public void enableEffectSound() {
		CommonFunction.addSettings(mActivity, "effectsound", false);
	}
	
	public void disableEffectSound() {
		CommonFunction.addSettings(mActivity, "effectsound", true);
	}
	
	public void enableBgMusic() {
		CommonFunction.addSettings(mActivity, "bgmusic", false);
		// The setting is saved first, then the music is prepared and played.
		mActivity.getSoundServiceConnector().getService().prepareBgMusic();
		mActivity.getSoundServiceConnector().getService().playBgMusic();
	}
	
	public void disableBgMusic() {
		// Music is paused and stopped before the disabled setting is saved.
		mActivity.getSoundServiceConnector().getService().pauseBgMusic();
		mActivity.getSoundServiceConnector().getService().stopBgMusic();
		CommonFunction.addSettings(mActivity, "bgmusic", true);
	}
	
	public void enablePushMessage() {
		CommonFunction.addSettings(mActivity, "pushmessage", false);
	}
	
	/**
	 * Assets take precedence: a file in the asset "cache" folder returns the relative
	 * "cache/name", one only on external storage returns its absolute path, and otherwise null.
	 */
	private String findFile(String file){
		if( this.hasFileInAsset(file) ){
			return "cache/"+file;
		}else if( this.hasFileInSDCard(file)){
			return Launcher.instance.mExternalCachePath+"/"+file;
		}
		return null;
	}
	
	private boolean hasFileInAsset(String file){
		// Existence is tested by opening the asset; any exception, including a missing file,
		// yields false and is printed.
		boolean exists = true;
		
		AssetManager assetManager = Launcher.instance.getAssets();
		
		InputStream input = null;
		
		try{
			input = assetManager.open("cache/"+file);
			if( input==null ){
				exists = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			exists = false;
		}finally{
			if( input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		return exists;
	}
	private boolean hasFileInSDCard(String file){
		File testFile = new File(Launcher.instance.mExternalCachePath+"/"+file);
		return testFile.exists();
	}

	/**
	 * @param filename in cache folder
	 * @param resType resource type e.g. js
	 */
	public void loadresource(String filename, String resType) {
		String file = findFile(filename);
		// When the file is found in neither place, no callback reaches the page.
		if (file != null) loadFinished(file, resType);
	}
	
	private void loadFinished( final String file, final String resType){
		try{
			WebView frontWebView = Launcher.instance.getFrontWebView();
			if( frontWebView !=null ){
				// The callback always passes '1' as its second argument; any Throwable from this
				// call is swallowed.
				frontWebView.loadUrl("javascript:Mojo.gap.loadresourcecallback('" + file + "','1');");
			}
		}catch(Throwable e){
			
		}
	}

	/**
	* 从webview调用原生的登出方法
	*/
	public void clearLoginCookie(){
		PLog.log("clearlogincookie ... ... ...");
		CookieManager cookie = CookieManager.getInstance();
		// Removes every cookie in the WebView cookie store, not only login cookies.
		cookie.removeAllCookie();
	}
	
	public void clearCache(){
		if( CommonFunction.hasSDCardMounted() ){
			File rootDir = Environment.getExternalStorageDirectory();
			// The path is the external storage root plus Android/data/package name/configured
			// cache folder; nothing is cleared without mounted external storage.
			String folderToClear = rootDir+"/Android/data/"+mActivity.getApplicationContext().getPackageName()+File.separator+ConfigurationManager.getInstance().getCacheFolderName();
			CommonFunction.clearFolder(folderToClear,null);
		}
	}
	
	public String getRechargeInfo(String order){
		PLog.log(order);
		// Only logs the order and always returns null.
		return null;
	}
	
	public void setLanguage(String language){
		PLog.log("setLanguage ... ... ...");
	}
	
	public void openForum(String uri){//论坛入口
		Uri forumUri = Uri.parse(uri);
		// ACTION_VIEW lets the system pick the app that handles the URI.
		Intent forumIntent = new Intent(Intent.ACTION_VIEW,forumUri);
		mActivity.startActivity(forumIntent);
	}
	
	public void buffCut(String buffCut){
		PLog.log("buffCut ... ... ...");
	}
	
	public void playSound(String filePath){
		PLog.log("PlaySound:" + filePath);
		mActivity.getSoundServiceConnector().getService().playEfSound(filePath);
	}
	
	public void rebirthAnimationPlay(){
		AnimationPlayManager.playVideo(R.raw.v_03_intensify);
	}
	
	public void rebirthAnimationPlay(String SQLevel,String PZLevel, String JNLevel){
		AnimationPlayManager.playVideo(R.raw.v_03_intensify);
	}
	public void playBattleAnimation(String arg1,String arg2){
		AnimationPlayManager.playVideo(R.raw.v_04_rob);
	}
	public void playCompositeAnimation(String proLevel,String CLType){
		AnimationPlayManager.playVideo(R.raw.v_02_composite);
	}
	public void playIntensifyAnimation(String levelUpType,String isDoom){
		AnimationPlayManager.playVideo(R.raw.v_03_intensify);
	}
	public void playIntensifyAnimation(){
		AnimationPlayManager.playVideo(R.raw.v_03_intensify);
	}
	public void playLevelupAnimation(String isDoom){
	}
	
	public void purchase(final String itemId){
		// Calls within 1000 ms of the last accepted purchase are dropped: accepted at t, dropped
		// at t+500, accepted at t+1200. The first call always passes since the stored time starts
		// at 0.
		if(System.currentTimeMillis() - lastPurchaseTimeStamp > 1000){
			lastPurchaseTimeStamp = System.currentTimeMillis();
			PlatformManager.getInstance().onPurchase(itemId);
		}
	}
	
	public void updatePurchaseStatus(String status){
		PlatformManager.getInstance().updateStatus("PURCHASE", status);
	}
	
	public void playRobAnimation(){
		AnimationPlayManager.playVideo(R.raw.v_04_rob);
	}
	public void requestInput(String app_id){
		
	}
	
	public void selectServer(final String url){
		Launcher.instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String urlWithoutPort = url.replaceFirst(":\\d+", "");
				Launcher.instance.mWebView.loadUrl(urlWithoutPort);
			}
		});
	}
	public void sendMicroBlog(String msg){
		
	}

	public void blockbgmusic() {
		try {
			mActivity.getSoundServiceConnector().getService().pauseBgMusic();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unblockbgmusic() {
		try {
			mActivity.getSoundServiceConnector().getService().playBgMusic();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ratingInGooglePlay(){
		CommonFunction.openRating();
	}
	
	@SuppressLint("NewApi")
	public void hardwareAccel(final String flag){
		Launcher.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Layer types change only on API 11 and later; flags other than "0" and "1" leave
				// the WebView unchanged.
				if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
					if( "0".equals(flag)){
						Launcher.instance.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
					if( "1".equals(flag)){
						Launcher.instance.mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		});
		
	}
	
	public void getChannelId(){
		// These methods pass work to the Launcher as message codes instead of doing it here.
		this.mActivity.sendMsg(MessageHandler.OBTAIN_CHANNEL_ID, null);
	}
	
	public void facebookLogin(){
		this.mActivity.sendMsg(MessageHandler.LOGIN_FACEBOOK, null);
	}
    
	public void showbadge(String badge) {
		this.mActivity.showbadge(badge);
	}
	
	public void getPageVersion(){
		this.mActivity.sendMsg(MessageHandler.GET_WEBVERSION, null);
	}
	/**
	 * 当前页面域名
	 */
	public String getDomain(){
		return ConfigurationManager.getInstance().getProxyBackendServer();
	}
	
    public void openurl(String url){
        boolean openMarket = false;
        if( url==null || "".equals(url) ){
            return;
        }
        PLog.err(url);
        // replace removes every "mojo_" in the URL, not only the prefix, and marks the call for
        // opening the market.
        if( url.startsWith("mojo_")){
            url = url.replace("mojo_", "");
            openMarket = true;
        }
        if( url.contains("localhost:8080")){
            url = url.replace("localhost:8080", ConfigurationManager.getInstance().getProxyBackendServer()+":"+ConfigurationManager.getInstance().getProxyBackendPort());
        }
        if (!url.startsWith("http")){
            url = "http://"+ConfigurationManager.getInstance().getProxyBackendServer()+":"+ConfigurationManager.getInstance().getProxyBackendPort();
        }
        // In the market case only openMarket is called and the rewritten URL is not passed on.
        if(openMarket){
            CommonFunction.openMarket();
        }else{
            this.mActivity.sendMsg(MessageHandler.OPEN_APP_COMMENT, url);
        }
    }
    
    public void openTpActivityCenter() {}
    public void openTpCenter() {}
    public void openTpMoreApp() {}
    public void openTpRankView() {}
    public void lockBattle(final String flag) {
        Launcher.instance.runOnUiThread(
                new Runnable(){

                    @Override
                    public void run() {
                        try{
                            // Menu child 3 shows the locked image for "1" and the normal image for
                            // anything else, including null; exceptions are caught here.
                            if("1".equals(flag) ){
                                
                                ((ImageView)Launcher.instance.mMenuView.getChildAt(3)).setImageResource(R.drawable.menu_item_4_lock);
                            }else{
                                ((ImageView)Launcher.instance.mMenuView.getChildAt(3)).setImageResource(R.drawable.menu_item_4);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                
                });
    }
    public void lockRob(final String flag) {
        Launcher.instance.runOnUiThread(
                new Runnable(){

                    @Override
                    public void run() {
                        // Same switch for menu child 2, without a catch, so a missing or
                        // non-ImageView child throws on the UI thread.
                        if( "1".equals(flag) ){
                            
                            ((ImageView)Launcher.instance.mMenuView.getChildAt(2)).setImageResource(R.drawable.menu_item_3_lock);
                        }else{
                            ((ImageView)Launcher.instance.mMenuView.getChildAt(2)).setImageResource(R.drawable.menu_item_3);
                        }
                    }
                
                });
        
    }
    public void showMallIcon() {
        this.mActivity.sendMsg(MessageHandler.SHOW_MALL, null);
    }
    public void hideMallIcon() {
        this.mActivity.sendMsg(MessageHandler.HIDE_MALL, null);
    }
    public void highlightMenuItem(int index) {
        // The menu index travels as a string in the message.
        this.mActivity.sendMsg(MessageHandler.COVER_BUTTON, String.valueOf(index));
    }
    
    public void openTpCenter(String arg0){
    	PLog.log("openTpCenter ... ... ...");
    }
	public void showMallIcon(String arg0){
		PLog.log("showMallIcon ... ... ...");
		// Unlike the no-argument overload, which sends SHOW_MALL, this sets menu child 5's image
		// directly.
		Launcher.instance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((ImageView)Launcher.instance.mMenuView.getChildAt(5)).setImageResource(R.drawable.menu_item_6);
			}
		});
	}
	
	public void hideMallIcon(String arg0){
		PLog.log("hideMallIcon ... ... ...");
		// Sets menu child 5 directly, as the one-argument showMallIcon does, instead of sending
		// HIDE_MALL.
		Launcher.instance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((ImageView) Launcher.instance.mMenuView.getChildAt(5)).setImageResource(R.drawable.menu_item_6_new);
			}
	    });
	}
	
	/**
	 * Matches by prefix, so "mojo_mo" returns the mobile country code entry. The value is the text
	 * between the first and second "="; an entry like "mojo_mac=" has no value part, the index
	 * throws, and def is returned.
	 */
	public String getSystemProperty(String key,String def){
	    try{
    	    if(this.systemInfo!=null){
    		   for( String info : this.systemInfo){
    			  if(info.startsWith(key)){
    				  return info.split("=")[1];
    			  } 
    		   }
    	    }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
		return def;
	}
	
	public void toPickServer(){
		// The platform is notified before the main WebView is blanked with about:blank.
		PlatformManager.getInstance().onPreludeEnd();
		Launcher.instance.mWebView.loadUrl("about:blank");
	}
	
	public void play(){
		AnimationPlayManager.playVideo(R.raw.a_00_splash);
	}
}
