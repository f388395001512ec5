/*
 * Makes a downscaled thumbnail of an image file and caches its path and size as JSON in a side
 * file next to the source. Later calls for the same path read that side file instead of decoding
 * again. getScaledImageFile drives the work, mimeTypeToCompressFormat picks the output encoding
 * from the decoded MIME type, and FileUtil reads and writes the files.
 */
package com.pelbenor.sdk.plugin.vsgogoimplugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtil {
    /**
     * Target bound for the longest side; the sample level is the longest side divided by this,
     * rounded up.
     */
    private static final double MaxTextureSize = 1024.d;

    /**
     * mimeType must be non-null since equals is called on it; JPEG and WebP map directly and every
     * other type falls back to PNG.
     */
    public static Bitmap.CompressFormat mimeTypeToCompressFormat(String mimeType)
    {
        if (mimeType.equals("image/jpeg"))
        {
            return Bitmap.CompressFormat.JPEG;
        }
        else if (mimeType.equals("image/webp"))
        {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.PNG;
    }

    public static class ImageInfo
    {
        public String filePath;
        public int width;
        public int height;
        /**
         * Not set by any code in this class.
         */
        public String displayName;

        public ImageInfo(String filePath, int width, int height)
        {
            this.filePath = filePath;
            this.width = width;
            this.height = height;
        }
    }

    public static ImageInfo getScaledImageFile(String filePath)
    {
        final String jsonFilePath = filePath + "_imageInfo.dat";
        String jsonString = FileUtil.readString(jsonFilePath);

        // A cache hit returns the stored path and size without checking that the thumbnail still
        // exists; a JSONException falls through to a rebuild.
        if (jsonString != null)
        {
            try
            {
                JSONObject json = new JSONObject(jsonString);
                int width = json.getInt("width");
                int height = json.getInt("height");
                String thumbnail = json.getString("thumbnail");

                return new ImageInfo(thumbnail, width, height);
            }
            catch (JSONException e)
            {
                // unreadable cache, rebuild the thumbnail below
            }
        }
        final String thumbnailPath = filePath + "_thumbnail.png";
        final Bitmap bitmap;

        BitmapFactory.Options options =  new BitmapFactory.Options();
        Bitmap originBitmap = BitmapFactory.decodeFile(filePath);
        if (originBitmap == null)
        {
            return null;
        }
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();
        // Example: 3000x2000 gives size 3000, ratio 2.93, level 3; 800x600 gives ratio 0.78, level
        // 1, so no subsampling; level 0 only when the longest side is 0.
        double size = (width > height) ? width : height;
        double ratio = size / MaxTextureSize;
        int level = (int) Math.ceil(ratio);
        String mimeType;
        
        if (level == 0){
            return null;
        }
        else{
            options.inSampleSize = level;
        }
        // The second decode applies inSampleSize and fills outMimeType, which picks the thumbnail
        // format.
        bitmap = BitmapFactory.decodeFile(filePath, options);
        mimeType = options.outMimeType;

        Bitmap.CompressFormat format = mimeTypeToCompressFormat(mimeType);

        // The thumbnail keeps the _thumbnail.png name whatever format was chosen; a failed save
        // returns null and writes no cache.
        File file = FileUtil.saveBitmap(bitmap, thumbnailPath, format);
        if (file == null)
        {
            return null;
        }

        // Records the scaled bitmap's dimensions, not the original's, alongside the absolute
        // thumbnail path.
        jsonString = "{\"width\":" + bitmap.getWidth() + ",\"height\":" + bitmap.getHeight() + ",\"thumbnail\":\"" + file.getAbsolutePath() + "\"}";
        FileUtil.saveString(jsonString, jsonFilePath);

        return new ImageInfo(file.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
    }
}
