/*
 * Android application object that gives React Native a host with one inline package of four native
 * modules (AliPush, OpenSettingsModule, UjobSystem and WeChat), and registers with the Alibaba
 * Cloud push service as the process starts. onCreate runs the framework's setup first, then
 * initialises the push factory and registers. The success callback stores the service's device id
 * in a field that getPushDeviceId returns. That getter gives null until registration has
 * succeeded, and it stays null if registration fails.
 */
package com.selvenix.www;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selvenix.www.alipush.AliPush;
import com.selvenix.www.opensettings.OpenSettingsModule;
import com.selvenix.www.sys.UjobSystem;
import com.selvenix.www.wxapi.WeChat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Push device id, set once the push service registration succeeds.
     */
    private String deviceId;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so the host never uses a packager or dev menu and runs the
            // bundled script.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext context) {
                    // createNativeModules is asked again for each React context the host builds,
                    // so each context gets new module instances and any state kept in a module's
                    // fields starts over with it.
                    return Arrays.asList(new AliPush(context), new OpenSettingsModule(context),
                            new UjobSystem(context), new WeChat(context));
                }

                @Override
                public List<ViewManager> createViewManagers(ReactApplicationContext context) {
                    return Collections.emptyList();
                }
            });
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init has to run before getCloudPushService, which hands back the service that init
        // created.
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The id is read from the service rather than taken from the response string.
                deviceId = pushService.getDeviceId();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("push", "register failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    public String getPushDeviceId() {
        return deviceId;
    }
}
