/*
 * Bound service that downloads an update file and installs it. A client binds, gets the service
 * through DownLoadServiceBinder and calls startDownLoad. If the file is already present it goes
 * straight to installing; otherwise it posts a progress notification and runs DownloadApp, which
 * passes the handler to HttpClient.downloadApp. Handler message 1 updates the notification, 2
 * renames the .tmp file and installs, and 3 clears the download folder and shows an error toast.
 * When the version-check type contains "must", a dialog with an OK button comes before installing.
 */
package com.dornetia.mojodroid.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.HttpClient;
import com.dornetia.mojodroid.util.ShowProgressDialog;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Shared by notify and cancel, so every update replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 18;
    Activity mActivity;
    Notification notification = null;
    NotificationManager manager = null;
    private Binder serviceBinder = new DownLoadServiceBinder(this);
    /**
     * Set by startDownLoad and read by the handler and installApp to build the file path, so it
     * must be set before any download or install.
     */
    String downloadFileName = null;

    /**
     * Called from onCreate. notification and manager are used later without null checks, so this
     * must run before startDownLoad or any handler message.
     */
    private void initView() {
        notification = new Notification(R.drawable.icon, getString(R.string.app_name) + getString(R.string.downloading), 0);
        notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.custom_notification);
        notification.contentView.setTextViewText(R.id.appName, getString(R.string.app_name) + getString(R.string.downloading));
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Launcher.class), 0);
        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Built during service construction, so messages are handled on that thread's looper even when
     * the download task sends them from its background thread.
     */
    public Handler handler = new Handler() {
        // Highest percent already shown. It is reset to 0 when a download finishes or fails, so
        // the next download reports from the start.
        int lastPercent = 0;
        String type = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // progress update
                case 1:
                    int total = msg.arg1;
                    int completed = msg.arg2;
                    // The percentage string is parsed and truncated, e.g. "37.8" becomes 37. The
                    // notification is redrawn only when that whole number rises, so there is at
                    // most one redraw per percent.
                    int percent = (int) Double.parseDouble(CommonFunction.getPercentage(total, completed));
                    if (total != 0 && completed != 0) {
                        if (percent > lastPercent) {
                            notification.contentView.setProgressBar(R.id.appProgressBar, total, completed, false);
                            notification.contentView.setTextViewText(R.id.percentage, percent + "%");
                            notification.contentView.setTextViewText(R.id.appSize, CommonFunction.formatSize(completed) + "/" + CommonFunction.formatSize(total));
                            manager.notify(NOTIFICATION_ID, notification);
                            lastPercent = percent;
                        }
                    }
                    break;

                // download finished
                case 2:
                    lastPercent = 0;
                    manager.cancel(NOTIFICATION_ID);
                    // Renames the .tmp file to the final name that installApp builds the same way.
                    final String pathName = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + File.separator + "download/" + downloadFileName;
                    File oldFile = new File(pathName + ".tmp");
                    File newFile = new File(pathName);
                    oldFile.renameTo(newFile);
                    ShowProgressDialog.showProgressOff();
                    // For a forced update the user must tap OK to install; otherwise installation
                    // starts at once.
                    type = (String) CommonFunction.checkVersionResultMap.get("type");
                    if (type != null && type.contains("must")) {
                        ShowProgressDialog.showProgressOn(mActivity, getString(R.string.warm_prompt), "下载完成，请安装！");
                        ShowProgressDialog.getBtnOK().setVisibility(View.VISIBLE);
                        ShowProgressDialog.getProgressBar().setVisibility(View.GONE);
                        ShowProgressDialog.getBtnOK().setText("确定");
                        ShowProgressDialog.getBtnOK().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                installApp();
                            }
                        });
                    } else {
                        installApp();
                    }
                    break;
                // download failed
                case 3:
                    lastPercent = 0;
                    manager.cancel(NOTIFICATION_ID);
                    ShowProgressDialog.showProgressOff();
                    type = (String) CommonFunction.checkVersionResultMap.get("type");
                    if (type != null && type.contains("must")) {

                    }
                    // Empties the download folder, then tells the user the download failed.
                    CommonFunction.clearFolder(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + File.separator + "download/", null);
                    CommonFunction.showToast(DownloadService.this, getString(R.string.download_error));
                    break;
                default:
                    break;
            }
        }
    };

    class DownloadApp extends AsyncTask<String, Void, String> {

        final DownloadService service;

        public DownloadApp(DownloadService downloadService) {
            service = downloadService;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the file name, in the order startDownLoad passes
            // them to execute.
            HttpClient.downloadApp(service, handler, params[0], params[1]);
            return null;
        }
    }

    /**
     * Opens the system installer for the downloaded apk on the sdcard.
     */
    final void installApp() {
        final String pathName = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + File.separator + "download/" + downloadFileName;
        Intent installApk = new Intent("android.intent.action.VIEW");
        // Needed because the activity is started from a service context rather than an activity.
        installApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installApk.setDataAndType(Uri.parse("file://" + pathName), "application/vnd.android.package-archive");
        DownloadService.this.startActivity(installApk);

    }

    public class DownLoadServiceBinder extends Binder {

        final DownloadService service;

        public DownLoadServiceBinder(DownloadService downloadService) {
            service = downloadService;
        }

        public DownloadService getService() {
            return service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder goes to every client; DownloadServiceConnection casts it to reach this
        // instance.
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initView();

    }

    @Override
    public void onDestroy() {
        manager.cancel(NOTIFICATION_ID);
        stopSelf();
        super.onDestroy();

    }

    /**
     * Entry point for clients after binding. type is dereferenced, so it must not be null.
     * mainActivity is kept for the forced-update dialog that the handler may show later.
     */
    public void startDownLoad(Activity mainActivity, String url, String downName, boolean isFileExist, String type) {
        downloadFileName = downName;
        mActivity = mainActivity;
        if (isFileExist) {// 如果本地存在
            if (type.contains("must")) {// 强制更新
                ShowProgressDialog.showProgressOff();
                ShowProgressDialog.showProgressOn(mActivity, getString(R.string.warm_prompt), "下载完成，请安装！");
                ShowProgressDialog.getBtnOK().setVisibility(View.VISIBLE);
                ShowProgressDialog.getProgressBar().setVisibility(View.GONE);
                ShowProgressDialog.getBtnOK().setText("确定");
                ShowProgressDialog.getBtnOK().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        installApp();
                    }
                });
            } else {
                // 可以选择升级
                installApp();
            }

        } else {// 如果本地不存在，需要下载
            if (type.contains("must")) {// 强制更新
                ShowProgressDialog.showProgressOn(mainActivity, getString(R.string.warm_prompt), getString(R.string.app_name) + getString(R.string.downloading));
            }
            // Posted before the task starts, so progress messages have a notification to update.
            manager.notify(NOTIFICATION_ID, notification);
            new DownloadApp(this).execute(url, downName);
        }

    }
}
