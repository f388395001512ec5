/*
 * Stand-in for the FileDownloader library (com.liulishuo.filedownloader) in the obfuscated build
 * the preload code calls, so its members keep the one-letter names FileLoader uses. Each task's
 * URL is really fetched, with HttpURLConnection, into the task's path on this downloader's
 * threads.
 */
package com.liulishuo.filedownloader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloader {

    // One download at a time until a(int) allows more.
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FileDownloader");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * A new task that downloads url.
     */
    public BaseDownloadTask a(String url) {
        return new BaseDownloadTask(this, url);
    }

    /**
     * How many downloads may run at once; tasks already waiting start at once.
     */
    public void a(int count) {
        if (count > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(count);
            executor.setCorePoolSize(count);
        } else {
            executor.setCorePoolSize(count);
            executor.setMaximumPoolSize(count);
        }
    }

    void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
