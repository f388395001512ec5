/*
 * Stand-in for FileDownloader's download task (obfuscated build, see FileDownloader): one URL and
 * the path it is written to.
 */
package com.liulishuo.filedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseDownloadTask {

    final FileDownloader downloader;

    private final String url;

    private String path;

    private boolean forceReDownload = false;

    int soFarBytes;

    BaseDownloadTask(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    /**
     * The file the download is written to.
     */
    public BaseDownloadTask a(String path) {
        this.path = path;
        return this;
    }

    /**
     * true: download even when the path already holds a file; otherwise that file counts as done.
     */
    public BaseDownloadTask a(boolean forceReDownload) {
        this.forceReDownload = forceReDownload;
        return this;
    }

    /**
     * The path.
     */
    public String h() {
        return path;
    }

    void download(FileDownloadQueueSet queueSet) throws IOException {
        soFarBytes = 0;
        File file = new File(path);
        if (file.exists() && !forceReDownload) {
            return;
        }
        file.getParentFile().mkdirs();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("response code: " + status + " " + url);
            }
            int totalBytes = con.getContentLength();
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    soFarBytes += len;
                    queueSet.progress(this, soFarBytes, totalBytes);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }
}
