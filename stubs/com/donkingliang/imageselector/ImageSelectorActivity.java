// Stand-in for ImageSelector's picking screen: the system's image picker does the picking; the
// picked images are copied to files, the first cropped when asked, and their paths answered in
// "select_result" (empty when nothing was picked).
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    private static final String EXTRA_SINGLE = "single";
    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final String EXTRA_CROP = "crop";
    private static final int PICK = 1;

    public static Intent intentOf(Context context, boolean isSingle, int maxSelectCount, boolean crop) {
        return new Intent(context, ImageSelectorActivity.class)
                .putExtra(EXTRA_SINGLE, isSingle)
                .putExtra(EXTRA_MAX_COUNT, maxSelectCount)
                .putExtra(EXTRA_CROP, crop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(EXTRA_SINGLE, true));
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // The system picker takes no count limit, so picks beyond max_count (1 in single mode)
            // are dropped here without telling the user, whereas the library's own grid stops the
            // selection at the limit.
            int max = getIntent().getBooleanExtra(EXTRA_SINGLE, true) ? 1 : getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            for (int i = 0; i < uris.size() && i < max; i++) {
                String path = copyToFile(uris.get(i), i);
                if (path != null) {
                    paths.add(path);
                }
            }
            if (getIntent().getBooleanExtra(EXTRA_CROP, false) && !paths.isEmpty()) {
                String clipped = ClipImageActivity.clip(this, paths.get(0));
                paths.clear();
                if (clipped != null) {
                    paths.add(clipped);
                }
            }
        }
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT, paths));
        finish();
    }

    /**
     * The picked content as a file of our own; null when it cannot be read.
     */
    private String copyToFile(Uri uri, int index) {
        File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
