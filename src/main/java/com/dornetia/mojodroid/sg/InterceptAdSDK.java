/*
 * Keeps one lazily created instance that an activity calls from its lifecycle callbacks. Creation
 * broadcasts an intent whose action comes from RedPushResource.getAppOpenAction(), start and stop
 * open and close a FlurryAgent session, and stop also broadcasts the exit action. The other hooks
 * do nothing except onDestroy, which only prints.
 */
package com.dornetia.mojodroid.sg;

import android.app.Activity;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.dornetia.redpush.resource.RedPushResource;

public class InterceptAdSDK {
    private static InterceptAdSDK singleton = null;

    private InterceptAdSDK() {
    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static InterceptAdSDK instance() {
        if (singleton == null) {
            singleton = new InterceptAdSDK();
        }
        return singleton;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            Activity activity) {
    }

    protected void onCreate(Activity activity) {
        activity.sendBroadcast(new Intent(RedPushResource.getAppOpenAction()));
    }

    protected void onDestroy(Activity activity) {
        System.out.println("onDestroy");
    }

    protected void onPause(Activity activity) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onStart(Activity activity) {
        try {
            FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
        } catch (Throwable t) {
            // analytics failures must not affect the app
        }
    }

    protected void onStop(Activity activity) {
        try {
            FlurryAgent.onEndSession(activity);
        } catch (Throwable t) {
            // analytics failures must not affect the app
        }

        // This runs after the session-end call and outside its try block, so the exit broadcast is
        // still sent when FlurryAgent throws.
        activity.sendBroadcast(new Intent(RedPushResource.getAppExitAction()));
    }
}
