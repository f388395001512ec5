// Stand-in for ImageSelector's crop screen: crops the photo named by "takePhotoUri" to its
// centred square (no framing by hand) and answers the cropped file's path in "select_result"
// (empty when the photo cannot be read).
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.donkingliang.imageselector.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ClipImageActivity extends Activity {
    private static final int CLIP_SIZE = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = new ArrayList<>();
        String clipped = clip(this, getIntent().getStringExtra("takePhotoUri"));
        if (clipped != null) {
            paths.add(clipped);
        }
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT, paths));
        finish();
    }

    /**
     * Writes the centred square of the image at path to a new JPEG file and returns its path;
     * null when the image cannot be read or written.
     */
    static String clip(Context context, String path) {
        Bitmap source = path == null ? null : ImageUtil.decodeSampledBitmapFromFile(path, CLIP_SIZE, CLIP_SIZE);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        File file = new File(context.getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
