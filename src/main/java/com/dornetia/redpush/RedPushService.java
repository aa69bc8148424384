/*
 * A foreground Android service that keeps a push WebSocket open to one of a list of server
 * addresses and relays incoming messages as broadcasts to its own package. On creation it gets the
 * server-minus-device clock offset, cached for one calendar day in the "redpushIpList"
 * preferences, then checkHistory starts a five-minute reconnect loop that calls wsConnect. When no
 * address list is loaded, wsConnect posts a message to the handler, which reuses the same-day
 * stored list or fetches a new one over HTTP, then calls wsConnect again. If the server closes
 * with the not-acceptable code, the socket timers stop and HTTP polling takes over until a network
 * change restarts the loop. All timers share one single-thread scheduled executor.
 */
package com.dornetia.redpush;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dornetia.redpush.resource.RedPushResource;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RedPushService extends Service {
	public static String SERVICE_NAME = "com.dornetia.redpush.RedPushService";
	public static final String SPF_PRE = "redpush";
	public static String REDPUSH_UUID;
	/**
	 * Server addresses; each entry still carries one wrapping character at each end, which
	 * getWSUrl strips before use.
	 */
	public static String ipArray[] = null;
	/**
	 * Round-robin index into ipArray, advanced by every getWSUrl call.
	 */
	public static int nowIP = 0;
	/**
	 * Server time minus device time in milliseconds, set from the server response or from the
	 * value stored the same day.
	 */
	public static long timeBlance = 0;
	public static long pingStart;
	public static final int IPDATA_CALLBACK_TAG = 100;
	public static final int IPLIST_GET_TAG = 102;
	public static final int TIMEBALANCE_GET_TAG = 103;

	/**
	 * Single-thread executor that runs every timer; releaseResource shuts it down and nulls it,
	 * and the timer starters recreate it lazily.
	 */
	public ScheduledExecutorService seService = null;
	public WebSocketConnection wsc;
	public ScheduledFuture pingFuture;
	public Runnable pingTask;

	public ScheduledFuture wscFuture;
	public Runnable wscTask;

	public ScheduledFuture spFuture;
	public Runnable spTask;

	public ScheduledFuture timeFuture;
	public Runnable timeTask;

	/**
	 * The first onStart skips checkConnect because onCreate has already started the connect chain.
	 */
	public boolean isFirstStart = true;
	/**
	 * Set just before connect() and cleared on open, on close or when connect() throws, so the
	 * network receiver and checkConnect don't start a second attempt.
	 */
	public boolean isConnecting = false; // 当前是否正在连接
	/**
	 * True while HTTP polling replaces the WebSocket, after the server closed with the
	 * not-acceptable code.
	 */
	public boolean isSPTag = false;
	/**
	 * Time of the last network change that was acted on, used to ignore changes less than 60
	 * seconds apart.
	 */
	public long lastNetChange = 0;

	public BroadcastReceiver receiver;

	/**
	 * 300 * 1000 = 300000 ms (five minutes) between reconnect checks; pings go out 180000 ms
	 * (three minutes) after an open or a pong.
	 */
	public long wscTimerBlance = 300 * 1000;
	public long pingTimerBlance = 180 * 1000;

	/**
	 * Background HTTP threads post their results here, so preference writes and the follow-up
	 * wsConnect run on the thread that created the service.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IPDATA_CALLBACK_TAG:
				if (msg.obj != null) {
					// Drops the first and last character of the body and splits on commas; for
					// example ["a","b"] becomes the entries "a" and "b", each still quoted for
					// getWSUrl to strip.
					String data = msg.obj.toString().substring(1, msg.obj.toString().length() - 1);
					ipArray = ipFilter(data.split(","));
					if (ipArray != null && ipArray.length > 0) {
						// Only a non-empty filtered list is stored, and storing it also triggers
						// wsConnect.
						addIpNative(TextUtils.join(",", ipArray));// 保存到本地
					}
				}
				break;
			case IPLIST_GET_TAG:
				RedPushUtils.writeLog("=========iparry==null");
				// Sent by wsConnect when no address list is loaded.
				getIpNative();
				break;
			case TIMEBALANCE_GET_TAG:
				RedPushUtils.writeLog("-------------handler");
				if (msg.obj != null) {
					// The body is parsed as a millisecond timestamp in addTimeNative.
					addTimeNative(msg.obj.toString());
				}
				break;
			}
		}
	};

	/**
	 * Precondition: ipArray is non-null and nowIP is within its bounds.
	 */
	public static String getWSUrl() {
		StringBuilder builder = new StringBuilder();
		RedPushUtils.writeLog("ipArray---=" + ipArray + ",--nowIp=" + nowIP);
		String ws = ipArray[nowIP];
		// Strips the wrapping character from each end of the address and appends the device id as
		// the last path segment.
		String path = builder.append("ws://").append(ws.substring(1, ws.length() - 1))
				.append("/gaas-pns-connection/v1/websocket/").append(REDPUSH_UUID).toString();
		RedPushUtils.writeLog("wsUrl==" + path);
		// Moves to the next address, wrapping to 0, so each connect attempt tries a different
		// server; with three addresses, index 2 is used and the index resets to 0.
		if (nowIP < ipArray.length - 1) {
			nowIP++;
		} else {
			nowIP = 0;
		}
		return path;
	}

	/**
	 * Drops null entries and the literal text "null", and returns null rather than an empty array;
	 * for example ["x", "null"] gives ["x"].
	 */
	public static String[] ipFilter(String[] ips) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < ips.length; i++) {
			if (ips[i]!=null&&!"null".equals(ips[i])) {
				list.add(ips[i]);
			}
		}
		if (list.size() != 0) {
			RedPushUtils.writeLog("list--" + list.toString());
			String ipList[] = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ipList[i] = list.get(i);
			}
			return ipList;
		} else {
			return null;
		}

	}

	// 将ip地址更新到本地数据库
	public void addIpNative(String data) {
		// Stores today's date as yyyyMMdd next to the list, so getIpNative reuses the list only on
		// the same calendar day.
		String time = new SimpleDateFormat("yyyyMMdd").format(new Date().getTime());
		RedPushUtils.writeLog("--tody--" + time);
		SharedPreferences mSp = getSharedPreferences(SPF_PRE + "IpList", MODE_PRIVATE);
		Editor edit = mSp.edit();
		edit.putString("ipDate", time);
		edit.putString("ipData", data);
		edit.commit();
		wsConnect();
	}

	/**
	 * Runs on a new thread per call; only a 200 response reaches the handler, and other statuses
	 * or errors end here with no retry, leaving the next attempt to a later wsConnect.
	 */
	public void getIpList() {
		final AndroidHttpClient client = AndroidHttpClient.newInstance("REDPUSH");
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = RedPushResource.getWSURL();
					// 30-second connect timeout; the client is closed in finally whatever the
					// outcome.
					client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
					HttpGet getRequest = new HttpGet(url);
					getRequest.addHeader("charset", HTTP.UTF_8);
					getRequest.addHeader("Content-Type", "application/json");
					getRequest.addHeader("Connection", "close");
					getRequest.addHeader("Auth", RedPushUtils.getAuth());
					HttpResponse response = client.execute(getRequest);
					RedPushUtils.writeLog("redpush--code=" + response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200) {
						String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						Message msg = new Message();
						msg.what = IPDATA_CALLBACK_TAG;
						msg.obj = res;
						RedPushUtils.writeLog("ipList--" + res);
						handler.sendMessage(msg);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (client != null) {
						client.close();
					}
				}
			}
		});
		mThread.start();
	}

	// 验证本地记录的时间差是否超过一天
	public void checkTimeBlance() {
		String curTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
		SharedPreferences mSp = getSharedPreferences(SPF_PRE + "IpList", MODE_PRIVATE);
		String lastBalanceDate = mSp.getString("lastBalanceDate", "");
		RedPushUtils.writeLog("----------555--");
		// A stale or missing date refetches the offset only when online; offline, neither branch
		// reaches checkHistory, so the reconnect loop is not started from here.
		if (!lastBalanceDate.equals(curTime)) {
			if (RedPushUtils.isConnectToNet(getApplicationContext())) {
				timeTimer();
			}
		} else {
			// 时间差没有过期，使用本地记录
			RedPushUtils.writeLog("-----000");
			// Same-day offset is reused and the connect schedule starts at once.
			timeBlance = mSp.getLong("lastBalanceData", 0);
			checkHistory();
		}
	}

	// 验证当前服务器地址是否超过一天
	public void getIpNative() {
		String curTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
		SharedPreferences mSp = getSharedPreferences(SPF_PRE + "IpList", MODE_PRIVATE);
		String ipDate = mSp.getString("ipDate", "");
		// A list stored on an earlier day is refetched when online; on the same day the stored
		// comma-joined list is split back into ipArray and used directly.
		if (!ipDate.equals(curTime)) {
			if (RedPushUtils.isConnectToNet(getApplicationContext())) {
				getIpList();
			}
		} else {
			ipArray = mSp.getString("ipData", "").split(",");
			if (ipArray != null && ipArray.length > 0) {
				wsConnect();
			}
		}
	}

	// 将服务器时间差记录到本地
	public void addTimeNative(String balanceData) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		long serverTime = Long.parseLong(balanceData);
		RedPushUtils.writeLog("===servertt===" + serverTime);
		// Offset = server time minus device time; for example a server time of 1000500 against a
		// device time of 1000000 gives 500.
		timeBlance = serverTime - System.currentTimeMillis();
		RedPushUtils.writeLog("---timebalance--" + timeBlance);
		SharedPreferences kSp = getSharedPreferences(SPF_PRE + "IpList", MODE_PRIVATE);
		Editor et = kSp.edit();
		et.putLong("lastBalanceData", timeBlance);
		et.putString("lastBalanceDate", dateFormat.format(new Date()));
		et.commit();
		// Recording the offset is what continues into the connect schedule when the offset had to
		// be fetched.
		checkHistory();
	}

	/**
	 * 获取与服务器的时间差值
	 */
	public void timeTimer() {
		RedPushUtils.writeLog("------tttt");
		RedPushUtils.writeLog("------rrrrrr===" + timeTask);
		// The runnable is built once and reused by later calls.
		if (timeTask == null) {
			RedPushUtils.writeLog("------555666===" + timeTask);
			timeTask = new Runnable() {
				@Override
				public void run() {
					AndroidHttpClient timeClient = AndroidHttpClient.newInstance("REDPUSH");
					try {
						String url = RedPushResource.getTimeBlanceUrl();
						RedPushUtils.writeLog("-------------timelog==" + url);
						timeClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
						HttpGet getRequest = new HttpGet(url);
						getRequest.addHeader("charset", HTTP.UTF_8);
						getRequest.addHeader("Content-Type", "application/json");
						getRequest.addHeader("Connection", "close");
						HttpResponse response = timeClient.execute(getRequest);
						RedPushUtils.writeLog("--------333-");
						RedPushUtils.writeLog("redpush--timebalance--code=" + response.getStatusLine().getStatusCode());
						if (response.getStatusLine().getStatusCode() == 200) {
							// A 200 cancels the repeating fetch through the executor, so the
							// cancel runs after this run finishes; failures are swallowed and
							// retried after the fixed delay.
							taskCancel(timeFuture, 0);
							String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							Message msg = new Message();
							msg.what = TIMEBALANCE_GET_TAG;
							msg.obj = res;
							handler.sendMessage(msg);
						}
					} catch (Throwable e) {
					} finally {
						if (timeClient != null) {
							timeClient.close();
						}
					}
				}
			};
		}
		RedPushUtils.writeLog("------nuuuu===" + seService);
		if (seService == null) {
			seService = Executors.newScheduledThreadPool(1);
		}
		RedPushUtils.writeLog("------hhhh===" + seService);
		// First fetch runs immediately, then repeats every 300000 ms until a 200 arrives.
		timeFuture = seService.scheduleWithFixedDelay(timeTask, 0, 300 * 1000, TimeUnit.MILLISECONDS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service works only through start requests and broadcasts.
		return null;
	}

	// 在服务被创建时调用此方法
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		// The context must be set before the other RedPushUtils calls below.
		RedPushUtils.setContext(getApplicationContext());
		// Runs in the foreground with notification id 1 and an empty notification.
		startForeground(1, new Notification());
		wsc = new WebSocketConnection();
		// The device id must be set before any WebSocket URL is built.
		REDPUSH_UUID = RedPushUtils.getUUID();
		// The executor must exist before checkTimeBlance, because checkHistory schedules on it
		// without a null check.
		if (seService == null) {
			seService = Executors.newScheduledThreadPool(1);
		}
		checkTimeBlance();
		RedPushUtils.writeLog("oncreate");
	}

	@Override
	public void onDestroy() {
		RedPushUtils.writeLog("desrtory");
		// Timers and the socket are released before the receiver is unregistered.
		releaseResource();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		stopForeground(true);
	}

	// 该service初始化创建成功后会调用此方法
	@Override
	public void onStart(final Intent intent, int startId) {
		RedPushUtils.writeLog("onservice--start");
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(RedPushResource.getPushNetChangeAction());
		intentfilter.addAction(RedPushResource.getPushExitAction());
		intentfilter.addAction(RedPushResource.getPushStartAction());
		intentfilter.addAction(RedPushResource.getReSetNotice());
		// Each start replaces the previous receiver, so only one is registered at a time.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		registerReceiver(receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(RedPushResource.getPushNetChangeAction())) {
					if (RedPushUtils.isConnectToNet(getApplicationContext())) {
						long nowTime = new Date().getTime();
						RedPushUtils.writeLog("---------nowTIme===" + (nowTime - lastNetChange));
						// Changes closer than 60 seconds to the last handled one are ignored; for
						// example changes at 0 s and 30 s act only once.
						if (nowTime - lastNetChange > 60 * 1000) {
							lastNetChange = nowTime;
							// In polling mode a network change stops polling and restarts the
							// WebSocket reconnect loop.
							if (isSPTag) {
								RedPushUtils.writeLog("-----issptag===true");
								taskCancel(spFuture, 0);
								isSPTag = false;
								isConnecting = true;
								retryTimer();
							} else {
								// Otherwise it connects only when the socket is down and no
								// attempt is in progress.
								if (!wsc.isConnected()&&!isConnecting) {
									RedPushUtils.writeLog("------to--connect---");
									wsConnect();
								}
							}
						}
					}
				} else if (intent.getAction().equals(RedPushResource.getPushExitAction())) {
					// The exit action tears everything down and stops the service.
					releaseResource();
					unregisterReceiver(this);
					receiver = null;
					stopSelf();
				} else if (intent.getAction().equals(RedPushResource.getPushStartAction())) {
				} else if (intent.getAction().equals(RedPushResource.getReSetNotice())) {
				}
			}
		}, intentfilter);
		// Later start requests only check the connection, since the timers are already set up.
		if (!isFirstStart) {
			checkConnect();
		}
		isFirstStart = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RedPushUtils.writeLog("onstartCommand");
		RedPushUtils.setContext(getApplicationContext());
		// The base implementation calls onStart(intent, startId), where the receiver is
		// registered.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * Cancels on the executor after time ms, so the cancel waits behind any running task on the
	 * single thread; a null future makes that task fail inside the executor, never reaching the
	 * caller, and without an executor nothing is cancelled.
	 */
	public void taskCancel(final ScheduledFuture future, long time) {
		if (seService != null) {
			seService.schedule(new Runnable() {

				@Override
				public void run() {
					future.cancel(true);
				}
			}, time, TimeUnit.MILLISECONDS);
		}
	}

	public void checkConnect() {
		// Skipped while polling or while an attempt is in progress.
		if (!isSPTag && !isConnecting) {
			// 已经连接中的时候不会在进行连接
			if (wsc == null || !wsc.isConnected()) {
				RedPushUtils.writeLog("--checkConnect--");
				wsConnect();
			}
		}
	}

	public void releaseResource() {
		// Each future is cancelled through the executor before the executor is shut down below, so
		// those cancel tasks are queued first.
		if (pingFuture != null) {
			taskCancel(pingFuture, 0);
			pingFuture = null;
		}
		if (pingTask != null) {
			pingTask = null;
		}

		if (wscFuture != null) {
			taskCancel(wscFuture, 0);
			wscFuture = null;
		}
		if (wscTask != null) {
			wscTask = null;
		}

		if (spFuture != null) {
			taskCancel(spFuture, 0);
			spFuture = null;
		}
		if (spTask != null) {
			spTask = null;
		}

		if (seService != null) {
			seService.shutdown();
			seService = null;
		}
		// The socket is disconnected and dropped only when it is connected.
		if (wsc != null && wsc.isConnected()) {
			wsc.disconnect();
			wsc = null;
		}
	}
	
	/**
	 * Keeps the five-minute reconnect cycle aligned with the last recorded start across service
	 * restarts.
	 */
	public void checkHistory() {
		final SharedPreferences lastSp = getSharedPreferences(SPF_PRE + "IpList", MODE_PRIVATE);
		final Editor edit = lastSp.edit();
		long lastStartDate = lastSp.getLong("lastStartDate", 0);
		long nextTime = wscTimerBlance;
		// With no recorded start, the time is stored and the loop starts immediately.
		if (lastStartDate == 0) {
			RedPushUtils.writeLog("--checkhistory--==0");
			edit.putLong("lastStartDate", System.currentTimeMillis());
			edit.commit();
			initPingTask();
			retryTimer();
		} else {
			long nowTime = System.currentTimeMillis();
			// Remaining wait = 300000 minus time since the last start, floored at 0; a start
			// 120000 ms ago gives 180000 ms, and one 400000 ms ago gives 0.
			long timeLeft = wscTimerBlance - (nowTime - lastStartDate);
			if (timeLeft > 0) {
				nextTime = timeLeft;
			} else {
				nextTime = 0;
			}
			RedPushUtils.writeLog("--checkhistory--nexttime--" + nextTime + ",--timeblance--" + timeLeft + ",lastDate=="
					+ lastStartDate + ",==wsctimeblacne=" + wscTimerBlance);
			seService.schedule(new Runnable() {
				@Override
				public void run() {
					// The new start time is recorded when the delayed start actually runs.
					edit.putLong("lastStartDate", System.currentTimeMillis());
					edit.commit();
					// Only builds the ping runnable; pings are scheduled by pingTimer once the
					// socket opens.
					initPingTask();
					retryTimer();
				}
			}, nextTime, TimeUnit.MILLISECONDS);
		}
	}

	public void retryTimer() {
		try {
			if (wscTask == null) {
				initRetryTimer();
			}
			if (seService == null) {
				seService = Executors.newScheduledThreadPool(1);
			}
			// Checks immediately, then every wscTimerBlance ms after each run ends; scheduling
			// errors are swallowed.
			wscFuture = seService.scheduleWithFixedDelay(wscTask, 0, wscTimerBlance, TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
		}
	}
	
	public void initPingTask() {
		if (pingTask == null) {
			pingTask = new Runnable() {

				@Override
				public void run() {
					RedPushUtils.writeLog("initpingTask--run");
					// Pings only a connected socket, with a fixed payload, and does not reschedule
					// itself.
					if (wsc != null && wsc.isConnected()) {
						RedPushUtils.writeLog("initpingTask--go--in");
						byte[] mdata = { (byte) 137, (byte) 128, 0, 0, 0, 0 };
						wsc.sendPingMessage(mdata);
					}
				}
			};
		}
	}

	public void initRetryTimer() {
		wscTask = new Runnable() {

			@Override
			public void run() {
				// Each tick recreates a missing connection object and resets a disconnected one
				// before calling wsConnect; a connected socket is left alone.
				if (wsc == null) {
					wsc = new WebSocketConnection();
				}
				if (!wsc.isConnected()) {
					RedPushUtils.writeLog("retryTime--not--connecting");
					try {
						wsc.disconnect();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					wsConnect();
				} else {
					RedPushUtils.writeLog("retryTime---connecting");
				}
			}
		};
	}

	public void pingTimer() {
		try {
			RedPushUtils.writeLog("pingTimer--go--in");
			if (pingFuture != null) {
				taskCancel(pingFuture, 0);
			}
			if (seService == null) {
				seService = Executors.newScheduledThreadPool(1);
			}
			initPingTask();
			// One-shot ping after 180000 ms; the pong handler calls pingTimer again, so pings
			// continue only while pongs arrive.
			pingFuture = seService.schedule(pingTask, pingTimerBlance, TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
		}
	}

	/**
	 * One poll: a 200 response is parsed as a JSON array, and a non-empty array is broadcast with
	 * the same action and "pushData" extra as WebSocket messages, so receivers handle both alike.
	 */
	public void initSpTimer() {
		spTask = new Runnable() {

			@Override
			public void run() {
				AndroidHttpClient client = AndroidHttpClient.newInstance("REDPUSH");
				try {
					String url = RedPushResource.getSPURL();
					client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
					HttpGet get = new HttpGet(url);
					get.addHeader("charset", HTTP.UTF_8);
					get.addHeader("Content-Type", "application/json");
					get.addHeader("Connection", "close");
					get.addHeader("Auth", RedPushUtils.getAuth());
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {
						String datas = EntityUtils.toString(response.getEntity());
						RedPushUtils.writeLog("--spTimer--" + datas);
						JSONArray array = new JSONArray(datas);
						if (array != null && array.length() != 0) {
							Intent intent = new Intent();
							intent.putExtra("pushData", array.toString());
							intent.setAction(RedPushResource.getPushDataAction());
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (client != null) {
						client.close();
					}
				}

			}
		};
	}

	public void spTimer() {
		RedPushUtils.writeLog("---sptask--go--g--");
		if (spTask == null) {
			initSpTimer();
		}
		if (seService == null) {
			seService = Executors.newScheduledThreadPool(1);
		}
		// Polls immediately, then with the delay from RedPushResource.getSPTTime() in
		// milliseconds, until a network change cancels it.
		spFuture = seService.scheduleWithFixedDelay(spTask, 0, RedPushResource.getSPTTime(), TimeUnit.MILLISECONDS);
	}

	public void wsConnect() {
		RedPushUtils.writeLog("ws--to--connect");
		if (wsc == null) {
			wsc = new WebSocketConnection();
		}
		// Does nothing when already connected or when offline.
		if (wsc.isConnected()) {
			RedPushUtils.writeLog("ws--isconnected");
		} else {
			if (RedPushUtils.isConnectToNet(getApplicationContext())) {
				// With no addresses it asks the handler to load them and returns; loading calls
				// wsConnect again.
				if (ipArray == null || ipArray.length == 0) {
					Message msgSend = new Message();
					msgSend.what = IPLIST_GET_TAG;
					handler.sendMessage(msgSend);
					return;
				}
				isConnecting = true;
				try {
					// getWSUrl also advances to the next address, so repeated failures rotate
					// through the servers.
					wsc.connect(getWSUrl(), new WebSocketConnectionHandler() {
						@Override
						public void onOpen() {
							RedPushUtils.writeLog("onOpen");
							isConnecting = false;
							// The first ping is scheduled three minutes after the socket opens.
							pingTimer();
						}

						@Override
						public void onTextMessage(String payload) {
							// 接收数据回传
							RedPushUtils.writeLog("textMessage--" + payload);
							// Each text message is wrapped in a one-element JSON array to match
							// the polled format.
							JSONArray array = new JSONArray();
							array.put(payload);
							RedPushUtils.writeLog("--textMessage--" + array);
							Intent intent = new Intent();
							intent.putExtra("pushData", array.toString());
							intent.setAction(RedPushResource.getPushDataAction());
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
						}

						@Override
						public void onClose(int code, String reason) {
							isConnecting = false;
							// On not-acceptable it switches to polling and stops the ping and
							// reconnect timers; other close codes leave the reconnect loop to
							// retry on its next tick.
							if (code == WebSocketConnectionHandler.CLOSE_NOT_ACCEPTABLE) {
								// code为8(406)时改为sp请求
								RedPushUtils.writeLog("onclose--406--code==" + code);
								isSPTag = true;
								taskCancel(pingFuture, 0);
								taskCancel(wscFuture, 0);
								spTimer();
							}
							RedPushUtils.writeLog("onclose--code==" + code + ",--reson--" + reason);
						}

						@Override
						public void onPoneMessage(byte[] payload) {
							super.onPoneMessage(payload);
							// Each pong schedules the next ping.
							pingTimer();
							RedPushUtils.writeLog("onPoneMesasge--payload=" + payload);
						}

						@Override
						public void onRawTextMessage(byte[] payload) {
						}

						@Override
						public void onBinaryMessage(byte[] payload) {
						}
					});
				} catch (Throwable e) {
					// Clearing the flag lets a later network change or checkConnect try again.
					isConnecting = false;
					e.printStackTrace();
				}
			}
		}
	}
}
