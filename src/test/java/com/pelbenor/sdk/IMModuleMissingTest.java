/*
 * Calls every @ReactMethod of RNPelbenorIMModule by reflection on a bare PelbenorContext and
 * records how each one answers, keyed by method name. Arguments are filled by type: String "1",
 * int 1, boolean true, and null otherwise. The last argument is then replaced by a recording
 * Promise or Callback.
 */
package com.pelbenor.sdk;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorIMModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IMModuleMissingTest {
    @Test
    public void everyIMCallRejectsWithoutTheIMModule() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelbenorContext context = new PelbenorContext(activity, "id", "key", false, activity.getApplication(),
                null, activity.getCacheDir().getPath(), 1);
        RNPelbenorIMModule im = new RNPelbenorIMModule(new ReactApplicationContext(activity), context);
        final Map<String, String> answers = new TreeMap<>();
        // every method JavaScript can call, called as the bridge does
        for (final Method method : RNPelbenorIMModule.class.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == String.class ? "1" : types[i] == int.class ? (Object) 1
                        : types[i] == boolean.class ? (Object) true : null;
            }
            // The last parameter is treated as the answer channel: a recording Promise when its
            // type is Promise, otherwise a recording Callback.
            args[types.length - 1] = types[types.length - 1] == Promise.class ? new Promise() {
                public void resolve(Object value) {
                    answers.put(method.getName(), "resolved");
                }

                public void reject(String code, String message) {
                    answers.put(method.getName(), "rejected");
                }
            } : new Callback() {
                public void invoke(Object... values) {
                    // Whitespace is stripped so that a pretty-printed JSON answer compares as a
                    // compact string.
                    answers.put(method.getName(), String.valueOf(values[0]).replaceAll("\\s", ""));
                }
            };
            // getDeclaredMethods also returns non-public methods, so access is opened before
            // invoking.
            method.setAccessible(true);
            method.invoke(im, args);
        }
        context.destroy();

        // clearMsgDetail answers through a Callback with code 99 and an empty msg; removing it
        // leaves only the Promise methods.
        assertEquals("{\"code\":99,\"msg\":\"\"}", answers.remove("clearMsgDetail"));
        assertEquals(19, answers.size());
        // The set of remaining answers is exactly rejected, so all 19 methods rejected their
        // Promise.
        assertEquals("[rejected]", new TreeSet<>(answers.values()).toString());
    }
}
