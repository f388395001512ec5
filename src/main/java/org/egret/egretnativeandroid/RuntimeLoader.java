/*
 * Fetches a zipped runtime into a per-runtime folder under a base directory, then copies its dex
 * jar and native library into the app's files directory and records a version string there.
 * initialize must run first, since every public operation except getRuntimeVersion returns
 * NotInitialized while baseDir is null. Only one download runs at a time: the static loader and
 * callback fields hold the active task, and the shared listener relays loader events to that
 * callback and clears both fields on stop. Copying from a downloaded folder and copying from
 * assets both end by writing the version file that getRuntimeVersion reads back.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;

import com.norvivik.preload.DownloadListener;
import com.norvivik.preload.ZipFileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RuntimeLoader {
    /**
     * Running means the download goes on asynchronously and reports its end through the callback.
     */
    public enum RuntimeLoaderResult {
        NotInitialized,
        OtherTaskRunning,
        Loaded,
        NotLoaded,
        Running,
        Failed,
        Success
    }

    public interface RuntimeLoaderCallback {
        void onStart();
        void onStop();
        void onError(String url);
        void onProgress(int current, int total);
    }

    /**
     * baseDir is set by initialize; loader and callback are non-null only while a download is in
     * progress.
     */
    private static String baseDir = null;
    private static ZipFileLoader loader = null;
    private static RuntimeLoaderCallback callback = null;

    public static void initialize(String storeDir) {
        baseDir = storeDir;
    }

    public static RuntimeLoaderResult downloadRuntime(final String url, final RuntimeLoaderCallback callback) {
        if (baseDir == null) {
            return RuntimeLoaderResult.NotInitialized;
        } else if (loader != null) {
            return RuntimeLoaderResult.OtherTaskRunning;
        }

        // The name keeps its leading slash, so for a/b/rt.zip runtimeName is "/rt.zip".
        String runtimeName = url.substring(url.lastIndexOf('/'));
        File file = new File(baseDir + runtimeName + "/" + runtimeName);
        // An existing empty file at this path counts as already downloaded: the given callback
        // gets onStart and onStop at once, and no loader is created.
        if (file.exists() && file.length() == 0) {
            callback.onStart();
            callback.onStop();
            return RuntimeLoaderResult.Loaded;
        } else {
            // The callback is stored before start so that the shared listener has a target when
            // events arrive.
            RuntimeLoader.callback = callback;
            loader = new ZipFileLoader(url, baseDir + runtimeName + "/", downloadListener, false);
            loader.start();
            return RuntimeLoaderResult.Running;
        }
    }

    public static RuntimeLoaderResult copyRuntimeToAppDir(Context context, String runtimeUrl) {
        if (baseDir == null) {
            return RuntimeLoaderResult.NotInitialized;
        }
        // Here the name excludes the slash, so for a/b/rt.zip it is "rt.zip".
        String runtimeName = runtimeUrl.substring(runtimeUrl.lastIndexOf('/') + 1);
        File file = new File(baseDir + runtimeName + "/" + runtimeName);
        if (file.exists() && file.length() == 0) {
            // The jar and library copies run in order and short-circuit, so a missing jar skips
            // the library copy; runtimeName becomes the version only when both copies succeed.
            if (copyFileToAppDir(context, baseDir + runtimeName + "/runtime-dex.jar", "runtime-dex.jar")
                    && copyFileToAppDir(context, baseDir + runtimeName + "/armeabi-v7a/libegret.so", "libegret.so")) {
                return writeVersionFile(context.getFilesDir().getAbsolutePath(), runtimeName) ?
                        RuntimeLoaderResult.Success : RuntimeLoaderResult.Failed;
            }
            return RuntimeLoaderResult.Failed;
        } else {
            return RuntimeLoaderResult.NotLoaded;
        }
    }

    public static RuntimeLoaderResult copyRuntimeFromAssetsToAppDir(Context context, String assetDir) {
        if (baseDir == null) {
            return RuntimeLoaderResult.NotInitialized;
        }
        // Same flow as copyRuntimeToAppDir but reading from the APK assets, and the version
        // recorded is the literal "assets".
        if (copyAssetToAppDir(context, assetDir + "runtime-dex.jar", "runtime-dex.jar")
                && copyAssetToAppDir(context, assetDir + "armeabi-v7a/libegret.so", "libegret.so")) {
            return writeVersionFile(context.getFilesDir().getAbsolutePath(), "assets") ?
                    RuntimeLoaderResult.Success : RuntimeLoaderResult.Failed;
        }
        return RuntimeLoaderResult.Failed;
    }

    /**
     * onStop is the only place that frees the single download slot, so until the loader stops,
     * later downloads return OtherTaskRunning.
     */
    private static DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onError(DownloadListener.ErrorCode errorCode, String detail) {
            callback.onError(detail);
        }

        @Override
        public void onStart(int total, int size) {
            callback.onStart();
        }

        @Override
        public void onProgress(File item, int loadedCount, int errorCount, int total) {
            callback.onProgress(loadedCount, total);
        }

        @Override
        public void onStop() {
            callback.onStop();
            loader = null;
            callback = null;
        }
    };

    /**
     * Jar files go directly into the files directory and anything else into its lib subfolder,
     * which is created if needed; an existing target is overwritten. Returns false when the source
     * is missing or any stream error occurs.
     */
    private static boolean copyFileToAppDir(Context context, String srcPath, String targetName) {
        String destPath = context.getFilesDir().getAbsolutePath();
        int byteread;
        if (targetName.endsWith(".jar")) {
            targetName = destPath + "/" + targetName;
        } else {
            String destDir = destPath + "/lib/";
            new File(destDir).mkdirs();
            targetName = destDir + targetName;
        }
        try {
            File srcFile = new File(srcPath);
            if (srcFile.exists()) {
                try (InputStream in = new FileInputStream(srcPath);
                     FileOutputStream fs = new FileOutputStream(targetName)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = in.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
                return true;
            } else {
                Log.e("RuntimeLoader", srcPath + "not exist");
            }
        } catch (Exception e) {
            Log.e("RuntimeLoader", e.getLocalizedMessage());
        }
        return false;
    }

    private static boolean copyAssetToAppDir(Context context, String srcName, String targetName) {
        boolean result = false;
        String tmpDir = context.getFilesDir().getAbsolutePath();
        // Uses the same jar and lib placement as copyFileToAppDir.
        if (targetName.endsWith(".jar")) {
            targetName = tmpDir + "/" + targetName;
        } else {
            String libDir = tmpDir + "/lib/";
            File tmpdir = new File(libDir);
            tmpdir.mkdirs();
            targetName = libDir + targetName;
        }
        // The target is opened before the asset, so a missing asset still leaves an empty target
        // file behind while returning false.
        try (OutputStream out = new FileOutputStream(targetName);
             InputStream in = context.getAssets().open(srcName)) {
            byte[] buffer = new byte[1024];
            int len = in.read(buffer);
            while (len > 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces EgretRuntimeVersion in targetDir with content encoded in the platform default
     * charset, returning false on any I/O error.
     */
    private static boolean writeVersionFile(String targetDir, String content) {
        try {
            String filePath = targetDir + "/" + "EgretRuntimeVersion";
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(content.getBytes());
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the whole version file as one string, sizing the buffer by available(); returns an
     * empty string when the file is missing or unreadable, as before any copy has succeeded.
     */
    public static String getRuntimeVersion(Context context) {
        String version = "";
        try {
            String filePath = context.getFilesDir().getAbsolutePath() + "/" + "EgretRuntimeVersion";
            FileInputStream f = new FileInputStream(filePath);
            int length = f.available();
            byte[] buffer = new byte[length];
            f.read(buffer);
            version = new String(buffer);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }
}
