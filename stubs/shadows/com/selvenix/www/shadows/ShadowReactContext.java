// Stand-in for React Native's native runtime under Robolectric: the context's JavaScript side.
// Events emitted through RCTDeviceEventEmitter are recorded, in order, as having reached JavaScript.
package com.selvenix.www.shadows;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ReactContext.class)
public class ShadowReactContext {

    /** The native modules of this instance, by JS name. */
    public NativeModuleRegistry modules;
    /** Each event that reached JavaScript: its name and its data. */
    public final List<Object[]> events = new ArrayList<>();

    @Implementation
    protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Any other JavaScript module fails this cast, unlike React Native's proxy.
        return jsInterface.cast((RCTDeviceEventEmitter) (name, data) -> events.add(new Object[]{name, data}));
    }
}
