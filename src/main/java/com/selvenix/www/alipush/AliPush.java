/*
 * Exposes a single promise-based call to JavaScript, under the module name "AliPush". The call
 * reads the push device ID that the application object holds and resolves it as is.
 */
package com.selvenix.www.alipush;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selvenix.www.MainApplication;

import javax.annotation.Nonnull;

public class AliPush extends ReactContextBaseJavaModule {

    private ReactContext reactContext;

    public AliPush(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void deviceId(Promise promise) {
        // The cast assumes the application object is a MainApplication. The promise resolves with
        // whatever getPushDeviceId returns, including null.
        MainApplication application = (MainApplication)reactContext.getApplicationContext();
        promise.resolve(application.getPushDeviceId());
    }

    @Nonnull
    @Override
    public String getName() {
        return "AliPush";
    }
}
