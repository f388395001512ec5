/*
 * Static registry for the preload cache. init sets the root directory and the downloader that
 * every new loader is built with, and checkLoaded reads a directory's version mark to tell whether
 * a URL's file is complete. Loaders sit in one shared list, guarded by its own lock, from creation
 * until remove or clean. init must run before any other call.
 */
package com.norvivik.preload;

import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cache root and the running loaders. A URL's files go under
 * root + "scheme/host/path/", where ".__gamever" holds the name of the last fully loaded file.
 */
public class LoaderManager {

    private static String rootDir = null;

    private static FileDownloader downloader = null;

    private static final List<ILoader> loaders = new ArrayList<>();

    public static boolean init(Context context, String dir) {
        rootDir = dir;
        downloader = new FileDownloader();
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Returns false when the root could not be made or the path is a file.
        return file.isDirectory();
    }

    /**
     * Whether the file at url has been fully loaded into the cache.
     */
    public static boolean checkLoaded(String url) {
        int index = url.lastIndexOf('/');
        String localDir = rootDir + url.substring(0, index + 1).replaceFirst("://", "/");
        File verFile = new File(localDir + ".__gamever");
        if (!verFile.exists()) {
            return false;
        }
        try {
            FileInputStream in = new FileInputStream(verFile);
            byte[] buffer = new byte[(int) verFile.length()];
            in.read(buffer);
            in.close();
            return new String(buffer).equals(url.substring(index));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static FileLoader createLoader(DownloadListener listener, String url) {
        FileLoader loader = new FileLoader(downloader, listener, url, rootDir);
        add(loader);
        return loader;
    }

    public static ZipFileLoader createZipLoader(DownloadListener listener, String url) {
        ZipFileLoader loader = new ZipFileLoader(url, rootDir, listener);
        add(loader);
        return loader;
    }

    public static void remove(ILoader loader) {
        synchronized (loaders) {
            loaders.remove(loader);
        }
    }

    /**
     * Cancels every running loader.
     */
    public static void clean() {
        List<ILoader> running;
        synchronized (loaders) {
            // Copying and clearing under the lock, then cancelling outside it, keeps the lock held
            // briefly and lets cancel call remove on the emptied list.
            running = new ArrayList<>(loaders);
            loaders.clear();
        }
        for (ILoader loader : running) {
            loader.cancel();
        }
    }

    public static void destroy() {
        clean();
        // Until init runs again, new loaders and checkLoaded have no root directory.
        downloader = null;
        rootDir = null;
    }

    private static void add(ILoader loader) {
        synchronized (loaders) {
            loaders.add(loader);
        }
    }
}
