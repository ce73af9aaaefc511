/*
 * A Robolectric run of the whole app, plus static helpers that the tests share. start walks the
 * launch gate, starts MainActivity with the intent the splash opened, then makes each game call
 * once in turn. show prints each result together with the Unity and QdSdk log lines added since
 * its previous call. The answer helpers idle the main looper after acting, and answerPrivacy and
 * answerPermissions also idle before, so that posted dialogs and results are in place.
 */
package com.pellavio.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.pellavio.leyo.MainActivity;
import com.pellavio.leyo.SplashActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric as the launcher, a person and the game would, and
 * prints what each game call returns and every message that reaches the game. The tests use its
 * helpers to answer the app's prompts the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Index of the first log line show has not printed yet. It only grows, so each line is printed
     * once across the whole run.
     */
    private int logsShown;

    @Test
    public void start() throws Exception {
        // The device's own id, which Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // setup() runs create through resume, so answerPrivacy can find the splash's first dialog
        // after idling.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("application", RuntimeEnvironment.getApplication().getClass().getSimpleName());
        answerPrivacy(true);
        answerPermissions(splash, true);
        answerAge("20");
        // Robolectric records this intent but does not start it, so startMain builds MainActivity
        // from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        show("splash finishing, next", splash.isFinishing() + ", " + next.getComponent().getShortClassName());
        MainActivity main = startMain(next);
        show("MainActivity.getActivity() is the host", MainActivity.getActivity() == main);

        // Leave only what the game's calls open to be shown.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        UnityActivityDelegate delegate = new UnityActivityDelegate();
        delegate.init();
        show("getSysUdid()", UnityActivityDelegate.getSysUdid());
        UnityActivityDelegate.copyTextToClipboard("invite-code-42");
        show("pasteTextFromClipboard()", UnityActivityDelegate.pasteTextFromClipboard());
        show("IsEmulator()", UnityActivityDelegate.IsEmulator());
        show("m_isMulInstance", DeviceInfo.m_isMulInstance);
        show("getSoftKeyboardHeight()", UnityActivityDelegate.getSoftKeyboardHeight());
        for (String action : new String[] {"reyun,register", "reyun,login", "reyun,level_up", "shop_buy"}) {
            // Every action gets the same JSON data, so the Reyun and plain events can be compared
            // in the printed SDK lines.
            UnityActivityDelegate.Track(action, "{\"item\":\"sword\",\"price\":6}");
            show("Track(" + action + ")", "");
        }
        UnityActivityDelegate.PlayRewardAd();
        show("PlayRewardAd()", "");
        UnityActivityDelegate.PlayInterAd();
        show("PlayInterAd()", "");
        UnityActivityDelegate.PlayBannerAd();
        show("PlayBannerAd()", "");
        UnityActivityDelegate.JumpQQGroup("abc");
        show("JumpQQGroup(abc) opens", nextStarted());
        show("WechatExist()", UnityActivityDelegate.WechatExist());
        UnityActivityDelegate.WechatLogin();
        show("WechatLogin() opens", nextStarted());
        UnityActivityDelegate.WechatPay("wx0000000000000000", "1900000109", "wx201410272009395522657a690389285100", "5K8264ILTKCH16CQ", "1412000000", "C380BEC2BFD727A4B6845133519F3AD6");
        show("WechatPay(...) opens", nextStarted());
        UnityActivityDelegate.WechatShare("", "Come and play", "https://example.com/game", "Leyo");
        show("WechatShare(...) opens", nextStarted());
        show("CheckNotifyEnabled()", UnityActivityDelegate.CheckNotifyEnabled());
        UnityActivityDelegate.ShowApplicationSetting();
        show("ShowApplicationSetting() opens", nextStarted());
        show("UnitySendMessage(...)", UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", "hello"));
        MainActivity.getActivity().GetAllPermission();
        // getLastRequestedPermission is null when MainActivity never requested anything, and that
        // case prints as "nothing".
        show("GetAllPermission() asks for", shadowOf(main).getLastRequestedPermission() == null
                ? "nothing" : Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    /**
     * Prints the call and its result, then walks the log from logsShown to the end. Unity lines
     * print as messages to the game and QdSdk lines as SDK calls; lines with other tags are
     * skipped but still counted past.
     */
    private void show(String call, Object result) {
        System.out.println(call + " -> " + result);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.equals("Unity") || item.tag.equals("QdSdk")) {
                System.out.println("    " + (item.tag.equals("Unity") ? "to the game: " : "SDK: ") + item.msg);
            }
        }
    }

    /**
     * Takes the next started intent and clears the rest of the queue, so a call that opened
     * several shows only the first.
     */
    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (intent == null) {
            return "nothing";
        }
        // A named component prints in short form, such as "com.pellavio.leyo/.MainActivity".
        // Otherwise it prints action and data, such as
        // "android.settings.APPLICATION_DETAILS_SETTINGS package:" plus the package name. Null
        // data prints as "null".
        return intent.getComponent() != null ? intent.getComponent().flattenToShortString() : (intent.getAction() == null ? "" : intent.getAction() + " ") + intent.getDataString();
    }

    public static void idle() {
        // Runs every task queued on the main looper, where dialogs and activity results are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The positive button agrees and the negative one refuses. The first idle lets a posted dialog
     * appear; if none did, getLatestDialog gives null and the click throws.
     */
    public static void answerPrivacy(boolean agree) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Answers the system's permission prompt that the activity's fragment opened. */
    public static void answerPermissions(Activity activity, boolean grant) {
        idle();
        // The permission request shows up as an activity started for result, carrying the
        // permission names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission gets the same answer. Granting also updates the app's permission state,
        // so later checkSelfPermission calls agree with the result.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // A RESULT_OK reply with the names and results extras is how the system's permission
        // screen answers. receiveResult delivers it to the request the fragment made.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    public static void answerAge(String age) {
        // No idle first: every caller here runs it after a helper that ended with an idle, so the
        // latest dialog is already the age dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(age);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Starts MainActivity as the system would and lets its posted work run. */
    public static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }
}
