package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.pay.IPelbenorPay;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;

/**
 * Bridge module that JS reaches as "RNPelbenorPay". WeChat payment is delegated to the SDK pay
 * module.
 */
public class RNPelbenorPayModule extends PelbenorRNContextBaseJavaModule {

    public RNPelbenorPayModule(ReactApplicationContext reactContext, PelbenorContext context) {
        super(reactContext, context);
    }

    @Override
    public String getName() {
        return "RNPelbenorPay";
    }

    @ReactMethod
    public void payWX(String jsonData, Callback callback){
        IPelbenorPay payM = getPelbenorContext().getModules().getPayModule();
        // With no pay module, JS gets the code 99 JSON string, the same shape RNPelbenor uses.
        if (payM == null) {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        payM.payWX(jsonData, new IResult() {
            @Override
            public void call(Object data) {
                callback.invoke(data);
            }
        });
    }
}
