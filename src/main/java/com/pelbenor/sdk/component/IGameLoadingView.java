package com.pelbenor.sdk.component;

import android.view.ViewGroup;

/**
 * Loading overlay. setProgress expects values in the 0-100 range stated below.
 */
abstract public interface  IGameLoadingView {
    /**
     * 获取进度条View
     * @return  返回进度条
     */
    public ViewGroup getLayout();

    /**
     * 游戏进度被更新
     * @param progress 0-100
     */
    public void setProgress(int progress);

    /**
     * 设置加载提示消息
     * @param msg 提示消息
     */
    public void setLoadingMessage(String msg);

    public void open();

    public void close();

    public void pause();
    public void resume();
    public void destroy();
}
