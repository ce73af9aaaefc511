/*
 * Bridges QdSdk analytics and ads to Unity. Tracking calls pass straight to QdSdk. Ad results go
 * back to Unity as strings sent to the OnAndroidMessage method of the UGlobalGameObject object.
 * Among the ads, only rewarded video goes through QdSdk, and its callbacks map start, completion
 * and error to messages. Interstitial and banner requests report finished at once.
 */
package com.pellavio.unity;

import android.app.Activity;
import android.util.Log;

import com.leyo.sdk.QdSdk;
import com.leyo.sdk.RewardVideoCallback;
import com.unity3d.player.UnityPlayer;
import com.pellavio.wechat.WXEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {
    private static Activity m_unityActivity;
    private static String TAG = "system.out";
    /**
     * These are the payloads Unity receives. MSG_REWARD_FINISHED also serves as the JSON key in
     * the adID overload of RewardAdFinished.
     */
    private final static String MSG_REWARD_FINISHED = "ad_reward_finished";
    private final static String MSG_REWARD_START_SUCCESSFUL = "ad_reward_start_success";
    private final static String MSG_REWARD_START_FAILED = "ad_reward_start_fail";
    private final static String MSG_INTER_FINISHED = "ad_inter_finished";
    private final static String MSG_BANNER_FINISHED = "ad_banner_finished";
    private final static String MSG_REWARD_FAILED = "ad_reward_failed";
    private final static String MSG_INTER_FAILED = "ad_inter_failed";
    private final static String MSG_BANNER_FAILED = "ad_banner_failed";

    public SDKUtil() {
        m_unityActivity = UnityPlayer.currentActivity;
    }

    public static void ReyunTracking(String eventName, JSONObject properties) {
        // properties is only logged; QdSdk receives the event name alone.
        Log.i(TAG, "------->>>>>>>>ReyunTracking ...........event: " + eventName + " ,properties: " + properties);
        QdSdk.getInstance().ReyunTracking(eventName);
    }

    public static void ReyunTrackingioRegister() {
        Log.i(TAG, "------->>>>>>>>ReyunTrackingioRegister........... ");
        QdSdk.getInstance().ReyunTrackingioRegister();
    }

    public static void ReyunTrackingioLogin() {
        Log.i(TAG, "------->>>>>>>>ReyunTrackingioLogin........... ");
        QdSdk.getInstance().ReyunTrackingioLogin();
    }

    public static void Track(String eventName, JSONObject properties) {
        QdSdk.getInstance().Track(eventName, properties);
    }

    public static void PlayRewardAd() {
        Log.i(TAG, "------->>>>>>>>PlayRewardAd........... ");
        // The callback adapts QdSdk's video events to Unity messages. Load and click events are
        // ignored.
        QdSdk.getInstance().showRewardVideo(new RewardVideoCallback() {
            @Override
            public void videoLoad() {
            }

            @Override
            public void videoStart(String s, String s1) {
                RewardAdStartPlaySuccessful();
            }

            @Override
            public void videoClick(String s, String s1) {
            }

            @Override
            public void videoComplete(String adID) {
                // Completion uses the adID overload, so Unity receives JSON rather than the bare
                // message.
                RewardAdFinished(adID);
            }

            @Override
            public void videoError(String s) {
                RewardAdFailed();
            }
        });
    }

    public static void PlayInterAd() {
        // Reports finished at once, with no QdSdk call.
        InterAdFinished();
    }

    public static void PlayBannerAd() {
        BannerAdFinished();
    }

    public static void RewardAdStartPlaySuccessful() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_START_SUCCESSFUL);
    }

    public static void RewardAdFinished(String adID) {
        JSONObject json = new JSONObject();
        try {
            // Builds an object with one key; for example, ad id "12" gives
            // {"ad_reward_finished":"12"}.
            json.put(MSG_REWARD_FINISHED, adID);
            // If put throws, the send is skipped and the exception is only logged.
            UnityPlayer.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void RewardAdStartPlayFailed() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_START_FAILED);
    }

    /**
     * The no-argument overload sends the bare string, unlike the JSON form above.
     */
    public static void RewardAdFinished() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_FINISHED);
    }

    public static void RewardAdFailed() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_REWARD_FAILED);
    }

    public static void InterAdFinished() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_INTER_FINISHED);
    }

    public static void InterAdFailed() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_INTER_FAILED);
    }

    public static void BannerAdFinished() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_BANNER_FINISHED);
    }

    public static void BannerAdFailed() {
        UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", MSG_BANNER_FAILED);
    }

    public static boolean WechatExist() {
        // Asks WXEntry's API object whether the WeChat app is installed.
        return WXEntry.GetWxAPI().isWXAppInstalled();
    }

    public static void AntiAddiction(String uid, String userdata) {
    }
}
