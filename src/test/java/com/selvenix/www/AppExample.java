/*
 * Script-driven harness that runs the app's native modules the way the React Native host and the
 * WeChat app would. It reads the file named by the system property "script", one command per line,
 * and skips blank lines and lines starting with "#". "activity" resumes an activity, "wechat
 * install" fakes the WeChat package, other "wechat" lines deliver an auth answer, and any other
 * line calls a module's @ReactMethod by reflection. After each line it prints every activity the
 * line started and every event that newly reached JavaScript. AppTest imports its static helpers,
 * so both use the same context start, module lookup and WeChat setup.
 */
package com.selvenix.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.selvenix.www.shadows.ShadowReactContext;
import com.selvenix.www.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the app as its host would: {@code mvn -q test -Dtest=AppExample -Dscript=FILE}, one call or
 * host action a line of FILE (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ReactInstanceManager manager() {
        // The cast assumes Robolectric's application is MainApplication; under another application
        // class it throws ClassCastException.
        return ((MainApplication) app()).getReactNativeHost().getReactInstanceManager();
    }

    /** Starts the React context, as React Native's activity does. */
    static ReactContext start() {
        manager().createReactContextInBackground();
        // This returns the new context only because creation has finished by the time the previous
        // call returns in this test setup.
        return manager().getCurrentReactContext();
    }

    static ShadowReactContext js(ReactContext context) {
        return Shadow.extract(context);
    }

    @SuppressWarnings("unchecked")
    static <T extends NativeModule> T module(ReactContext context, String name) {
        // Looks a module up by its JS name, such as "AliPush" or "OpenSettings"; the unchecked
        // cast only fails where the caller assigns the result to the wrong type.
        return (T) js(context).modules.getModule(name);
    }

    /** A plain activity resumes and becomes the app's current activity. */
    static Activity resume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this the current activity that modules read through the React
        // context.
        manager().onHostResume(activity);
        return activity;
    }

    /** The WeChat app is now on the device, with the signature the SDK checks. */
    static void installWeChat() throws Exception {
        // The SDK's own expected signature string is read by reflection so that the fake package
        // passes the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** WeChat sends its answer to the app; the app's WXEntryActivity starts with it. */
    static Activity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        // Under Robolectric, send only records the intent; it is taken back here and used to build
        // WXEntryActivity directly, so setup() runs its onCreate with WeChat's answer.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        ReactContext context = start();
        List<Object[]> events = js(context).events;
        // shown persists across lines, so each event is printed once, right after the line that
        // caused it.
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Trims, then splits on runs of spaces, e.g. "WeChat.share  timeline T" gives
            // ["WeChat.share", "timeline", "T"].
            String[] words = line.trim().split(" +");
            try {
                if (words[0].equals("activity")) {
                    resume();
                } else if (words[0].equals("wechat") && words[1].equals("install")) {
                    installWeChat();
                } else if (words[0].equals("wechat")) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.errCode = Integer.parseInt(words[2]);
                    resp.code = words.length > 3 ? words[3] : null;
                    answer(resp);
                } else {
                    call(context, words);
                }
            } catch (InvocationTargetException e) {
                System.out.println(e.getCause());
            }
            // Drains every intent started during the line and prints its component, or its action
            // when it has none.
            for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
                String text = "started: " + (started.getComponent() != null ? started.getComponent().flattenToShortString() : started.getAction());
                Bundle extras = started.getExtras() != null ? started.getExtras() : new Bundle();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Byte arrays print as their length, e.g. a 2048-byte thumbnail shows "2048
                    // bytes".
                    text += " " + key + "=" + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
                }
                System.out.println(text);
            }
            for (; shown < events.size(); shown++) {
                System.out.println("event: " + events.get(shown)[0] + " " + events.get(shown)[1]);
            }
        }
    }

    /** Calls a module's @ReactMethod as JavaScript does: "Module.method arg ...". */
    private static void call(ReactContext context, String[] words) throws Exception {
        // "WeChat.share" splits into module "WeChat" and method "share"; a word without a dot
        // throws ArrayIndexOutOfBoundsException here.
        String[] name = words[0].split("\\.");
        NativeModule module = module(context, name[0]);
        // Every public method with that name and @ReactMethod is invoked, and each one draws its
        // arguments again from word 1.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(name[1]) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            int word = 1;
            for (Class<?> type : method.getParameterTypes()) {
                // Promise parameters get a promise that prints the first resolved value or the
                // reject code and message, and Callback parameters print all their values; any
                // other parameter takes the next word as a String, so the line needs one word for
                // each such parameter.
                if (type == Promise.class) {
                    args.add(new PromiseImpl(values -> System.out.println("resolve: " + values[0]), null) {
                        @Override
                        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                            System.out.println("reject: " + code + " " + message);
                        }
                    });
                } else if (type == Callback.class) {
                    args.add((Callback) values -> System.out.println("callback: " + Arrays.toString(values)));
                } else {
                    args.add(words[word++]);
                }
            }
            method.invoke(module, args.toArray());
        }
    }
}
