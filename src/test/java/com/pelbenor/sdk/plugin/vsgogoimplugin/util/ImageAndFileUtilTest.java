/*
 * Checks on Robolectric, with native graphics, what ImageUtil and FileUtil produce for files in
 * the app cache folder. Fixtures are blank bitmaps that image() writes through
 * FileUtil.saveBitmap, and results are read back with size() or info().
 */
package com.pelbenor.sdk.plugin.vsgogoimplugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndFileUtilTest {
    final String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();

    /**
     * Writes a blank w by h bitmap in the given format and returns its path; the extension is not
     * checked, so e.amr holds PNG bytes.
     */
    String image(String name, int w, int h, Bitmap.CompressFormat format) {
        String path = dir + "/" + name;
        FileUtil.saveBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), path, format);
        return path;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the header, so the string pairs the size
     * ImageUtil reports with the size and MIME type actually on disk.
     */
    static String size(ImageUtil.ImageInfo info) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.filePath, options);
        return info.width + "x" + info.height + " " + options.outWidth + "x" + options.outHeight + " " + options.outMimeType;
    }

    @Test
    public void scalesTheLongerSideToAtMost1024InTheSourceFormat() {
        assertEquals("1024x512 1024x512 image/png", size(ImageUtil.getScaledImageFile(image("a.png", 1024, 512, Bitmap.CompressFormat.PNG))));
        // 1026 exceeds 1024, and the expected 256x513 halves both sides rather than fitting the
        // longer side to 1024 exactly.
        assertEquals("256x513 256x513 image/png", size(ImageUtil.getScaledImageFile(image("b.png", 512, 1026, Bitmap.CompressFormat.PNG))));
        // 2000x20 halves to 1000x10 and stays JPEG like its source.
        assertEquals("1000x10 1000x10 image/jpeg", size(ImageUtil.getScaledImageFile(image("c.jpg", 2000, 20, Bitmap.CompressFormat.JPEG))));
        assertNull(ImageUtil.getScaledImageFile(dir + "/missing.png"));
    }

    @Test
    public void theInfoFileIsReusedUnlessUnreadable() {
        String path = image("d.png", 2048, 100, Bitmap.CompressFormat.PNG);
        ImageUtil.getScaledImageFile(path);
        new File(path + "_thumbnail.png").delete();
        // Answered from the saved info, without rebuilding the deleted thumbnail.
        assertEquals(path + "_thumbnail.png 1024x50", info(ImageUtil.getScaledImageFile(path)));
        assertFalse(new File(path + "_thumbnail.png").exists());

        // Info holding only a width counts as unreadable, so the next call rebuilds the thumbnail.
        FileUtil.saveString("{\"width\":1}", path + "_imageInfo.dat");
        assertEquals(path + "_thumbnail.png 1024x50", info(ImageUtil.getScaledImageFile(path)));
        assertTrue(new File(path + "_thumbnail.png").exists());
    }

    static String info(ImageUtil.ImageInfo info) {
        return info.filePath + " " + info.width + "x" + info.height;
    }

    @Test
    public void fileUtilReadsWritesAndTellsKinds() {
        String png = image("e.amr", 4, 4, Bitmap.CompressFormat.PNG);
        String text = dir + "/f.png";
        FileUtil.saveString("好 ok", text);
        assertEquals("好 ok", FileUtil.readString(text));
        assertNull(FileUtil.readString(dir + "/none"));
        // PNG bytes named .amr count as an image and text named .png does not.
        assertTrue(FileUtil.isImageFile(png));
        assertFalse(FileUtil.isImageFile(text));
        // The folder named no does not exist; saveBitmap is expected to return null rather than
        // create it.
        assertNull(FileUtil.saveBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), dir + "/no/g.png", Bitmap.CompressFormat.PNG));

        String first = FileUtil.createRevFilePath();
        // The path lies in pelbenor/im under external storage, and that folder must already exist
        // when the call returns.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pelbenor/im").getPath(), new File(first).getParent());
        assertTrue(new File(first).getParentFile().isDirectory());
        assertNotEquals(first, FileUtil.createRevFilePath());

        ShadowMediaMetadataRetriever.addMetadata(png, MediaMetadataRetriever.METADATA_KEY_DURATION, "1499");
        ShadowMediaMetadataRetriever.addMetadata(text, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(first), new IllegalArgumentException());
        // 1499 ms gives 1 and 1500 ms gives 2, so halves round up; a path with no metadata gives
        // 0.
        assertEquals("1 2 0", FileUtil.getAudioDuration(png) + " " + FileUtil.getAudioDuration(text) + " " + FileUtil.getAudioDuration(dir + "/h"));
        // A throwing retriever's IllegalArgumentException must reach the caller.
        try {
            FileUtil.getAudioDuration(first);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
