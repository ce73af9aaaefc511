/*
 * Collects device facts for the Unity side and wraps the clipboard. init must run first. It
 * captures Unity's current activity, builds the singleton whose constructor reads the OS, model
 * and Android ID, runs the multi-instance and emulator checks, and fetches the clipboard service.
 * Each static method other than init reads state that init sets.
 */
package com.pellavio.unity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.VirtualApkCheckUtil;
import com.unity3d.player.UnityPlayer;

public class DeviceInfo {
    private static Activity m_unityActivity;
    private static DeviceInfo mDeviceInfo;
    private static final String TAG = "DeviceInfo";
    private static final boolean DEBUG_PHONE_INFO = true;
    public static boolean m_isEmulator = false;
    public static boolean m_isMulInstance = false;
    private String m_osVersion = "";
    private String m_deviceVersion = "";
    private String m_macAddress = "";
    private String m_udid = "";
    private String m_androidID = "";
    private static String m_IMEI = "";
    private static String m_deviceID = "";
    private static ClipboardManager clipboard;

    public DeviceInfo() {
        initSelf();
    }

    public static void init() {
        m_unityActivity = UnityPlayer.currentActivity;
        // The activity is stored first because the constructor's initPhoneInfo reads its content
        // resolver.
        mDeviceInfo = new DeviceInfo();
        m_isMulInstance = VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket(m_unityActivity.getPackageName(), null);
        try {
            // An exception from the emulator check is swallowed, leaving m_isEmulator false.
            m_isEmulator = EasyProtectorLib.checkIsRunningInEmulator(m_unityActivity.getApplicationContext(), null);
        } catch (Exception e) {
        }
        clipboard = (ClipboardManager) m_unityActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void initSelf() {
        initPhoneInfo();
    }

    private void initPhoneInfo() {
        m_osVersion = String.format("%s_SDK_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        m_deviceVersion = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
        m_androidID = Settings.Secure.getString(m_unityActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The udid is the Android ID with the build serial appended. For example, ID "abc" and
        // serial "XYZ" give "abcXYZ".
        m_udid = m_androidID + Build.SERIAL;
    }

    public static String getSysUdid() {
        return mDeviceInfo.m_udid;
    }

    public static void copyTextToClipboard(final String text) {
        ClipData clip = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String pasteTextFromClipboard() {
        // The literal text "null" comes back when there is no plain-text clip, so callers compare
        // against that string.
        String data = "null";
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clip = clipboard.getPrimaryClip();
            data = clip.getItemAt(0).getText().toString();
        }
        return data;
    }

    public static int getSoftKeyboardHeight() {
        // What the keyboard covers is the part of the window below its visible frame.
        View decor = m_unityActivity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // For example, a decor 2000 px tall whose visible frame ends at 1200 gives 800. max clamps
        // the result to zero when the frame reaches past the decor.
        return Math.max(0, decor.getHeight() - visible.bottom);
    }
}
