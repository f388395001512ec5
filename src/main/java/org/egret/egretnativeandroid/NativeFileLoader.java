/*
 * Exposes static entry points that hand cache setup, load checks, loader creation and teardown
 * straight to LoaderManager. It also has two local helpers that walk a cache directory, either to
 * total its file sizes or to delete it. These helpers work only on the path they are given and
 * touch no LoaderManager state.
 */
package org.egret.egretnativeandroid;

import android.content.Context;

import com.norvivik.preload.DownloadListener;
import com.norvivik.preload.FileLoader;
import com.norvivik.preload.LoaderManager;
import com.norvivik.preload.ZipFileLoader;

import java.io.File;

public class NativeFileLoader {
    /**
     * 初始化方法，用于初始化下载缓存目录
     */
    public static boolean init(Context context, String rootDir) {
        return LoaderManager.init(context, rootDir);
    }

    /**
     * 获取下载缓存当前大小，单位 byte
     */
    public static long getCacheSize(String cacheDir) {
        File file = new File(cacheDir);
        // A missing directory reports 0 without being walked.
        if (!file.exists()) {
            return 0;
        }

        return computeSize(file);
    }

    /**
     * 清除下载缓存
     */
    public static void cleanDir(String cacheDir) {
        File file = new File(cacheDir);
        // Nothing is deleted when cacheDir is missing or is a plain file, because
        // deleteRecursively acts only on existing directories.
        deleteRecursively(file);
    }

    public static boolean checkLoaded(String filePath) {
        return LoaderManager.checkLoaded(filePath);
    }

    /**
     * 创建下载任务loader
     */
    public static FileLoader createLoader(DownloadListener listener, String path) {
        return LoaderManager.createLoader(listener, path);
    }

    public static ZipFileLoader createZipLoader(DownloadListener listener, String url) {
        return LoaderManager.createZipLoader(listener, url);
    }

    public static void clean() {
        LoaderManager.clean();
    }

    public static void destroy() {
        LoaderManager.destroy();
    }

    /**
     * Sums file lengths depth first, with each subdirectory adding its own recursive total; for
     * a/x of 10 bytes and a/b/y of 5 bytes, computeSize(a) returns 15.
     */
    private static long computeSize(File file) {
        long size = 0;
        try {
            // For a path that is not a directory, listFiles returns null; the exception from
            // reading its length is caught and the size so far, here 0, is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + computeSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static void deleteRecursively(File file) {
        // Children are removed before the directory itself because File.delete fails on a
        // non-empty directory; failed deletes are ignored.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }
}
