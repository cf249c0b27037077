/*
 * Bridges JavaScript to the WeChat SDK as the "WeChat" module: it checks whether the app is
 * installed, starts an authorization login, and shares either a webpage card or an image. One
 * IWXAPI instance, created in the constructor, serves all calls. Images arrive as Base64 strings
 * and are decoded to bitmaps before being packed into a media message, and the login result comes
 * back through WXEntryActivity rather than this module.
 */
package com.selvenix.www.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChat extends ReactContextBaseJavaModule {

    private ReactContext reactContext;
    private IWXAPI api;

    public WeChat(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        api = WXAPIFactory.createWXAPI(reactContext, "YOUR_WECHAT_APP_ID", true);
    }

    @ReactMethod
    public void installed(Promise promise) {
        promise.resolve(api.isWXAppInstalled());
    }

    @ReactMethod
    public void login() {
        // The call returns nothing; the authorization code is emitted later as the "wechat-code"
        // event.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    @ReactMethod
    public void share(String type, String title, String content, String shareUrl, String imageBase64) {
        byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
        Bitmap data = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // The full image is scaled to a 100x100 thumbnail and recycled at once, because only the
        // thumbnail bytes are sent.
        Bitmap thumb = Bitmap.createScaledBitmap(data, 100, 100, true);
        data.recycle();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = content;
        msg.thumbData = bmpToByteArray(thumb, true);
        msg.mediaObject = webpage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction ID is the prefix plus the current millis; for example, "webpage" at 1234
        // ms gives "webpage1234".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only "session" and "timeline" set a scene, and any other string leaves the request's
        // default scene.
        if (type.equals("session")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (type.equals("timeline")) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    @ReactMethod
    public void shareImage(String type, String imageBase64) {
        byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
        Bitmap data = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        WXImageObject imageObject = new WXImageObject(data);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        data.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (type.equals("session")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (type.equals("timeline")) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null prefix gives the bare millisecond count; otherwise the prefix is joined directly,
        // with no separator.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 返回byte 并且回收bmp
     *
     * @param bmp   bitmap
     * @param needRecycle   是否需要回收图片
     * @return  byte数组
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // When needRecycle is true the bitmap can no longer be used afterwards, so callers must
        // not touch it again.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getName() {
        return "WeChat";
    }
}
