/*
 * Exposes static methods that forward to DeviceInfo, SDKUtil and WXEntry, plus a few system
 * helpers. Constructing it records Unity's current activity and initializes WeChat; init then
 * prepares DeviceInfo, whose getters depend on it. Messages back to Unity go through
 * UnitySendMessage, which reaches UnityPlayer by reflection. Other helpers open a QQ group link,
 * check whether notifications are enabled and open the app's settings page, choosing the intent or
 * hidden API by Android version.
 */
package com.pellavio.unity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;
import com.pellavio.wechat.WXEntry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityActivityDelegate {
    /**
     * Set by MainActivity.onCreate after Unity's player is created.
     */
    private static UnityPlayer m_unityPlayer;
    private static Activity m_unityActivity;

    public UnityActivityDelegate() {
        m_unityActivity = UnityPlayer.currentActivity;
        InitWechat();
    }

    /**
     * Package-private, so only callers in com.pellavio.unity can trigger DeviceInfo setup. It must
     * run before any getter backed by DeviceInfo.
     */
    void init() {
        DeviceInfo.init();
    }

    public static void setUnityPlayer(UnityPlayer unityPlayer) {
        m_unityPlayer = unityPlayer;
    }

    /**
     * Looks up UnityPlayer.UnitySendMessage by reflection on each call, and any lookup or
     * invocation failure returns false instead of throwing. The Class object is passed as the
     * receiver, which Method.invoke ignores for a static method.
     */
    public static boolean UnitySendMessage(String obj, String func, String msg) {
        try {
            Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = classType.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(classType, obj, func, msg);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
        return true;
    }

    /* Common Function */

    public static String getSysUdid() {
        return DeviceInfo.getSysUdid();
    }

    public static void copyTextToClipboard(final String text) {
        DeviceInfo.copyTextToClipboard(text);
    }

    public static String pasteTextFromClipboard() {
        return DeviceInfo.pasteTextFromClipboard();
    }

    public static boolean IsEmulator() {
        return DeviceInfo.m_isEmulator;
    }

    public static int getSoftKeyboardHeight() {
        return DeviceInfo.getSoftKeyboardHeight();
    }

    /* SDK Function */
    public static void Track(String action, String parameters) {
        // action has the form "provider,event". For "reyun,login" the login call runs. For
        // "reyun,level5" the event "level5" is tracked and parameters are ignored. Any other
        // action is passed whole, commas included, to SDKUtil.Track.
        String[] actions = action.split(",");
        if (actions[0].equals("reyun")) {
            if (actions[1].equals("register")) {
                SDKUtil.ReyunTrackingioRegister();
            } else if (actions[1].equals("login")) {
                SDKUtil.ReyunTrackingioLogin();
            } else {
                SDKUtil.ReyunTracking(actions[1], null);
            }
            return;
        }

        // Malformed JSON in parameters leaves params null, so the event is dropped after the stack
        // trace is printed.
        JSONObject params = null;
        try {
            params = new JSONObject(parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (params == null) return;
        SDKUtil.Track(action, params);
    }

    public static void PlayRewardAd() {
        SDKUtil.PlayRewardAd();
    }

    public static void PlayInterAd() {
        SDKUtil.PlayInterAd();
    }

    public static void PlayBannerAd() {
        SDKUtil.PlayBannerAd();
    }

    public static void JumpQQGroup(String key) {
        Intent intent = new Intent();
        // The deep link wraps a web join URL whose last parameter is key, and key is appended
        // unescaped.
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        intent.setData(Uri.parse(url));
        try {
            m_unityActivity.startActivity(intent);
        } catch (Exception e) {
            UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", "no_install_qq");
        }
    }

    /* WeChat Function */

    public static void InitWechat() {
        WXEntry.Init(m_unityActivity);
    }

    public static void WechatLogin() {
        WXEntry.WechatLogin();
    }

    public static void WechatPay(String appId, String partnerId, String prePayId, String nonceStr, String timeStamp, String sign) {
        WXEntry.WechatPay(appId, partnerId, prePayId, nonceStr, timeStamp, sign);
    }

    public static void WechatShare(String imagePath, String text, String url, String title) {
        WXEntry.Share(imagePath, text, url, title);
    }

    public static void AntiAddiction(String uid, String userdata) {
        SDKUtil.AntiAddiction(uid, userdata);
    }

    public static boolean WechatExist() {
        return SDKUtil.WechatExist();
    }

    public static boolean CheckNotifyEnabled() {
        Context context = m_unityActivity.getApplicationContext();
        // On API 26 and above the notification service is asked through reflection; older versions
        // read the post-notification app-op.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? isEnabledV26(context) : isEnabledV19(context);
    }


    public static void ShowApplicationSetting() {
        Intent localIntent = new Intent();
        // Branches by API level. 26 and above open the app details page. 21 to 25 open app
        // notification settings with package and uid extras. 19 opens the details page by package
        // URI. 20 and anything below 19 fall to the older intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", m_unityActivity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("app_package", m_unityActivity.getPackageName());
            localIntent.putExtra("app_uid", m_unityActivity.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            localIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.setData(Uri.parse("package:" + m_unityActivity.getPackageName()));
        } else {
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", m_unityActivity.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", m_unityActivity.getPackageName());
            }
        }
        m_unityActivity.startActivity(localIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isEnabledV19(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        int opPostNotification;
        Class appOpsClass;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden members, so both are looked up by
            // reflection. The field is static, so the object passed to get is ignored.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class,
                    int.class, String.class);
            Field opPostNotificationField = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            opPostNotification = (int) opPostNotificationField.get(Integer.class);
            int value = (int) checkOpNoThrowMethod.invoke(appOps, opPostNotification, uid,
                    pkg);
            // Only MODE_ALLOWED counts as enabled; any other mode, or a reflection failure, gives
            // false.
            return (value == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls areNotificationsEnabledForPackage with package and uid on the hidden service object
     * returned by getService.
     */
    private static boolean isEnabledV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE
            );
            Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object iNotificationManager = getServiceMethod.invoke(notificationManager);
            Method areEnabledMethod = iNotificationManager.getClass().getDeclaredMethod(
                    "areNotificationsEnabledForPackage", String.class, int.class
            );
            areEnabledMethod.setAccessible(true);
            return (boolean) areEnabledMethod.invoke(iNotificationManager, pkg, uid);
        } catch (Exception e) {
            // Unlike the older check, a reflection failure here reports notifications as enabled.
            return true;
        }
    }
}
