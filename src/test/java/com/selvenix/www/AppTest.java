/*
 * Robolectric tests that drive the native modules through AppExample's helpers, the same path the
 * script harness takes. Most tests start a React context, fetch a module by its JS name and call
 * its React methods directly. Promises and callbacks all feed the shared results list, so
 * assertions read the values in call order. WeChat requests are checked on the intents the app
 * starts, and WeChat answers on the events recorded by the context's shadow. UjobSystem's static
 * readiness flag is set by reflection at the start of each test that relies on it.
 */
package com.selvenix.www;

import static com.selvenix.www.AppExample.answer;
import static com.selvenix.www.AppExample.app;
import static com.selvenix.www.AppExample.installWeChat;
import static com.selvenix.www.AppExample.js;
import static com.selvenix.www.AppExample.module;
import static com.selvenix.www.AppExample.resume;
import static com.selvenix.www.AppExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.selvenix.www.alipush.AliPush;
import com.selvenix.www.opensettings.OpenSettingsModule;
import com.selvenix.www.sys.UjobSystem;
import com.selvenix.www.wxapi.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final List<Object> results = new ArrayList<>();
    /**
     * Keeps only the first value of each callback call, which is also what a PromiseImpl built on
     * it passes on resolve.
     */
    private final Callback callback = values -> results.add(values[0]);

    @Test
    public void packageCreatesTheModulesUnderTheirJsNames() {
        ReactContext context = start();
        assertTrue(module(context, "AliPush") instanceof AliPush);
        assertTrue(module(context, "OpenSettings") instanceof OpenSettingsModule);
        assertTrue(module(context, "UjobSystem") instanceof UjobSystem);
        assertTrue(module(context, "WeChat") instanceof WeChat);
    }

    @Test
    public void deviceIdStaysTheSameAtTheNextStart() {
        AliPush aliPush = module(start(), "AliPush");
        aliPush.deviceId(new PromiseImpl(callback, null));
        // Running onCreate again repeats push registration; the id must come back unchanged
        // because it is read back from what the first registration stored.
        app().onCreate();
        aliPush.deviceId(new PromiseImpl(callback, null));
        assertTrue(((String) results.get(0)).matches("[0-9a-f]{32}"));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void openSettingsNeedsACurrentActivity() {
        OpenSettingsModule settings = module(start(), "OpenSettings");
        // Called before any activity has resumed, so the callback gets false and nothing is
        // launched; after resume it gets true and the activity starts the wireless settings
        // screen.
        settings.openNetworkSettings(callback);
        Activity activity = resume();
        settings.openNetworkSettings(callback);
        assertEquals(List.of(false, true), results);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void weChatRequestsGoToTheWeChatApp() throws Exception {
        WeChat weChat = module(start(), "WeChat");
        // installed resolves false until the fake WeChat package with the expected signature is
        // installed.
        weChat.installed(new PromiseImpl(callback, null));
        installWeChat();
        weChat.installed(new PromiseImpl(callback, null));
        assertEquals(List.of(false, true), results);

        weChat.login();
        assertEquals("snsapi_userinfo", sent().getString("_wxapi_sendauth_req_scope"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300x200 source image is expected to come back as a 100x100 thumbnail, so the thumbnail
        // is square whatever the aspect ratio of the source.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        weChat.share("timeline", "Title", "Text", "https://example.com", image);
        Bundle share = sent();
        assertEquals("Title", share.getString("_wxobject_title"));
        assertEquals("Text", share.getString("_wxobject_description"));
        byte[] thumb = share.getByteArray("_wxobject_thumbdata");
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(List.of(100, 100), List.of(bitmap.getWidth(), bitmap.getHeight()));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The transaction prefix tells the kind of share: "webpage" for a link and "img" for an
        // image.
        assertTrue(share.getString("_wxapi_basereq_transaction").startsWith("webpage"));

        weChat.shareImage("session", image);
        Bundle shareImage = sent();
        assertTrue(shareImage.getByteArray("_wximageobject_imageData").length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, shareImage.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(shareImage.getString("_wxapi_basereq_transaction").startsWith("img"));
    }

    private static Bundle sent() {
        // Takes the next started intent and requires that it targets WeChat's entry activity
        // before its extras are checked.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", intent.getComponent().flattenToShortString());
        return intent.getExtras();
    }

    @Test
    public void weChatAuthAnswersReachJavaScript() throws Exception {
        // Readiness is set first so events are dispatched without waiting for ready().
        setReady(true);
        ReactContext context = start();
        installWeChat();
        SendAuth.Resp success = new SendAuth.Resp();
        success.code = "CODE";
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // Every answer must finish WXEntryActivity, but only the two auth answers become events:
        // success sends the code and denial sends the error code as a string, and a share answer
        // sends nothing.
        for (BaseResp resp : List.of(success, denied, new SendMessageToWX.Resp())) {
            assertTrue(answer(resp).isFinishing());
        }
        List<Object[]> events = js(context).events;
        assertEquals("[[wechat-code, {code=CODE}], [wechat-code, {error=-4}]]", Arrays.deepToString(events.toArray()));
        assertEquals("-4", ((ReadableMap) events.get(1)[1]).getString("error"));
    }

    @Test
    public void eventsBeforeReadyWaitAndOnlyTheLastIsKept() throws Exception {
        setReady(false);
        ReactContext context = start();
        // With readiness off, both events are held and none reaches JavaScript; ready() then
        // delivers only "second", so a later event replaces an earlier one that is still waiting.
        UjobSystem.sendEvent(app(), "first", 1);
        UjobSystem.sendEvent(app(), "second", 2);
        assertTrue(js(context).events.isEmpty());
        ((UjobSystem) module(context, "UjobSystem")).ready();
        assertEquals("[[second, 2]]", Arrays.deepToString(js(context).events.toArray()));
    }

    @Test
    public void eventsAfterReadyWaitOnceForTheContext() throws Exception {
        setReady(true);
        // "early" is sent before any context exists and waits for the first one, while "late"
        // reaches the live context directly; the second context gets nothing, so a waiting event
        // is delivered only once.
        UjobSystem.sendEvent(app(), "early", 1);
        ReactContext first = start();
        UjobSystem.sendEvent(app(), "late", 2);
        ReactContext second = start();
        assertEquals("[[early, 1], [late, 2]]", Arrays.deepToString(js(first).events.toArray()));
        assertTrue(js(second).events.isEmpty());
    }

    /** UjobSystem's state is static and outlives a test: each test sets what it relies on. */
    private static void setReady(boolean ready) throws Exception {
        // frontReady is a private static field, so reflection is the only way to reset it between
        // tests.
        Field frontReady = UjobSystem.class.getDeclaredField("frontReady");
        frontReady.setAccessible(true);
        frontReady.set(null, ready);
    }
}
