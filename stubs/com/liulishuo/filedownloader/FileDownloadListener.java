/*
 * Stand-in for FileDownloader's task listener (obfuscated build, see FileDownloader), with the
 * methods FileLoader overrides. This stand-in calls b(task) when a task has completed,
 * a(task, e) when it has failed for good, a(task, e, retryingTimes, soFarBytes) before a retry
 * and c(task, soFarBytes, totalBytes) as bytes arrive; it calls none of the others.
 */
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    protected abstract void a(BaseDownloadTask task);

    protected abstract void a(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void b(BaseDownloadTask task);

    protected abstract void a(BaseDownloadTask task, Throwable e);

    protected abstract void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    protected abstract void c(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void b(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void a(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes);

    protected abstract void c(BaseDownloadTask task);
}
