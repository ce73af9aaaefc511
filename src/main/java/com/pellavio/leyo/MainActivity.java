/*
 * Hosts the Unity player and initializes QdSdk with this activity once runtime permissions are
 * settled. onCreate stores a static reference to itself, hands the new player to
 * UnityActivityDelegate and asks for phone-state and storage permissions. The permission callback
 * posts message 0 to mHandler, which runs the init on the main thread. A second path through
 * EasyPermissions asks for every permission the package declares, with results routed back by
 * onRequestPermissionsResult.
 */
package com.pellavio.leyo;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.leyo.per.LeyoPermissions;
import com.leyo.per.OnPermission;
import com.leyo.sdk.QdSdk;
import com.unity3d.player.UnityPlayerActivity;
import com.pellavio.unity.UnityActivityDelegate;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends UnityPlayerActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Set in onCreate, so getActivity returns null until the first activity has been created.
     */
    private static MainActivity m_unityActivity;
    private static final int RC_ALL_PERMISSION = 1000;

    public static MainActivity getActivity() {
        return m_unityActivity;
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled. QdSdk was already initialized with the
            // Application in MyApplication; this call passes the activity instead.
            if (msg.what == 0) {
                QdSdk.getInstance().init(m_unityActivity);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any player still held from an earlier creation is shut down before super.onCreate builds
        // a fresh one, and that new one is what reaches the delegate.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        m_unityActivity = this;
        UnityActivityDelegate.setUnityPlayer(mUnityPlayer);
        requestPermission();
    }

    private void requestPermission() {
        LeyoPermissions.with(this).permission("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE").request(new OnPermission() {
            @Override
            public void noPermission(List<String> deniedList, boolean isNeverAsk) {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void hasPermission(List<String> grantedList, boolean isAll) {
                // Only a full grant starts init from this callback; a partial grant sends nothing
                // here.
                if (isAll)
                    mHandler.sendEmptyMessage(0);
            }
        });
    }

    @AfterPermissionGranted(RC_ALL_PERMISSION)
    public void GetAllPermission() {
        PackageManager pm = m_unityActivity.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(m_unityActivity.getBaseContext().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        String[] ps = pi.requestedPermissions;
        if (!EasyPermissions.hasPermissions(this, ps)) {
            EasyPermissions.requestPermissions(this, "应用需要您的授权用来获取设备，网络，文件读写的权限和信息", RC_ALL_PERMISSION, ps);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding EasyPermissions would not run its callbacks or the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
