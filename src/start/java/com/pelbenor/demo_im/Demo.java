package com.pelbenor.demo_im;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLoginModule;
import com.pelbenor.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The demo app started under Robolectric against the stand-in game server, with the JavaScript
 * side played from here: bridge modules are found by name and every device event they emit is
 * kept, as "name data".
 */
public class Demo {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final List<String> events = new CopyOnWriteArrayList<>();

    private Demo() {
        GameServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        react().addDeviceEventListener(new ReactContext.DeviceEventListener() {
            @Override
            public void onDeviceEvent(String eventName, Object data) {
                events.add(eventName + " " + data);
            }
        });
    }

    public static Demo start() {
        return new Demo();
    }

    /**
     * Runs what is due on the main thread.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until JavaScript has got the event ("name data"), for at most 10 s:
     * answers from the server come on other threads.
     */
    public void waitForEvent(String event) {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event)) {
            step(end, event);
        }
    }

    /**
     * The JavaScript side's phone login: asks for a verify code, then logs in with verify;
     * answers what loginMobile answered.
     */
    public String login(String mobile, String verify) {
        RNPelbenorLoginModule login = module("RNPelbenorLogin");
        Answer answer = new Answer();
        login.getVerify(mobile, answer);
        answer.get();
        answer = new Answer();
        login.loginMobile(mobile, verify, answer);
        return (String) answer.get();
    }

    /**
     * A JavaScript callback: keeps the arguments it is called with.
     */
    public static class Answer implements Callback {
        private volatile Object[] mArgs = null;

        @Override
        public void invoke(Object... args) {
            mArgs = args;
        }

        /**
         * The first argument, once called; runs the main thread meanwhile, for at most 10 s.
         */
        public Object get() {
            long end = System.currentTimeMillis() + 10000;
            while (mArgs == null) {
                step(end, "a callback");
            }
            return mArgs[0];
        }
    }

    private static void step(long end, String what) {
        if (System.currentTimeMillis() > end) {
            throw new IllegalStateException("waited 10 s for " + what);
        }
        idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public ReactRootView rootView() {
        return findRootView(activity.getPelbenor().getPelbenorView());
    }

    public ReactContext react() {
        return rootView().getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) react().getNativeModule(name);
    }

    private static ReactRootView findRootView(View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReactRootView found = findRootView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
