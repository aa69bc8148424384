/*
 * Holds the app's configuration in a lazily created singleton whose fields stay null or zero until
 * init runs. init reads a properties file from the classpath, copies raw values into fields, and
 * builds full URLs by prefixing relative paths with hostUrl or, for the two version checks,
 * backendUrl. The rest is getters over those fields, plus setFetchUrlUrl, which overwrites one
 * derived URL. Call getInstance, then init, before using any getter; calling init again rebuilds
 * the menu lists and reassigns every field it reaches.
 */
package com.dornetia.mojodroid.config;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.platform.PlatformManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class ConfigurationManager {

	/**
	 * Created on the first getInstance call and never reset.
	 */
	private static ConfigurationManager instance = null;
	private int gameServerPort;
	private String cacheFolderName;
	
	private String hostUrl;
	private String backendUrl;
	private String cdnUrl;
	private String cdnPattern;
	private String cdnBackendServer;
	private String entranceRelUrl;
	private String entranceUrl;
	private String standardRelUrl;
	private String standardUrl;
	private String registRelUrl;
	private String registUrl;
	private int menuItemCount;
	/**
	 * Parallel lists of Strings: entry i of lstMenuItemUrl is hostUrl followed by entry i of
	 * lstMenuItemRelUrl.
	 */
	private ArrayList lstMenuItemUrl;
	private ArrayList lstMenuItemRelUrl;
	private String clientVersionCheckRelUrl;
	private String clientVersionCheckUrl;
	private String fetchUrlUrl;
	private String fetchUrlRelUrl;
	private String notifyOnlineUrl;
	private String notifyOnlineRelUrl;

	/**
	 * The default 6 remains only if init never assigns menu_more_index successfully.
	 */
	private int menuMoreIndex = 6;
	
	private String sponsorPayAppId;
	private String sponsorPayUserId;
	private String sponsorPayToken;
	
	private String deviceSyncUrl;
	private String pageVersionCheckUrl;
	private String pageVersionCheckRelUrl;
	
	private String iapProductInfoUrl;
	private String iapProductInfoRelUrl;
	private String iapReceiptVerifyRelUrl;
	private String iapReceiptVerifyUrl;
	private String iapRmSyncRelUrl;
	private String iapRmSyncUrl;
	
	private String apnsRegistRelUrl;
	private String apnsRegistUrl;

	private String unifiedRelUrl;
	private String unifiedUrl;
	private String maintainRelUrl;
	private String maintainUrl;
	
	private String cachedPageVersion;
	
	private String proxyBackendServer;
	private int proxyBackendPort;
	private int proxyLocalhostPort;
	private String oauthUrl;
	private String faceBookId;
	private String entityImgRelPath;
	private String incrossAppId;
	
	private String tStorePurchaseRelurl;
	private String tStorePurchaseUrl;
	
	private String tStorePurchaseRelurlV3;
	private String tStorePurchaseUrlV3;
	
	private String gcmRelurl;
	private String gcmUrl;
	
	private String channelId;
	
	private String tapjoyAppId;
	private String tapjoyAppSecretKey;
	
	private String chartboostAppId;
	private String chartboostSignature;
	
	/**
	 * synchronized so concurrent first calls create a single instance; the constructor loads
	 * nothing.
	 */
	public static synchronized ConfigurationManager getInstance() {
		if (instance == null)
			instance = new ConfigurationManager();

		return instance;
	}

	private ConfigurationManager() {
	}

	public String getApnsRegistRelUrl() {
		return apnsRegistRelUrl;
	}

	public String getApnsRegistUrl() {
		return apnsRegistUrl;
	}

	public String getBackendUrl() {
		return backendUrl;
	}

	public String getCacheFolderName() {
		return cacheFolderName;
	}

	public String getCachedPageVersion() {
		return cachedPageVersion;
	}

	public String getCdnBackendServer() {
		return cdnBackendServer;
	}

	public String getCdnPattern() {
		return cdnPattern;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChartBoostAppId() {
		return chartboostAppId;
	}
	
	public String getChartBoostSignature() {
		return chartboostSignature;
	}
	
	public String getCheckClientVersionUrl() {
		return clientVersionCheckUrl;
	}

	public String getDeviceSyncUrl() {
		return deviceSyncUrl;
	}

	public String getEntityImgRelPath() {
		return entityImgRelPath;
	}

	public String getEntranceRelUrl() {
		return entranceRelUrl;
	}

	public String getEntranceUrl() {
		return entranceUrl;
	}

	public String getFaceBookAppId() {
		return faceBookId;
	}

	public String getFetchUrlUrl() {
		return fetchUrlUrl;
	}

	public int getGameServerPort() {
		return gameServerPort;
	}

	public String getGcmUrl() {
		return gcmUrl;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public String getIapProductInfoRelUrl() {
		return iapProductInfoRelUrl;
	}

	public String getIapProductInfoUrl() {
		return iapProductInfoUrl;
	}

	public String getIapReceiptVerifyRelUrl() {
		return iapReceiptVerifyRelUrl;
	}

	public String getIapReceiptVerifyUrl() {
		return iapReceiptVerifyUrl;
	}

	public String getIapRmSyncUrl() {
		return iapRmSyncUrl;
	}

	public String getIncrossAppId() {
		return incrossAppId;
	}

	public ArrayList getLstMenuItemRelUrl() {
		return lstMenuItemRelUrl;
	}

	public ArrayList getLstMenuItemUrl() {
		return lstMenuItemUrl;
	}

	public String getMaintainRelUrl() {
		return maintainRelUrl;
	}

	public String getMaintainUrl() {
		return maintainUrl;
	}

	public int getMenuItemCount() {
		return menuItemCount;
	}

	public int getMenuMoreIndex() {
		return menuMoreIndex;
	}

	public String getNotifyOnlineUrl() {
		return notifyOnlineUrl;
	}

	public String getOAuthUrl() {
		return oauthUrl;
	}

	public String getPageVersionCheckRelUrl() {
		return pageVersionCheckRelUrl;
	}

	public String getPageVersionCheckUrl() {
		return pageVersionCheckUrl;
	}
	
	public int getProxyBackendPort() {
		return proxyBackendPort;
	}

	public String getProxyBackendServer() {
		return proxyBackendServer;
	}

	public int getProxyLocalhostPort() {
		return proxyLocalhostPort;
	}

	public String getRegistRelUrl() {
		return registRelUrl;
	}

	public String getRegistUrl() {
		return registUrl;
	}

	public String getSponsorPayAppId() {
		return sponsorPayAppId;
	}

	public String getSponsorPayToken() {
		return sponsorPayToken;
	}

	public String getSponsorPayUserId() {
		return sponsorPayUserId;
	}

	public String getStandardRelUrl() {
		return standardRelUrl;
	}

	public String getStandardUrl() {
		return standardUrl;
	}
	
	public String getTStorePurchaseUrl() {
		return tStorePurchaseUrl;
	}
	
	public String getTStorePurchaseUrlV3() {
		return tStorePurchaseUrlV3;
	}

	public String getTapjoyAppId() {
		return tapjoyAppId;
	}

	public String getTapjoyAppSecretKey() {
		return tapjoyAppSecretKey;
	}
	
	public String getUnifiedRelUrl() {
		return unifiedRelUrl;
	}

	public String getUnifiedUrl() {
		return unifiedUrl;
	}
	
	/**
	 * The lists are replaced before any loading, so after init the list getters return non-null
	 * lists even if every later step fails.
	 */
	public void init() {
		lstMenuItemUrl = new ArrayList();
		lstMenuItemRelUrl = new ArrayList();

		Properties props = null;
		try {
			// Inside the load try, so an exception here skips loading and leaves props null; the
			// next block then throws on its first getProperty and assigns nothing.
			PlatformManager.setActivity(Launcher.instance);
			props = new Properties();
			// Resolved from the classpath root; a missing resource gives null, props.load then
			// throws into the catch below, and props stays empty.
			InputStream in = this.getClass().getResourceAsStream("/com/dornetia/mojodroid/config/config.properties");
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}

		// Assignments run in order inside one try: the first throw, such as Integer.valueOf on a
		// missing numeric key (NumberFormatException), ends the block and leaves every later field
		// at its previous value, null or zero on a first call.
		try {
			sponsorPayAppId = props.getProperty("sponsor_pay_app_id");
			sponsorPayUserId = props.getProperty("sponsor_pay_user_id");
			sponsorPayToken = props.getProperty("sponsor_pay_token");
			gameServerPort = Integer.valueOf(props.getProperty("game_server_port"));
			cacheFolderName = props.getProperty("cache_folder");
			hostUrl = props.getProperty("host_url");
			backendUrl = props.getProperty("backend_url");
			cdnUrl = props.getProperty("cdn_url");
			cdnPattern = props.getProperty("cdn_pattern");
			cdnBackendServer = props.getProperty("cdn_backend_server");
			entranceRelUrl = props.getProperty("entrance_relurl");
			// Plain concatenation: hostUrl "H" and entrance_relurl "/e" give "H/e"; a missing key
			// puts the text "null" into the result instead of throwing.
			entranceUrl = hostUrl + entranceRelUrl;
			standardRelUrl = props.getProperty("standard_reurl");
			standardUrl = hostUrl + standardRelUrl;
			registRelUrl = props.getProperty("regist_relurl");
			registUrl = hostUrl + registRelUrl;
			menuItemCount = Integer.valueOf(props.getProperty("menu_item_count"));
			menuMoreIndex = Integer.valueOf(props.getProperty("menu_more_index"));
			// Reads keys menu_item_relurl_1 to menu_item_relurl_N into a 0-based list; with N = 3
			// and only key 2 set to "r2", the relative list is "", "r2", "" and the URL list is
			// "H", "Hr2", "H".
			for (int i = 0; i < menuItemCount; i++) {
				String currentRelUrl = props.getProperty("menu_item_relurl_" + (i + 1));
				if (currentRelUrl == null)
					currentRelUrl = "";
				lstMenuItemRelUrl.add(currentRelUrl);
				lstMenuItemUrl.add(hostUrl + currentRelUrl);
			}
			// Always keep at least one menu item, falling back to the entrance page
			if (lstMenuItemUrl.size() == 0) {
				String currentRelUrl = props.getProperty("menu_item_relurl_1");
				if (currentRelUrl == null)
					currentRelUrl = entranceRelUrl;
				lstMenuItemRelUrl.add(currentRelUrl);
				lstMenuItemUrl.add(hostUrl + currentRelUrl);
			}

			clientVersionCheckRelUrl = props.getProperty("client_version_check_relurl");
			// Built on backendUrl, not hostUrl.
			clientVersionCheckUrl = backendUrl + clientVersionCheckRelUrl;

			notifyOnlineRelUrl = props.getProperty("notify_online_relurl");
			notifyOnlineUrl = hostUrl + notifyOnlineRelUrl;

			// setFetchUrlUrl can later replace this full URL without touching fetchUrlRelUrl.
			fetchUrlRelUrl = props.getProperty("menu_item_url_relurl");
			fetchUrlUrl = hostUrl + fetchUrlRelUrl;

			// No relative part is kept for this URL, only the full one.
			deviceSyncUrl = hostUrl + props.getProperty("device_sync_address");
			
			// Only the relative part is set here; the full URL needs proxyBackendPort, parsed
			// further down.
			pageVersionCheckRelUrl = props.getProperty("page_version_check_relurl");
	
			iapReceiptVerifyRelUrl = props.getProperty("iap_receipt_verify_relurl");
			iapReceiptVerifyUrl = hostUrl + iapReceiptVerifyRelUrl;
	
			iapProductInfoRelUrl = props.getProperty("iap_product_info_relurl");
			iapProductInfoUrl = hostUrl + iapProductInfoRelUrl;
	
			iapRmSyncRelUrl = props.getProperty("iap_rm_sync_relurl");
			iapRmSyncUrl = hostUrl + iapRmSyncRelUrl;
	
			apnsRegistRelUrl = props.getProperty("apns_regist_relurl");
			apnsRegistUrl = hostUrl + apnsRegistRelUrl;
	
			unifiedRelUrl = props.getProperty("unified_relurl");
			unifiedUrl = hostUrl + unifiedRelUrl;
	
			maintainRelUrl = props.getProperty("maintain_relurl");
			maintainUrl = hostUrl + maintainRelUrl;
	
			faceBookId = props.getProperty("facebook_app_id");
			
			cachedPageVersion = props.getProperty("cached_page_version");
			
			proxyBackendServer = props.getProperty("proxy_backend_server");
			proxyBackendPort = Integer.valueOf(props.getProperty("proxy_backend_port"));
			proxyLocalhostPort = Integer.valueOf(props.getProperty("proxy_localhost_port"));
			// Must follow the port parse above: backendUrl "B", port 8080 and relative part "/v"
			// give "B:8080/v".
			pageVersionCheckUrl = backendUrl + ":" + proxyBackendPort + pageVersionCheckRelUrl;
	
			oauthUrl = props.getProperty("oauth_url");
	
			entityImgRelPath = props.getProperty("entity_image_relative_path");

			incrossAppId = props.getProperty("incross_app_id");
			
			tStorePurchaseRelurl = props.getProperty("tstore_purchase_relurl");
			tStorePurchaseUrl = hostUrl + tStorePurchaseRelurl;	
			
			tStorePurchaseRelurlV3 = props.getProperty("tstore_purchase_relurlv3");
			tStorePurchaseUrlV3 = hostUrl + tStorePurchaseRelurlV3;
			
			gcmRelurl = props.getProperty("gcm_relurl");
			gcmUrl = hostUrl + gcmRelurl;
			
			channelId = props.getProperty("channel_id");
			
			tapjoyAppId = props.getProperty("tapjoy_app_id");
			tapjoyAppSecretKey = props.getProperty("tapjoy_app_secret_key");
			
			chartboostAppId = props.getProperty("chartboost_app_id");
			chartboostSignature = props.getProperty("chartboost_app_signature");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the URL derived in init; a later init call recomputes it from hostUrl.
	 */
	public void setFetchUrlUrl(String fetchUrlUrl) {
		this.fetchUrlUrl = fetchUrlUrl;
	}

}
