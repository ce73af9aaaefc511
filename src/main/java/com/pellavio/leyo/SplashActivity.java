/*
 * Runs the launch gate in front of the Unity activity: a privacy dialog, a permission request and
 * a real-name check, with each step posting the next message to mHandler. Channels listed in no_pp
 * skip straight to opening MainActivity. The chain moves on only after acceptance or a passing
 * check. A refused privacy dialog exits the process, and a failing real-name result leaves the
 * splash on screen. The window runs full screen, extends into the display cutout and hides the
 * navigation bar.
 */
package com.pellavio.leyo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.leyo.authentication.LeyoRealNameSDK;
import com.leyo.authentication.callback.LeyoRealNameInfoCallback;
import com.leyo.per.LeyoPermissions;
import com.leyo.per.OnPermission;
import com.leyo.sdk.Contants;
import com.leyo.sdk.floatutils.PrivacyDialogUtil;
import com.leyo.sdk.floatutils.listener.PrivacyListener;
import com.unity.wg.i;

import java.util.List;

public class SplashActivity extends Activity {
    private String TAG = "system.out";
    private Activity mActivity;
    /**
     * Message codes for mHandler. They run in the order SHOW_PP, REQ_PERMISSION, REAL_NAME,
     * INIT_SDK, not in numeric order.
     */
    private final int SHOW_PP = 0;
    private final int REAL_NAME = 1;
    private final int REQ_PERMISSION = 2;
    private final int INIT_SDK = 3;
    /**
     * Matched with contains, so any substring of this text counts. "taptap" matches, and so does
     * "tap".
     */
    private String no_pp = "baibao,taptap";
    private boolean isShowPP;
    private boolean isOnlyShowReward;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PP:
                    showPP();
                    break;
                case REAL_NAME:
                    realName();
                    break;
                case REQ_PERMISSION:
                    requestPermission();
                    break;
                case INIT_SDK:
                    initSDK();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        i.r(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Cutout mode exists from API 28; short-edges lets the layout fill the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        hideBottomUIMenu();
        mActivity = this;
        if (no_pp.contains(Contants.CHANNEL)) {
            mHandler.sendEmptyMessage(INIT_SDK);
        } else {
            mHandler.sendEmptyMessage(SHOW_PP);
        }
    }

    private void showPP() {
        PrivacyDialogUtil.showPrivacyDialog(mActivity, false, new PrivacyListener() {
            @Override
            public void refused() {
                mActivity.finish();
                // Refusal closes this activity and then ends the whole process.
                System.exit(0);
            }

            @Override
            public void accept() {
                mHandler.sendEmptyMessage(REQ_PERMISSION);
            }
        });
    }

    private void requestPermission() {
        LeyoPermissions.with(mActivity).permission("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE").request(new OnPermission() {
            @Override
            public void noPermission(List<String> deniedList, boolean isNeverAsk) {
                // Denial still moves on to the real-name step; on a grant, only a full one does so
                // from hasPermission.
                mHandler.sendEmptyMessage(REAL_NAME);
            }

            @Override
            public void hasPermission(List<String> grantedList, boolean isAll) {
                if (isAll)
                    mHandler.sendEmptyMessage(REAL_NAME);
            }
        });

    }

    private void realName() {
        LeyoRealNameSDK.getInstance().setLogDebug(false);
        LeyoRealNameSDK.getInstance().initSDK(mActivity, new LeyoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isFinishRealCheck, int result) {
                // Both conditions are needed. For example, a finished check with result 17 sends
                // nothing, and no other path in this class moves the splash on.
                if (isFinishRealCheck && result >= 18) {
                    mHandler.sendEmptyMessage(INIT_SDK);
                }
            }
        });
    }

    private void initSDK() {
        // finish takes the splash off the back stack, so Back from the game does not return here.
        startActivity(new Intent(mActivity, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrivacyDialogUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrivacyDialogUtil.onPause(this);
    }

    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The immersive flags hide the status and navigation bars, and the translucent
            // navigation flag is added on top of them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
