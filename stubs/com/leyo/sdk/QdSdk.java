/*
 * Stand-in for the Leyo SDK's ad and analytics services, which are not rebuilt here. The tracking
 * calls write what they would report to the log under the tag "QdSdk"; showRewardVideo shows no
 * ad and reports at once.
 */
package com.leyo.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class QdSdk {
    private static final String TAG = "QdSdk";
    private static QdSdk instance;
    private Context context;
    private int rewardsShown;

    public static QdSdk getInstance() {
        if (instance == null) {
            instance = new QdSdk();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Log.i(TAG, "init " + context.getClass().getName());
    }

    public void ReyunTrackingioRegister() {
        Log.i(TAG, "ReyunTrackingioRegister");
    }

    public void ReyunTrackingioLogin() {
        Log.i(TAG, "ReyunTrackingioLogin");
    }

    public void ReyunTracking(String eventName) {
        Log.i(TAG, "ReyunTracking " + eventName);
    }

    public void Track(String eventName, JSONObject properties) {
        Log.i(TAG, "Track " + eventName + " " + properties);
    }

    /**
     * An ad needs an Activity: before init has had one, the video fails.
     */
    public void showRewardVideo(RewardVideoCallback callback) {
        if (!(context instanceof Activity)) {
            callback.videoError("no activity to show the ad in");
            return;
        }
        String adId = "reward-" + (++rewardsShown);
        callback.videoLoad();
        callback.videoStart(adId, TAG);
        callback.videoComplete(adId);
    }
}
