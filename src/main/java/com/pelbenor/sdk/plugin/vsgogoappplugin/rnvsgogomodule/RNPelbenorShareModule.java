/*
 * Passes JS share requests straight to the SDK share module and returns its result to a JS
 * callback. Without a share module, JS gets false instead.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;
import com.pelbenor.sdk.share.IPelbenorShare;

/**
 * Bridge module that JS reaches as "RNPelbenorShare". The SDK share module does the sharing itself.
 */
public class RNPelbenorShareModule extends PelbenorRNContextBaseJavaModule {
    /**
     * Platform codes 0 to 4. share forwards plat from JS as is and does not check it against these
     * values.
     */
    private final int currentApp = 0;
    private final int Wechat = 1;
    private final int QQ = 2;
    private final int Weibo = 3;
    private final int Qzone = 4;

    public RNPelbenorShareModule(ReactApplicationContext reactContext, PelbenorContext context) {
        super(reactContext, context);
    }

    @Override
    public String getName() {
        return "RNPelbenorShare";
    }

    @ReactMethod
    public void share(int plat, String msg, Callback callback) {
        IPelbenorShare shareM = getPelbenorContext().getModules().getShareModule();
        if (shareM == null){
            // JS gets boolean false here but, on success, whatever object the share module
            // reports, so callers must handle both.
            callback.invoke(false);
            return;
        }

        // The module's result arrives asynchronously through IResult and is passed through
        // unchanged.
        shareM.share(plat, msg, new IResult() {
            @Override
            public void call(Object data) {
                callback.invoke(data);
            }
        });

    }

    private void shareWithCurrentApp(String data, Callback callback) {

    }

    private void shareWithWechat(String data, Callback callback) {

    }

    private void shareWithQQ(String data, Callback callback) {

    }

    private void shareWithWeibo(String data, Callback callback) {

    }

    private void shareWithQzone(String data, Callback callback) {

    }

    private void shareWithError(String msg, Callback callback) {
    }
}
