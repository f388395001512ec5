/*
 * A WebView that loads a game page with JavaScript, DOM storage and file access enabled, and
 * passes string messages both ways. Messages from native code go through callExternalInterface,
 * which builds a javascript: URL that calls egret.ExternalInterface.invokeCallback, or a window
 * function of the same name, and posts it to the main thread when called from another thread.
 * Messages from the page arrive on the JsObject exposed as "ExternalInterface" and go to the
 * handlers registered with setExternalInterface. getRootFrameLayout wraps the view in a
 * FrameLayout, and destroy detaches the view from it.
 */
package com.pelbenor.sdk.game;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

class WebViewPlayer extends WebView {

    private Context mContext = null;
    private JsObject jsObject = null;
    private FrameLayout mRootFrameLayout = null;

    /**
     * Handlers keyed by event name. The map is null until the first setExternalInterface and is
     * set back to null by destroy, which JsObject.call tolerates.
     */
    private HashMap<String, INativePlayer.INativeInterface> externalInterfaces = null;

    public WebViewPlayer(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void destroy() {
        if (this.externalInterfaces != null) {
            externalInterfaces.clear();
        }
        this.externalInterfaces = null;
        if (mRootFrameLayout != null) {
            mRootFrameLayout.removeView(this);
        }
        mRootFrameLayout = null;
        this.clearHistory();
        this.clearCache(true);
        this.clearFormData();
        this.pauseTimers();
        jsObject = null;
        mContext = null;
        super.destroy();
    }

    /**
     * Needs a live context for the cache path and always returns true. The bridge object is
     * registered before loadUrl so that the loaded page can reach it as window.ExternalInterface.
     */
    public boolean initialize(String gameUrl){

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        flp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(flp);

        WebSettings settings = this.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(mContext.getCacheDir().getAbsolutePath());
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        String ua = settings.getUserAgentString();
        // Appends a marker to the default user agent so the page can tell it runs inside this
        // view.
        settings.setUserAgentString(ua + ";EgretWebView");
        jsObject = new JsObject();
        this.addJavascriptInterface(jsObject, "ExternalInterface");
        this.loadUrl(gameUrl);
        return true;
    }

    /**
     * Created once with this view as its only child; later calls return the same layout.
     */
    public FrameLayout getRootFrameLayout() {
        if(mRootFrameLayout == null){
            mRootFrameLayout = new FrameLayout(mContext);
            mRootFrameLayout.addView(this);
        }
        return mRootFrameLayout;
    }

    public void pause(){
        this.onPause();
    }

    public void resume(){
        this.onResume();
    }

    public void exitGame(){
        // Unloads the game page but keeps the view, its settings and its handlers.
        this.loadUrl("about:blank");
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are escaped first so that the ones added for quotes are not doubled again;
        // for example a'b becomes a\'b. A null input stays null and shows up as the text null once
        // concatenated into the script.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void callExternalInterface(final String eventName, final String eventData) {
        final String name = escapeJs(eventName);
        final String data = escapeJs(eventData);
        final String protocol = "javascript:";
        // Declaring egret with var keeps the script from throwing when egret is undefined, so the
        // window fallback can run.
        final String execStr = "var egret = egret;" +
                "if (egret) {" +
                "egret.ExternalInterface.invokeCallback('" +
                name + "','" + data + "');" +
                "} else {" +
                "if (window['"+name+"']) {" +
                "window['"+name+"']('"+data+"');" +
                "} else {" +
                "console.error('window[\""+name+"\"] is undefined!');" +
                "}" +
                "}";
        final String script = protocol + execStr;
        // loadUrl has to run on the main thread, so calls from other threads are posted to the
        // view.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.loadUrl(script);
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    WebViewPlayer.this.loadUrl(script);
                }
            });
        }
    }

    public void setExternalInterface(final String eventName, final INativePlayer.INativeInterface eventFunc) {
        if (externalInterfaces == null) {
            externalInterfaces = new HashMap<>();
        }
        // The first handler for a name wins; later registrations are only logged and ignored.
        if (externalInterfaces.containsKey(eventName)) {
            Log.w("GameSdk", eventName + " already exists.");
        } else {
            externalInterfaces.put(eventName, eventFunc);
        }
    }

    /**
     * WebView calls these methods from JavaScript on a background thread, so the handlers run off
     * the UI thread.
     */
    private class JsObject {
        @JavascriptInterface
        public void call(String message) {
            call(message, "");
        }

        @JavascriptInterface
        public void call(String eventName, String eventData) {
            // Unknown names, a null name and calls made after destroy are ignored. A null payload
            // is passed on as an empty string.
            if (eventName != null && WebViewPlayer.this.externalInterfaces != null) {
                INativePlayer.INativeInterface externalInterface = WebViewPlayer.this.externalInterfaces.get(eventName);
                if (externalInterface != null) {
                    externalInterface.callback(eventData == null ? "" : eventData);
                }
            }
        }
    }

}
