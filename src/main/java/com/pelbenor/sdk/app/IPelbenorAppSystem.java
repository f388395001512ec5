package com.pelbenor.sdk.app;

import android.widget.FrameLayout;

import com.pelbenor.sdk.Pelbenor;

/**
 * 每个APP都是可以单独显示和隐藏的
 */
abstract public interface IPelbenorAppSystem {
    /**
     * App的外观,该APP所用到的所有View都放到这个Layout里
     * @return 外观ViewGroup
     */
    abstract public FrameLayout getView();

    /**
     * App被激活的时候,系统会调用该方法
     * 以后如果隐藏再显示的时候不会调用该方法
     */
    abstract public void onActive();

    /**
     * App销毁时调用
     */
    abstract public void onDestroy();
    /**
     * 界面暂停时,暂停掉所有性能
     */
    abstract public void onPause();
    /**
     * 界面暂停后把所有性能都恢复,就好像停留在屏幕的那一刻一样
     */
    abstract public void onResume();
    /**
     * 界面显示时回调该方法
     */
    abstract public void onShow();
    /**
     * 界面隐藏时回调该方法
     */
    abstract public void onHide();
    /**
     * 按下返回键的处理方法,如果有特殊操作的话就返回TRUE
     * 如果想要关闭自己的话,直接调用 obj.destroy方法
     * @return 返回是否是特殊处理,
     */
    abstract public boolean onBackPressed();

    /**
     * Optional listener handed out by getAppSystemNotify. PelbenorAppBase returns null unless a
     * subclass overrides it, so callers must check for null.
     */
    interface IAppSystemNotify {
        void notifyPhaseComplete(int phase);

        void notifyPluginOpen(Pelbenor.PelbenorModuleName moduleName);

        void notifyPluginClose(Pelbenor.PelbenorModuleName moduleName);
    }
}
