/*
 * Downloads a single zip archive over HTTP, resuming a partial download from a #temp file, then
 * unpacks it into targetDir and writes the version file. start does all of this on a new thread
 * and reports through the listener. cancel only sets a volatile flag that the download loop checks
 * between reads. The temp file is kept after an error or a cancel, so the next start asks the
 * server only for the missing bytes.
 */
package com.norvivik.preload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileLoader extends ILoader {

    private String url;

    private String targetDir;
    private String zipPath;
    private String versionFilePath;
    private String versionContent;

    private DownloadListener listener;

    private volatile boolean cancelled = false;

    /**
     * Also decides whether LoaderManager.remove is called when the load ends after a full
     * download.
     */
    private boolean releaseOnFinish = false;

    public ZipFileLoader(String url, String targetDir, DownloadListener listener) {
        this(url, targetDir, listener, true);
    }

    public ZipFileLoader(String url, String targetDir, DownloadListener listener, boolean releaseOnFinish) {
        this.url = url;
        int index = url.lastIndexOf('/');
        String baseUrl = url.substring(0, index+1);
        this.targetDir = targetDir;
        // With releaseOnFinish false the archive unpacks straight into targetDir; otherwise it
        // unpacks into targetDir plus the URL prefix up to the last slash, with the first ://
        // turned into /. zipPath and versionContent keep the archive name's leading slash.
        if (releaseOnFinish) {
            this.targetDir += baseUrl.replaceFirst("://", "/");
        }
        zipPath = url.substring(index);
        versionFilePath = this.targetDir + ".__gamever";
        versionContent = zipPath;
        zipPath = this.targetDir + zipPath;
        this.listener = listener;
        this.releaseOnFinish = releaseOnFinish;
    }

    public void start() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                String tempFilePath = zipPath + "#temp";
                File tempFile = new File(tempFilePath);
                File parentDir = tempFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                HttpURLConnection con = null;
                FileOutputStream fos = null;
                InputStream inputStream = null;
                boolean downloaded = false;
                int total = 0;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    long writeSize = 0;
                    long progress = 0;
                    int len = 0;

                    // Resumes from the temp file's length: with 300 bytes on disk the request asks
                    // for bytes=300-.
                    if (tempFile.exists()) {
                        writeSize = tempFile.length();
                        con.setRequestProperty("Range","bytes="+writeSize+"-");
                    }

                    int status = con.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        // The server sent the whole file, not the rest: the temp file starts again.
                        writeSize = 0;
                    }

                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {

                        prepareLocalDir(targetDir, versionFilePath);

                        int dataLength = con.getContentLength();
                        // For 206 the content length covers only the rest, so adding writeSize
                        // gives the whole file: 300 kept plus 700 sent gives total 1000 and a
                        // starting lastProg of 30. onStart still receives only the bytes being
                        // sent.
                        total = (int)(dataLength + writeSize);
                        listener.onStart(1, dataLength);

                        inputStream = con.getInputStream();

                        // Appends for a 206 and truncates for a 200, matching the reset of
                        // writeSize above.
                        fos = new FileOutputStream(tempFile, status == HttpURLConnection.HTTP_PARTIAL);
                        byte[] buffer = new byte[4096];

                        int lastProg = (int)(100L*writeSize/total);

                        // The cancel flag is checked only after each read returns, so a blocked
                        // read delays the stop.
                        while ((len = inputStream.read(buffer)) != -1 && !cancelled) {
                            fos.write(buffer, 0, len);
                            writeSize += len;
                            progress = 100L*writeSize/total;
                            // A progress call is made only when the percentage rises more than one
                            // point past the last reported one. loadedCount is the byte count and
                            // the total is total+1, which keeps the last step for the unzip below.
                            if (progress > lastProg+1) {
                                listener.onProgress(tempFile, (int)writeSize, 0, total+1);
                                lastProg = (int)progress;
                            }
                        }

                        if (cancelled) {
                            listener.onStop();
                        } else {
                            downloaded = true;
                        }
                    } else {
                        listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "response code: " + status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "getException " + e.getLocalizedMessage());
                } finally {
                    // A failure while closing reports an error and returns, which skips the unzip
                    // even after a full download and sends no onStop.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "getException " + e.getLocalizedMessage());
                        return;
                    }
                }

                // 连接关闭后再解压
                if (downloaded) {
                    // The connection is closed by now; the complete temp file is renamed to the
                    // archive name before unzip reads it.
                    File file = new File(zipPath);
                    tempFile.renameTo(file);
                    if (unzip()) {
                        // The reserved last step: with total 1000 this reports 1001 of 1001.
                        listener.onProgress(tempFile, total+1, 0, total+1);
                        file.delete();

                        //生成资源清单
                        file = new File(zipPath);
                        try {
                            file.createNewFile();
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

                        listener.onStop();
                        if (releaseOnFinish) {
                            LoaderManager.remove(ZipFileLoader.this);
                        }
                    } else {
                        listener.onError(DownloadListener.ErrorCode.LOAD_ITEM_ERROR, "unzip failed");
                        listener.onStop();
                        if (releaseOnFinish) {
                            LoaderManager.remove(ZipFileLoader.this);
                        }
                    }
                } else if (!cancelled) {
                    // A failed download ends as well, after its error.
                    listener.onStop();
                }
            }
        };

        new Thread(task).start();

    }

    @Override
    public void cancel() {
        // Only stops the download loop; once the download has finished, the unzip and the reports
        // after it still run.
        cancelled = true;
    }

    private boolean unzip(){
        try{
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null){
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    String fileName = ze.getName();
                    // Entry names are appended to targetDir as text, so targetDir needs a trailing
                    // separator for entries to land inside that folder.
                    File file = new File(targetDir + fileName);
                    // An entry whose canonical path leaves targetDir, such as ../a, aborts the
                    // whole unzip.
                    if (!isInsideTargetDir(file)) {
                        throw new IOException("Entry outside target directory: " + fileName);
                    }
                    // Names ending in / are directory entries and only create the folder.
                    if (fileName.endsWith("/")) {
                        file.mkdirs();
                        continue;
                    }
                    File parent = new File(file.getParent());
                    if(!parent.exists()) parent.mkdirs();
                    FileOutputStream fout = new FileOutputStream(file);
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout, buffer.length)) {
                        while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.flush();
                    }
                } catch (Exception e) {
                    // Any entry failure closes the stream and returns false; entries already
                    // written stay on disk.
                    e.printStackTrace();
                    zis.close();
                    return false;
                }
            }
            zis.close();
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isInsideTargetDir(File file) throws IOException {
        String base = new File(targetDir).getCanonicalPath();
        // getCanonicalPath drops a trailing separator, so it is added back when targetDir names a
        // folder: with targetDir /sd/res/ the base is /sd/res/, and an entry resolving to
        // /sd/resX/a is rejected.
        if ((targetDir.isEmpty() || targetDir.endsWith("/") || targetDir.endsWith(File.separator))
                && !base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
