package com.norvivik.preload;

import java.io.File;

public interface DownloadListener {

    public enum ErrorCode {
        LOAD_CONFIG_ERROR,  //资源配置加载失败
        PARSE_CONFIG_ERROR, //资源配置解析失败
        LOAD_ITEM_ERROR     //具体某个资源加载失败
    }

    /**
     * 文件下载开始
     * @param total  资源数目
     * @param size   总大小
     */
    void onStart(int total, int size);

    /**
     * 文件下载进度
     * @param item  当前下载的资源对象
     * @param loadedCount  当前已成功加载资源数量
     * @param errorCount   当前加载失败资源数量
     * @param total        总资源数量
     */
    void onProgress(File item, int loadedCount, int errorCount, int total);

    /**
     * 文件下载终止
     */
    void onStop();

    /**
     * 下载失败
     * @param error   错误码
     * @param detail  失败原因
     */
    void onError(ErrorCode error, String detail);
}
