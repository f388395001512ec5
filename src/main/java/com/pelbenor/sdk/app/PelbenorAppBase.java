/*
 * Base class for an app screen: Active must run first, since it stores the context that show, hide
 * and destroy use. show and hide flip the visibility flag at once, then ask the UI service to run
 * one of two callbacks registered in Active. Those callbacks attach or detach getView() on the
 * root layout and then call onShow or onHide. pause, resume and destroy forward to the subclass
 * hooks, and the three getters return null unless overridden. nSwitch only forwards AppEvent
 * objects to the default EventBus.
 */
package com.pelbenor.sdk.app;

import com.pelbenor.sdk.UIServiceCallback;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.game.IGamePlayerNotify;
import com.pelbenor.sdk.pk.IPelbenorPK;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorAppBase implements IPelbenorAppSystem {

    private final String UIFunc_showView = "UIFunc_RNSystemShowView";
    private final String UIFunc_removeView = "UIFunc_RNSystemRemoveView";

    private PelbenorContext mContext = null;

    private boolean mIsVisible = false;

    /**
     * 激活APP,这个方法在初始化的时候调用
     */
    public final void Active(PelbenorContext ctx) {
        mContext = ctx;
        // Both callbacks are registered before onActive runs, so a show() or hide() made from
        // inside onActive already finds them.
        getPelbenorContext().getUIService().setUIFunc(UIFunc_showView, new UIServiceCallback() {
            @Override
            public void call() {
                // A show or hide still queued when destroy ran finds no context and does nothing.
                if (getPelbenorContext() == null) {
                    return;
                }
                getPelbenorContext().getRootLayout().addView(getView());
                PelbenorAppBase.this.onShow();
            }
        });
        getPelbenorContext().getUIService().setUIFunc(UIFunc_removeView, new UIServiceCallback() {
            @Override
            public void call() {
                if (getPelbenorContext() == null) {
                    return;
                }
                getPelbenorContext().getRootLayout().removeView(getView());
                onHide();
            }
        });


        onActive();
    }

    protected PelbenorContext getPelbenorContext() {
        return mContext;
    }

    public final boolean isVisible() {
        return mIsVisible;
    }

    public final void hide() {
        if (mIsVisible) {
            mIsVisible = false;
            getPelbenorContext().getUIService().callUIFunc(UIFunc_removeView);
        }
    }

    public final void show() {
        // The flag flips before the queued callback runs, so a second show() made before the view
        // is attached is ignored. A null view skips the call entirely.
        if (getView() != null && mIsVisible == false) {
            mIsVisible = true;
            getPelbenorContext().getUIService().callUIFunc(UIFunc_showView);
        }
    }

    public final void pause() {
        onPause();
    }

    public final void resume() {
        onResume();
    }

    public final void destroy() {
        // The view leaves the root layout at once, as an app may close itself by destroy.
        // The context is cleared before onDestroy, so getPelbenorContext() returns null inside
        // onDestroy.
        if (mContext != null) {
            mContext.getRootLayout().removeView(getView());
        }
        mContext = null;
        onDestroy();
    }


    public IPelbenorPK.IPKResponse getPKResponse(){
        return null;
    }

    public IAppSystemNotify getAppSystemNotify(){
        return null;
    }

    public IGamePlayerNotify getGamePlayerNotify(){
        return null;
    }

    /**
     * nSwitch(new AppEvent(true)) reaches EventBus subscribers. Any other object, including null,
     * fails instanceof and throws.
     */
    protected final void nSwitch(Object data) throws Exception {
        if(data instanceof AppEvent){
            EventBus.getDefault().post(data);
        }else{
            throw new Exception("AppSystem Module nSwitch must set a AppEvent Object");
        }
    }
}
