/*
 * Bundles the shared SDKData and HTTP with two listeners so other classes can reach them through
 * one object. The notify methods forward to the app-system listener, and appOnActive forwards to
 * the host listener; each does nothing while its listener is null. After destroy the getters
 * return null and setToken throws.
 */
package com.pelbenor.sdk;

import com.pelbenor.sdk.app.IPelbenorAppSystem;

/**
 * SDKData，HTTP等数据服务观察者
 *
 */
class SchedulerObserver {
    private SDKData mSDKData = null;
    private HTTP mHttp = null;
    /**
     * Set after construction by setAppSystemNotify; notifications sent before then are dropped.
     */
    private IPelbenorAppSystem.IAppSystemNotify mAppSystemNotify = null;
    private Pelbenor.IPelbenorListener mHostCallback = null;

    public SchedulerObserver(SDKData data, HTTP http, Pelbenor.IPelbenorListener hostCallback) {
        mSDKData = data;
        mHttp = http;
        mHostCallback = hostCallback;
    }

    public void setAppSystemNotify(IPelbenorAppSystem.IAppSystemNotify callback) {
        mAppSystemNotify = callback;
    }

    public SDKData getSDKData() {
        return mSDKData;
    }

    public HTTP getHttp() {
        return mHttp;
    }

    public void setToken(String token, String loginRandom) {
        // Writes straight into the shared SDKData, so every holder of that object sees the new
        // token.
        mSDKData.Token = token;
        mSDKData.LoginRandom = loginRandom;
    }

    public void notifyPhaseComplete(int phase) {
        if (null != mAppSystemNotify) {
            mAppSystemNotify.notifyPhaseComplete(phase);
        }
    }
    public void notifyPluginOpen(Pelbenor.PelbenorModuleName name)
    {
        if (null != mAppSystemNotify) {
            mAppSystemNotify.notifyPluginOpen(name);
        }
    }

    public void notifyPluginClose(Pelbenor.PelbenorModuleName name)
    {
        if (null != mAppSystemNotify) {
            mAppSystemNotify.notifyPluginClose(name);
        }
    }

    public void appOnActive()
    {
        if (null != mHostCallback)
        {
            mHostCallback.onActive();
        }
    }

    public void destroy() {
        mSDKData = null;
        mHttp = null;
        mAppSystemNotify = null;
        mHostCallback = null;
    }
}
