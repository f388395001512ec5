/*
 * Lifecycle calls for one SDK module; activeModule hands it the shared SDKData and HTTP.
 */
package com.pelbenor.sdk;

/**
 * 模块接口
 *
 */
public interface IPelbenorModuleLife {
    public void closeModule();
    public void openModule();

    public void activeModule(SDKData data, HTTP http);
    public void pauseModule();
    public void resumeModule();
    public void destroyModule();
}
