/*
 * Bridges JavaScript calls for selecting, listing, teasing and removing users to the cohabit
 * module of the Pelbenor context, registered in JS as RNPelbenorCohabit. Each method looks up the
 * module on every call. When the module is missing, the method replies with a fixed code 99 string
 * and returns. Otherwise it forwards its int arguments, and the module's result reaches the JS
 * callback unchanged. No method here takes a token, and no state is kept between calls.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.cohabit.IPelbenorCohabit;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;

public class RNPelbenorCohabitModule extends PelbenorRNContextBaseJavaModule{

    public RNPelbenorCohabitModule(ReactApplicationContext reactContext, PelbenorContext ctx) {
        super(reactContext, ctx);
    }

    @Override
    public String getName() {
        return "RNPelbenorCohabit";
    }

    /**
     * page and size are forwarded unchecked, so zero or negative values reach the cohabit module
     * as given.
     */
    @ReactMethod
    public void selectUser(int page, int size, final Callback callback) {
        IPelbenorCohabit cohabitM=getPelbenorContext().getModules().getCohabitModule();
        if (cohabitM==null)
        {
            // This is the same code 99 fallback string the bank bridge uses, and it is sent as a
            // string, not a map.
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        cohabitM.selectUser(page, size, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Queries by uid alone; the result object is relayed to the callback as is.
     */
    @ReactMethod
    public void teaseInfo(int uid, final Callback callback) {
        IPelbenorCohabit cohabitM=getPelbenorContext().getModules().getCohabitModule();
        if (cohabitM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        cohabitM.teaseInfo(uid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * role is an int selector passed straight through to the module's list query.
     */
    @ReactMethod
    public void getLists(int role, final Callback callback) {
        IPelbenorCohabit cohabitM=getPelbenorContext().getModules().getCohabitModule();
        if (cohabitM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        cohabitM.getLists(role, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Acts on a single uid and relays the module's answer unchanged; remove below has exactly the
     * same shape.
     */
    @ReactMethod
    public void tease(int uid, final Callback callback) {
        IPelbenorCohabit cohabitM=getPelbenorContext().getModules().getCohabitModule();
        if (cohabitM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        cohabitM.tease(uid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    @ReactMethod
    public void remove(int uid, final Callback callback) {
        IPelbenorCohabit cohabitM=getPelbenorContext().getModules().getCohabitModule();
        if (cohabitM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        cohabitM.remove(uid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }
}
