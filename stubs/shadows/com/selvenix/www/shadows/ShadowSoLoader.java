// Stand-in for React Native's native runtime under Robolectric: SoLoader loads no native library,
// through SoLoader's own test mode.
package com.selvenix.www.shadows;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags, SoFileLoader soFileLoader, String[] denyList) {
        // Ignores every argument and loads no native library.
        SoLoader.setInTestMode();
    }
}
