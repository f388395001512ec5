/*
 * Wraps a DiskLruCache as a string key-value store on disk. open must succeed before writeData,
 * readData, size or flush do anything. Until then, and after close or delete, they return false,
 * an empty string or 0. Each key is hashed to a 32-character lowercase hex MD5 before use, so any
 * non-empty string becomes a usable entry name. Each entry holds a single value.
 */
package com.pelbenor.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存服务
 *
 */
public class CacheService {
    /**
     * Null whenever the service is not open, and each public method checks it first.
     */
    private DiskLruCache mDiskLruCache = null;
    /**
     * Entries are opened with a value count of 1, so index 0 is the only slot.
     */
    private final int DISK_CACHE_INDEX = 0;

    public CacheService()
    {

    }
    /**
     * 打开缓存服务
     *
     * @param path 缓存存放路径
     * @param appVersion app版本信息
     * @param cacheSize 缓存空间（M）
     * @return true打开成功，false打开失败
     */
    public boolean open(String path, int appVersion, int cacheSize) {
        boolean bRet = false;
        // Calling open while already open does nothing and returns false, and the current cache
        // stays in place.
        if (null == mDiskLruCache) {
            final File diskDir = new File(path);

            // cacheSize is in megabytes. The cast to long comes before the multiplication so large
            // sizes don't overflow int; for example, 3000 gives 3145728000 bytes.
            long maxSize = (long) cacheSize * 1024 * 1024;
            try {
                // The value count of 1 here is what makes DISK_CACHE_INDEX 0 valid.
                mDiskLruCache = DiskLruCache.open(diskDir, appVersion, 1, maxSize);
                bRet = true;
            } catch (IOException e) {
                Log.e("Pelbenor", e.toString());
            }
        }
        return bRet;
    }

    /**
     * 关闭缓存服务
     *
     */
    public void close() {
        if (null != mDiskLruCache) {
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                Log.e("Pelbenor", e.toString());
            }
            // Reset even when close threw, so open can be called again afterwards.
            mDiskLruCache = null;
        }
    }

    /**
     * 缓存服务是否关闭
     *
     */
    public boolean isClosed() {
        return (null == mDiskLruCache) ? true : mDiskLruCache.isClosed();
    }


    /**
     * 获取缓存大小
     *
     */
    public long size() {
        return (null == mDiskLruCache) ? 0 : mDiskLruCache.size();
    }

    /**
     * 删除所有缓存，并重置回初始状态
     *
     */
    public boolean delete() {
        boolean bRet = false;
        if (null != mDiskLruCache) {
            try {
                mDiskLruCache.delete();
                // Reset only when delete succeeds, so a failed delete leaves the old instance open
                // and still in use.
                mDiskLruCache = null;
                bRet = true;
            } catch (IOException e) {
                Log.e("Pelbenor", e.toString());
            }
        }
        return bRet;
    }

    /**
     * 写入文件
     *
     */
    public void flush()
    {
        if (null != mDiskLruCache) {
            try {
                mDiskLruCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入数据
     *
     * @param key 数据的key值
     * @param value 数据value值
     * @return true写入成功，false写入失败
     */
    public boolean writeData(String key, String value) {
        boolean bRet = false;
        if (null != mDiskLruCache ) {
            String md5_key = md5(key);
            // An empty or null key hashes to an empty string, and the write is then skipped with
            // false.
            if (!md5_key.isEmpty()) {
                try {
                    // DiskLruCache returns null while another edit on the same key is in progress;
                    // that case returns false without writing.
                    DiskLruCache.Editor editor = mDiskLruCache.edit(md5_key);
                    if (null != editor) {
                        editor.set(DISK_CACHE_INDEX, value);
                        editor.commit();
                        bRet = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bRet;
    }

    /**
     * 读取数据
     *
     * @param key key值
     * @return value数据
     */
    public String readData(String key) {
        // A closed cache, an empty key, a missing entry and a read error all give an empty string,
        // the same as a stored empty value.
        String ret = "";
        if (null == mDiskLruCache ) {
            return ret;
        }
        String md5_key = md5(key);
        if (md5_key.isEmpty()) {
            return ret;
        }

        try {
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(md5_key);
            if (null == snapShot ) {
                return ret;
            }
            ret = snapShot.getString(DISK_CACHE_INDEX);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private String md5(String string) {
        String ret = "";
        if (TextUtils.isEmpty(string)) {
            return ret;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            ret = "";
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0–255, and single digits get a leading zero, so
                // every byte becomes exactly two characters; for example, -1 gives "ff" and 10
                // gives "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                ret += temp;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
