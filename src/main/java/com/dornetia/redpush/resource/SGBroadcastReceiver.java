/*
 * Turns a push broadcast into one system notification: it reads a JSON array from the "pushData"
 * extra, concatenates each element's aps.alert text, and posts the result with a tap intent that
 * opens Launcher. Nothing is shown when the "pushmessage" setting is off.
 */
package com.dornetia.redpush.resource;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.CommonFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到推送之后需要的处理
 */
public class SGBroadcastReceiver extends BroadcastReceiver {

    /**
     * An element that fails to parse is skipped on its own, while a failure on the outer array or
     * while posting ends the method silently. For example,
     * [{"aps":{"alert":"A"}},{"aps":{"alert":"B"}}] produces "AB", with no separator between the
     * alerts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!CommonFunction.getSettings(context, "pushmessage")) {
            return;
        }
        String jsonString = "";
        try {
            Bundle bundle = intent.getExtras();
            jsonString = bundle.getString("pushData");
            JSONArray jsonArray = new JSONArray(jsonString);
            String message = "";
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            jsonArray.getString(i));
                    jsonObject = new JSONObject(jsonObject.getString("aps"));
                    message += jsonObject.getString("alert");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            NotificationManager mManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The same resource id serves as notification id and request code, so each new push
            // replaces the previous notification instead of stacking.
            int id = R.string.app_name;
            Notification notification = new Notification(R.drawable.icon,
                    "你有一条新的通知", System.currentTimeMillis());
            notification.defaults |= Notification.DEFAULT_SOUND;
            // Plain assignment replaces any earlier flags; auto-cancel removes the notification
            // when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent nintent = new Intent(context, Launcher.class);
            nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT reuses the matching PendingIntent and refreshes its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                    nintent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setContentTitle("通知").setContentText(message).setContentIntent(contentIntent).build();
            mManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
