/*
 * Lets JavaScript, through the "OpenSettings" module, open the system wireless settings screen and
 * learn the outcome through a callback.
 */
package com.selvenix.www.opensettings;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class OpenSettingsModule extends ReactContextBaseJavaModule {

    @ReactMethod
    public void openNetworkSettings(Callback callback) {
        Activity curActivity = getCurrentActivity();
        // Starting an activity needs a foreground Activity, so with none attached the callback
        // gets false and nothing is launched.
        if(curActivity == null){
            callback.invoke(false);
            return;
        }
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            curActivity.startActivity(intent);
            callback.invoke(true);
        } catch (Exception e){
            // On failure the callback receives the exception message instead of a boolean, so
            // JavaScript callers must handle true, false or a message value.
            callback.invoke(e.getMessage());
        }
    }

    public OpenSettingsModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "OpenSettings";
    }
}
