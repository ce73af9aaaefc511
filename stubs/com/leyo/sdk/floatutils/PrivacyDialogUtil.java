/*
 * Replacement for the Leyo SDK's privacy dialog: a plain dialog with Agree and Refuse.
 */
package com.leyo.sdk.floatutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.leyo.sdk.floatutils.listener.PrivacyListener;

public class PrivacyDialogUtil {
    private static AlertDialog dialog;

    public static void showPrivacyDialog(Activity activity, boolean cancelable, final PrivacyListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("请阅读并同意隐私政策后继续使用。")
                .setCancelable(cancelable)
                .setPositiveButton("同意", (d, which) -> {
                    dialog = null;
                    listener.accept();
                })
                .setNegativeButton("拒绝", (d, which) -> {
                    dialog = null;
                    listener.refused();
                })
                .show();
    }

    /**
     * The dialog is hidden while its activity is paused and shown again when it resumes.
     */
    public static void onResume(Activity activity) {
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            dialog.show();
        }
    }

    public static void onPause(Activity activity) {
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            dialog.hide();
        }
    }
}
