package com.pelbenor.sdk.plugin.vsgogoimplugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileUtil {
    private static final String TAG = "FileUtil";
    // received IM files are downloaded here
    private static final String REV_DIR = "pelbenor/im";

    // a new, unused path for a received file
    public static String createRevFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), REV_DIR);
        dir.mkdirs();
        return new File(dir, UUID.randomUUID().toString()).getAbsolutePath();
    }

    // duration in whole seconds, 0 when the file tells none; throws when the file can't be read
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (Long.parseLong(ms) + 500) / 1000;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    // true when the file decodes as an image, whatever its name
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType != null;
    }

    // the file's text, or null when it can't be read
    public static String readString(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveString(String data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "saveString " + path + ": " + e);
        }
    }

    // the saved file, or null when it can't be written
    public static File saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
