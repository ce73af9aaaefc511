/*
 * Robolectric tests of the static calls the game makes on UnityActivityDelegate. Most tests first
 * start MainActivity through StartApp.startMain and, where needed, grant the two permissions and
 * run the delegate's init. Results are read back from Robolectric's shadows: started intents and
 * their extras, requested permissions, and log lines. Tag QdSdk records the SDK's calls, and tag
 * Unity records each message to the game as "object.method: message". Some tests call the bridge
 * with no host at all to check what happens without one.
 */
package com.pellavio.unity;

import static com.pellavio.unity.StartApp.answerPermissions;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewGroup;

import com.pellavio.leyo.MainActivity;
import com.pellavio.leyo.resources.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/** The game's calls on the bridge, made once MainActivity hosts the player. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The two permissions MainActivity asks for, in request order.
     * getAllPermissionAsksOnlyWhileMissing compares this array exactly, order included.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity startMain() {
        return StartApp.startMain(new Intent(app, MainActivity.class));
    }

    /** MainActivity with its permissions granted, then the game's set-up calls. */
    private MainActivity hostUp() {
        // With both permissions granted before start, no prompt has to be answered for the host to
        // set itself up.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = startMain();
        // The game's own set-up call. The device id and the emulator and second-copy flags are
        // read after it.
        new UnityActivityDelegate().init();
        return main;
    }

    private static boolean sdkLogged(String message) {
        // True when any QdSdk line matches exactly, wherever it falls in the log.
        return ShadowLog.getLogsForTag("QdSdk").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** Messages that reached the game. */
    private static List<String> messages() {
        // Kept in the order sent, each as "object.method: message".
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private Bundle nextStartedExtras() {
        // When nothing was started this throws a NullPointerException, which fails the test.
        return shadowOf(app).getNextStartedActivity().getExtras();
    }

    @Test
    public void hostShowsPlayerAndInitsSdk() {
        MainActivity main = hostUp();
        assertSame(main, MainActivity.getActivity());
        // The player view must be the content view's first child.
        assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(main, UnityPlayer.currentActivity);
        assertTrue(sdkLogged("init " + MainActivity.class.getName()));
    }

    @Test
    public void deniedPermissionsStillInitSdk() {
        MainActivity main = startMain();
        // Denying both permissions still logs the init, so SDK set-up does not wait on the grant.
        answerPermissions(main, false);
        assertTrue(sdkLogged("init " + MainActivity.class.getName()));
    }

    @Test
    public void getAllPermissionAsksOnlyWhileMissing() {
        MainActivity main = startMain();
        // With nothing granted, both permissions are requested.
        main.GetAllPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Once both are granted, the result callback must not ask again. The last request stays
        // the very same object, so no new one was made.
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        assertSame(request, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void bridgeSetUpFillsDeviceId() {
        // ANDROID_ID is set here because Robolectric leaves it empty. The id checked below is this
        // value followed by Build.SERIAL.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        hostUp();
        assertEquals("9774d56d682e549c" + Build.SERIAL, UnityActivityDelegate.getSysUdid());
    }

    @Test
    public void clipboardPastesWhatWasCopied() {
        hostUp();
        // An empty clipboard pastes as the four-letter string "null", not as a Java null.
        assertEquals("null", UnityActivityDelegate.pasteTextFromClipboard());
        UnityActivityDelegate.copyTextToClipboard("invite-42");
        assertEquals("invite-42", UnityActivityDelegate.pasteTextFromClipboard());
    }

    @Test
    public void emulatorAndSecondCopyFlags() {
        hostUp();
        assertFalse(UnityActivityDelegate.IsEmulator());
        // A single running copy of the app is not flagged as a second copy.
        assertFalse(DeviceInfo.m_isMulInstance);
        // A fingerprint beginning with "generic" counts as an emulator. init is run again after
        // the change, before IsEmulator is asked.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/6:userdebug/dev-keys");
        new UnityActivityDelegate().init();
        assertTrue(UnityActivityDelegate.IsEmulator());
    }

    /** Robolectric's visible frame is the display: shrinking it stands for the keyboard opening. */
    @Test
    public void keyboardHeightIsWhatTheVisibleFrameLoses() {
        hostUp();
        // With the whole display visible, the keyboard height is 0.
        assertEquals(0, UnityActivityDelegate.getSoftKeyboardHeight());
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setHeight(display.getHeight() - 300);
        assertEquals(300, UnityActivityDelegate.getSoftKeyboardHeight());
    }

    @Test
    public void trackRoutesReyunActionsAndJsonEvents() {
        hostUp();
        // The "reyun," prefix routes to Reyun tracking. register and login go to their own calls,
        // and any other action goes to the generic Reyun event, whose data need not be JSON ("not
        // json" still logs "ReyunTracking level_up").
        UnityActivityDelegate.Track("reyun,register", "");
        UnityActivityDelegate.Track("reyun,login", "");
        UnityActivityDelegate.Track("reyun,level_up", "not json");
        // Without the prefix, the data must parse as JSON. shop_sell with "not json" leaves no
        // QdSdk line at all.
        UnityActivityDelegate.Track("shop_buy", "{\"item\":\"sword\"}");
        UnityActivityDelegate.Track("shop_sell", "not json");
        assertTrue(sdkLogged("ReyunTrackingioRegister"));
        assertTrue(sdkLogged("ReyunTrackingioLogin"));
        assertTrue(sdkLogged("ReyunTracking level_up"));
        assertTrue(sdkLogged("Track shop_buy {\"item\":\"sword\"}"));
        assertFalse(ShadowLog.getLogsForTag("QdSdk").stream().anyMatch(item -> item.msg.contains("shop_sell")));
    }

    @Test
    public void rewardAdFailsBeforeHostThenFinishes() throws Exception {
        // With no host, the reward ad reports ad_reward_failed at once.
        UnityActivityDelegate.PlayRewardAd();
        assertEquals(Arrays.asList("UGlobalGameObject.OnAndroidMessage: ad_reward_failed"), messages());
        hostUp();
        UnityActivityDelegate.PlayRewardAd();
        // With a host, it reports start success and then a finished message. Its payload, once the
        // prefix is cut off, is a JSON object with a non-empty ad_reward_finished value.
        assertEquals("UGlobalGameObject.OnAndroidMessage: ad_reward_start_success", messages().get(1));
        String finished = messages().get(2).substring("UGlobalGameObject.OnAndroidMessage: ".length());
        assertFalse(new JSONObject(finished).getString("ad_reward_finished").isEmpty());
    }

    @Test
    public void interAndBannerFinishAtOnce() {
        // Both report finished immediately, even with no host, and send no start message.
        UnityActivityDelegate.PlayInterAd();
        UnityActivityDelegate.PlayBannerAd();
        assertEquals(Arrays.asList("UGlobalGameObject.OnAndroidMessage: ad_inter_finished",
                "UGlobalGameObject.OnAndroidMessage: ad_banner_finished"), messages());
    }

    @Test
    public void qqGroupOpensAddressOrSaysNotInstalled() {
        hostUp();
        UnityActivityDelegate.JumpQQGroup("abc");
        // The opened address ends with the URL-encoded "&k=abc", which carries the group key.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3Dabc"));
        // checkActivities(true) makes Robolectric fail any start that no activity resolves, so the
        // second jump reports no_install_qq instead of opening.
        shadowOf(app).checkActivities(true);
        UnityActivityDelegate.JumpQQGroup("abc");
        // Only this line is present, so the first, successful jump sent nothing to the game.
        assertEquals(Arrays.asList("UGlobalGameObject.OnAndroidMessage: no_install_qq"), messages());
    }

    /**
     * Registers a package named com.tencent.mm, which WechatExist then reports as installed,
     * before the pay request is sent.
     */
    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void wechatLoginAsksForUserInfo() {
        hostUp();
        UnityActivityDelegate.WechatLogin();
        Bundle extras = nextStartedExtras();
        // Command type 1 is a SendAuth request. The scope and the app-id address are read from the
        // extras the SDK puts on the intent that opens WeChat.
        assertEquals(1, extras.getInt("_wxapi_command_type"));
        assertEquals("snsapi_userinfo", extras.getString("_wxapi_sendauth_req_scope"));
        assertEquals("weixin://sendreq?appid=" + app.getString(R.string.wechat_app_id), extras.getString("_mmessage_content"));
    }

    @Test
    public void wechatExistsWhenInstalledAndPaysWithItsSixValues() {
        hostUp();
        // Before installWechat no com.tencent.mm package exists, so WechatExist is false.
        assertFalse(UnityActivityDelegate.WechatExist());
        installWechat();
        assertTrue(UnityActivityDelegate.WechatExist());
        UnityActivityDelegate.WechatPay("wx1", "partner1", "prepay1", "nonce1", "1700000000", "sign1");
        Bundle extras = nextStartedExtras();
        // Command type 5 is a pay request. Each of the six values, plus the fixed package value,
        // must arrive under its own _wxapi_payreq_ key.
        assertEquals(5, extras.getInt("_wxapi_command_type"));
        String[] keys = {"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign", "packagevalue"};
        String[] values = {"wx1", "partner1", "prepay1", "nonce1", "1700000000", "sign1", "Sign=WXPay"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], extras.getString("_wxapi_payreq_" + keys[i]));
        }
    }

    @Test
    public void wechatShareSendsPageImageOrText() throws Exception {
        hostUp();
        // An empty imagePath with a url set takes the page branch.
        UnityActivityDelegate.WechatShare("", "Come and play", "https://example.com/game", "Leyo");
        Bundle page = nextStartedExtras();
        assertEquals("https://example.com/game", page.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Leyo", page.getString("_wxobject_title"));
        assertEquals("Come and play", page.getString("_wxobject_description"));
        // The thumbnail bytes come from the app icon that the page branch decodes.
        assertNotNull(page.getByteArray("_wxobject_thumbdata"));

        File image = new File(app.getFilesDir(), "shot.png");
        // A real file is written so the path points at something. The test checks only the path
        // and media type 2.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        UnityActivityDelegate.WechatShare(image.getPath(), "", "", "");
        Bundle picture = nextStartedExtras();
        assertEquals(2, picture.getInt("_wxapi_sendmessagetowx_req_media_type"));
        assertEquals(image.getPath(), picture.getString("_wximageobject_imagePath"));

        // With neither url nor image path, the text branch sends media type 1.
        UnityActivityDelegate.WechatShare("", "Come and play", "", "");
        Bundle text = nextStartedExtras();
        assertEquals(1, text.getInt("_wxapi_sendmessagetowx_req_media_type"));
        assertEquals("Come and play", text.getString("_wxtextobject_text"));
    }

    @Test
    public void applicationSettingOpensThisAppsDetails() {
        hostUp();
        UnityActivityDelegate.ShowApplicationSetting();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Opens this app's own details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void sendMessageReachesGame() {
        // Works with no host: the message is logged under tag Unity and the call returns true.
        assertTrue(UnityActivityDelegate.UnitySendMessage("UGlobalGameObject", "OnAndroidMessage", "hello"));
        assertEquals(Arrays.asList("UGlobalGameObject.OnAndroidMessage: hello"), messages());
    }
}
