/*
 * Preloads the files listed in a remote JSON manifest into a local folder derived from the
 * manifest's URL, skipping files that already exist there. start fetches and parses the manifest
 * on a new thread and queues one download per missing file into a #temp path. Each queued task's
 * outcome comes back through downloadCallback into onFileDone, which shares the progressCounts
 * array. Once every queued file is counted, it writes the version file, reports onStop and calls
 * LoaderManager.remove. cancel clears the listener, and the manifest thread and download callbacks
 * check it before reporting anything.
 */
package com.norvivik.preload;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLoader extends ILoader {

    private String localDir;
    
    private boolean cancelled = false;
    
    private boolean paused = false;

    private int totalSize;
    
    /**
     * Slots hold successes, failures and queued tasks; startDownload sets the third, and
     * onFileDone ends the load when the first two add up to it.
     */
    private int[] progressCounts = new int[] {0 , 0 , 0};
    
    /** 
     * 直接下载文件模式 
     */
    private FileDownloader downloader;
    
    private FileDownloadListener downloadCallback;
    
    private DownloadListener listener;
    
    private String remoteUrl;
    
    private String versionFilePath;
    
    private String versionContent;
    
    private String baseUrl;
    
    private String localFilePath;    //本地资源清单文件
    
	public FileLoader(FileDownloader downloader, DownloadListener listener, String url, String target) {
	    this.downloader = downloader;
	    this.listener = listener;
	    remoteUrl = url;
        // baseUrl keeps the URL up to and including its last slash, and localDir is target plus
        // that prefix with the first :// turned into /, so each remote folder maps to its own
        // local folder. The manifest name keeps its leading slash, so versionContent holds /name
        // and localFilePath is localDir followed by it.
        int index = url.lastIndexOf('/');
        baseUrl = url.substring(0, index+1);
        localDir = target;
        localDir += baseUrl.replaceFirst("://", "/");
        localFilePath = url.substring(index);
	    versionFilePath = localDir + ".__gamever";
	    versionContent = localFilePath;
	    localFilePath = localDir + localFilePath;

	    downloadCallback = new FileDownloadListener() {
            @Override
            protected void a(BaseDownloadTask task) { }

            @Override
            protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) { }

            @Override
            protected void b(BaseDownloadTask task) {
                // Counts the task as a success in onFileDone; nothing is counted once cancel has
                // cleared the listener.
                if (null != FileLoader.this.listener) {
                    onFileDone(task, progressCounts, localDir, false);
                }
            }

            @Override
            protected void a(BaseDownloadTask task, Throwable e) {
                if (null != FileLoader.this.listener) {
                    // A failed item is reported with the task's h() value as detail and still
                    // counted, so the load can finish with failures included.
                    FileLoader.this.listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, task.h());
                    onFileDone(task, progressCounts, localDir, true);
                }
            }

            @Override
            protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) { }

            @Override
            protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) { }

            @Override
            protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) { }

            @Override
            protected void a(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) { }

            @Override
            protected void c(BaseDownloadTask task) { }
        };

	}
	
	/**
	 * 开始加载
	 */
	public boolean start() {
	    // A cancelled loader can't be restarted; false tells the caller no thread was started.
	    if (cancelled) {
	        return false;
	    }

	    Runnable loadConfig = new Runnable() {
            @Override
            public void run() {
                try {
                    // GET with no body and an empty host, so HttpRequester sets no Host header and
                    // no custom hostname check.
                    HttpResponse response = HttpRequester.request(remoteUrl, "", "GET", "");
                    if (null == listener) {
                        // Cancelled while the list loaded: cancel() has already reported the stop.
                        return;
                    }
                    // Any status other than 200 ends the load through reportError, with the code
                    // in the detail.
                    if (response.responseCode == HttpURLConnection.HTTP_OK) {
                    } else {
                        reportError(DownloadListener.ErrorCode.LOAD_CONFIG_ERROR, "资源配置加载失败: " + response.responseCode);
                        return;
                    }

                    prepareLocalDir(localDir, versionFilePath);

                    String json = response.body;
                    try {
                        JSONObject list = new JSONObject(json);
                        // The manifest must be an object with a files array whose entries carry a
                        // string url, relative to both baseUrl and localDir, and an int size; a
                        // missing key throws JSONException.
                        JSONArray arr = list.getJSONArray("files");
                        List<BaseDownloadTask> tasks = new ArrayList<>();
                        totalSize = 0;
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);
                            String url = item.getString("url");
                            int size = item.getInt("size");
                            File localFile = new File(localDir + url);
                            File downloadTempFile = new File(localDir + url + "#temp");

                            // Files already on disk are skipped and their size left out of
                            // totalSize, so a repeat run downloads only what is missing; a
                            // leftover #temp file does not count as present.
                            if (!localFile.exists()) {
                                totalSize += size;
                                BaseDownloadTask itemTask = downloader.a(baseUrl + url).a(downloadTempFile.getAbsolutePath()).a(true);
                                tasks.add(itemTask);
                            }

                        }
                        // With nothing to fetch, the load reports a single 1 of 1 progress step
                        // and stops at once, without onStart.
                        if (tasks.size() > 0) {
                            startDownload(tasks);
                        } else {
                            listener.onProgress(null, 1, 0, 1);
                            listener.onStop();
                            LoaderManager.remove(FileLoader.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportError(DownloadListener.ErrorCode.PARSE_CONFIG_ERROR, "资源清单解析失败");
                    }

                } catch (Exception e) {
                    // Failures of the request itself, such as an IOException, end as
                    // LOAD_CONFIG_ERROR, while manifest format errors above end as
                    // PARSE_CONFIG_ERROR.
                    e.printStackTrace();
                    reportError(DownloadListener.ErrorCode.LOAD_CONFIG_ERROR, "资源配置加载失败");
                }
            }
        };

	    // start returns before the manifest is fetched; every result arrives through the listener
	    // from other threads.
	    new Thread(loadConfig).start();

	    return true;
	}
	
	private void startDownload(List<BaseDownloadTask> tasks) {
	    // onStart receives the count and summed manifest sizes of the missing files only.
	    listener.onStart(tasks.size(), totalSize);
	    progressCounts[2] = tasks.size();
	    // The queue is built around downloadCallback, so each task's outcome returns through it to
	    // onFileDone.
	    final FileDownloadQueueSet monitor = new FileDownloadQueueSet(downloadCallback);
	    monitor.b();
	    monitor.a(1);
	    monitor.a(tasks);
	    monitor.a(true);
	    monitor.a();
        downloader.a(8);
	}
	
	private void reportError(DownloadListener.ErrorCode error, String detail) {
	    // A null listener means cancel already reported onStop, so nothing more is sent.
	    if (null == listener) {
	        return;
	    }
	    listener.onError(error, detail);
	    listener.onStop();
	    LoaderManager.remove(this);
	}
	
    private void onFileDone(BaseDownloadTask task, int[] progressCounts, String localDir, boolean error) {
        File file = new File(task.h());
        //FIXME 目前缺少hash校验步骤
        if (error) {
            // The failed temp file is deleted, so the next run downloads that file again from the
            // start.
            progressCounts[1]++;
            file.delete();
        } else {
            progressCounts[0]++;
            String absolutePath = file.getAbsolutePath();
            // Drops the five characters of the #temp suffix: a path ending in a.png#temp is
            // renamed to a.png.
            String name = absolutePath.substring(0, absolutePath.length() - 5);
            file.renameTo(new File(name));
        }
        listener.onProgress(file, progressCounts[0], progressCounts[1], progressCounts[2]);
        
        // Example: three tasks with two successes and one failure reach this point on the third
        // callback.
        if (progressCounts[0] + progressCounts[1] == progressCounts[2]) {
            //生成资源清单
            File versionFile = new File(localFilePath);
            try {
                versionFile.createNewFile();
                File verFile = new File(versionFilePath);
                if (verFile.exists()) {
                    verFile.delete();
                }
                try (FileOutputStream outputStream = new FileOutputStream(verFile)) {
                    outputStream.write(versionContent.getBytes());
                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //加载结束
            listener.onStop();
            LoaderManager.remove(this);
        }
    }

	@Override
	public void cancel() {
		// Only the first call has effect; clearing listener makes the manifest thread and the
		// download callbacks return without reporting or counting.
		if (null != listener) {
		    listener.onStop();
		    LoaderManager.remove(this);
		    listener = null;
		    cancelled = true;
		}
	}

}
