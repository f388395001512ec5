/*
 * Stand-in for FileDownloader's queue set (obfuscated build, see FileDownloader): starts a list
 * of tasks on their downloader and reports each one to one listener. Callbacks come on the
 * download threads, one at a time for the whole set.
 */
package com.liulishuo.filedownloader;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadQueueSet {

    private final FileDownloadListener listener;

    private List<BaseDownloadTask> tasks = new ArrayList<>();

    private boolean together = false;

    private int autoRetryTimes = 0;

    private boolean progressCallbacks = true;

    public FileDownloadQueueSet(FileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * No progress callbacks: only the end of each task is reported.
     */
    public void b() {
        progressCallbacks = false;
    }

    /**
     * How many times a failed task is tried again before its error is reported.
     */
    public void a(int times) {
        autoRetryTimes = times;
    }

    public void a(List<BaseDownloadTask> tasks) {
        this.tasks = new ArrayList<>(tasks);
    }

    /**
     * true: the tasks run together, as many at once as the downloader allows; false: one after
     * another.
     */
    public void a(boolean together) {
        this.together = together;
    }

    /**
     * Starts the tasks.
     */
    public void a() {
        if (together) {
            for (final BaseDownloadTask task : tasks) {
                task.downloader.execute(new Runnable() {
                    @Override
                    public void run() {
                        runTask(task);
                    }
                });
            }
        } else {
            final List<BaseDownloadTask> list = tasks;
            list.get(0).downloader.execute(new Runnable() {
                @Override
                public void run() {
                    for (BaseDownloadTask task : list) {
                        runTask(task);
                    }
                }
            });
        }
    }

    void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (progressCallbacks) {
            synchronized (listener) {
                listener.c(task, soFarBytes, totalBytes);
            }
        }
    }

    private void runTask(BaseDownloadTask task) {
        int retried = 0;
        while (true) {
            try {
                task.download(this);
                break;
            } catch (Exception e) {
                synchronized (listener) {
                    if (retried == autoRetryTimes) {
                        listener.a(task, e);
                        return;
                    }
                    retried++;
                    listener.a(task, e, retried, task.soFarBytes);
                }
            }
        }
        synchronized (listener) {
            listener.b(task);
        }
    }
}
