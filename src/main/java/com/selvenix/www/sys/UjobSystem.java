/*
 * Sends native events to JavaScript through the device event emitter, holding one event back until
 * JavaScript calls ready(). Both static fields are shared by every instance and by static callers
 * such as the WeChat entry activity, so once set the ready flag stays set for the life of the
 * process. When no React context exists yet, emission is deferred to a one-shot listener on the
 * instance manager.
 */
package com.selvenix.www.sys;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selvenix.www.MainApplication;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class UjobSystem extends ReactContextBaseJavaModule {

    private static boolean frontReady = false;
    private static Map<String, Object> notice = null;

    public UjobSystem(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void ready() {
        frontReady = true;
        if(notice != null){
            // Replays the stored event with its original name and payload, then clears it so it is
            // sent only once.
            sendEvent(this.getReactApplicationContext(), (String) notice.get("name"), notice.get("body"));
            notice = null;
        }
    }

    public static void sendEvent(Context context, String name, Object data) {
        Log.i("ujob", "send event : " + name);
        if(!frontReady){
            // Each call made before ready() replaces the stored map, so only the most recent
            // pending event survives to be replayed.
            notice = new HashMap<>();
            notice.put("name", name);
            notice.put("body", data);
            return;
        }
        final ReactInstanceManager manager = ((MainApplication) context.getApplicationContext()).getReactNativeHost().getReactInstanceManager();
        ReactContext reactContext = manager.getCurrentReactContext();
        if (null != reactContext) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, data);
        } else {
            // The listener removes itself after the first context it sees initialised, so the
            // deferred event is emitted once.
            manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, data);
                    manager.removeReactInstanceEventListener(this);
                }
            });
        }
    }

    @Override
    @Nonnull
    public String getName() {
        return "UjobSystem";
    }
}
