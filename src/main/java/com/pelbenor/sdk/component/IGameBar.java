/*
 * Contract for a floating in-room bar view: getLayout supplies the view, setUID and setRoomID pass
 * identity, and the remaining methods drive its lifecycle.
 */
package com.pelbenor.sdk.component;

import android.view.ViewGroup;

abstract public interface IGameBar {
    /**
     * 一个可以在房间悬浮的元素,比如关闭,返回,发表评论等功能,之类的东西
     * @return 返回该view
     */
    public ViewGroup getLayout();

    public void setUID(int uid);

    public void setRoomID(String str);

    public void open();

    public void close();

    public void closeAudio();

    public void pause();
    public void resume();
    public void destroy();
}
