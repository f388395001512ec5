package com.pelbenor.sdk.game.runtime;

/**
 * Static settings read by the runtime classes. The two cache directories are not final and only
 * take effect if changed before the first RuntimePlayer is built.
 */
public class RuntimeConfig {

    //Runtime的下载地址
    public static final String runtimeUrl = "https://downloads.example/apks/runtime_1.8.zip";
    //游戏资源压缩包的文件名
    public static final String zipFileName = "index3.0.zip";

    //Runtime存储路径
    public static String runtimeCacheDir = "/sdcard/egretGame/runtime/";
    //预加载的游戏资源存储路径
    public static String gameCacheDir = "/sdcard/egretGame/preload/";

    //是否预加载游戏资源
    public static final boolean preloadGameResource = false;
}
