// Stand-in for React Native's native runtime under Robolectric: starting the JavaScript runtime makes
// a ReactApplicationContext with the native modules of the manager's packages, as React Native does,
// and tells the listeners.
package com.selvenix.www.shadows;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {

    @RealObject
    private ReactInstanceManager manager;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private ReactContext current;

    @Implementation
    protected void createReactContextInBackground() {
        // Runs at once on the calling thread and loads no JavaScript, while React Native builds
        // the context in the background.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, manager);
        for (ReactPackage reactPackage : manager.getPackages()) {
            builder.processPackage(reactPackage);
        }
        ((ShadowReactContext) Shadow.extract(context)).modules = builder.build();
        current = context;
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }

    @Implementation
    protected ReactContext getCurrentReactContext() {
        return current;
    }

    @Implementation
    protected void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    @Implementation
    protected void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }
}
