/*
 * Stand-in for the Leyo real-name service, which is not rebuilt here: a plain dialog asks the
 * player's age, with no identity check. It cannot be dismissed without an answer.
 */
package com.leyo.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.leyo.authentication.callback.LeyoRealNameInfoCallback;

public class LeyoRealNameSDK {
    private static LeyoRealNameSDK instance;
    private boolean logDebug;

    public static LeyoRealNameSDK getInstance() {
        if (instance == null) {
            instance = new LeyoRealNameSDK();
        }
        return instance;
    }

    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    /**
     * OK reports (true, age); an empty or unreadable entry reports (false, 0).
     */
    public void initSDK(Activity activity, final LeyoRealNameInfoCallback callback) {
        final EditText age = new EditText(activity);
        age.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle("实名认证：请输入您的年龄")
                .setView(age)
                .setCancelable(false)
                .setPositiveButton("确定", (d, which) -> {
                    int years;
                    try {
                        years = Integer.parseInt(age.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        if (logDebug) Log.d("LeyoRealNameSDK", "unreadable age: " + age.getText());
                        callback.onGetRealNameInfoSucc(false, 0);
                        return;
                    }
                    callback.onGetRealNameInfoSucc(true, years);
                })
                .show();
    }
}
