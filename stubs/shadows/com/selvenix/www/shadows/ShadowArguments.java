// Stand-in for React Native's native runtime under Robolectric: maps are React Native's Java map
// instead of the native one.
package com.selvenix.www.shadows;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        // React Native gives a WritableNativeMap here, not a JavaOnlyMap.
        return new JavaOnlyMap();
    }
}
