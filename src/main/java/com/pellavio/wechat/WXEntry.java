/*
 * Wraps the WeChat Open SDK in static calls that share two fields. Init stores the activity, reads
 * the app id from resources, and creates and registers the IWXAPI that every later call goes
 * through. WechatLogin, WechatPay and Share each build one SDK request object and hand it to
 * sendReq.
 */
package com.pellavio.wechat;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.pellavio.leyo.resources.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Static WeChat entry points for the bridge. Init must run before any other call, which otherwise
 * dereference null.
 */
public class WXEntry {
    /**
     * Read only by Share, to load the thumbnail from this activity's resources.
     */
    private static Activity m_unityActivity;
    private static IWXAPI m_wxApi;

    public static void Init(Activity activity) {
        m_unityActivity = activity;
        String appId = activity.getString(R.string.wechat_app_id);
        m_wxApi = WXAPIFactory.createWXAPI(activity, appId, false);
        m_wxApi.registerApp(appId);
    }

    public static IWXAPI GetWxAPI() {
        return m_wxApi;
    }

    /**
     * sendReq only opens WeChat, and its return value is dropped here. The login result comes back
     * later through the SDK's callback, not from this method.
     */
    public static void WechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile scope rather than a bare identity.
        req.scope = "snsapi_userinfo";
        m_wxApi.sendReq(req);
    }

    /**
     * The six values are copied into the request as given. Nothing here checks or computes sign.
     */
    public static void WechatPay(String appId, String partnerId, String prePayId, String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prePayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // Fixed package value for WeChat app payment; BridgeTest expects exactly "Sign=WXPay".
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        m_wxApi.sendReq(req);
    }

    /**
     * Shares to a chat: a web page when url is given, else the image at imagePath when given, else
     * the text.
     */
    public static void Share(String imagePath, String text, String url, String title) {
        WXMediaMessage msg = new WXMediaMessage();
        // An empty url counts as absent, so callers can pass "" to reach the later branches. A url
        // wins even when imagePath is also set.
        if (url != null && !url.isEmpty()) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            msg.mediaObject = page;
            msg.title = title;
            msg.description = text;
            // The app icon is decoded from resources on every page share.
            msg.setThumbImage(BitmapFactory.decodeResource(m_unityActivity.getResources(), R.drawable.icon));
        } else if (imagePath != null && !imagePath.isEmpty()) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(imagePath);
            msg.mediaObject = image;
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;
            msg.mediaObject = textObject;
            msg.description = text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request, for example "1700000000000".
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to a chat with a chosen contact, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        m_wxApi.sendReq(req);
    }
}
