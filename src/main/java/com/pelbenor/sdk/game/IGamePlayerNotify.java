package com.pelbenor.sdk.game;

import com.pelbenor.sdk.Pelbenor;

/**
 * Delivered through the static GameSystem.GamePlayerNotify. DefaultGameModule calls every method
 * here except onGameCrash, which goes to GameListener instead.
 */
public interface IGamePlayerNotify {

    /**
     * 游戏出现错误,但是并没有出现加载失败的情况
     * @param msg 特定消息
     */
    void onError(String msg);

    /**
     * 游戏中操作了某个东西,让游戏结束了,规则可以是恭喜你,退出
     * 错误了...,等等...
     * 统一先把界面显示出来
     */
    void onGameOver();

    /**
     * 游戏加载失败, 这个并不一定是连不上,可能有各种情况,重试就没用了
     * 游戏连接失败,  首先先判断网络错误代码
     * 这里有可能会加载一个H5页面,这样就要处理
     */
    void onGameLoadFaild(Pelbenor.PelbenorErrorCode code, String errorMessage);

    /**
     * 这个是游戏退出到Hall后调用的,在里面重置和一些资源
     */
    void exitGame();

    /**
     * 每个游戏都有可能出现崩溃的情况,加载框就不要消失了.
     */
    void onGameCrash();
}
