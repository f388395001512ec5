/*
 * Drives commModule's JavaScript-facing methods on a started demo. These cover photo selection
 * through album, camera and crop screens whose results the tests feed back by hand, a date picker,
 * an alarm sound, the rate shortcut, image blurring and two echo calls. Photos reach JavaScript as
 * device events named CommModule.EVENT_NAME and collect in photos; callback and promise values
 * collect in answers in the order they arrive. Native graphics mode lets real PNG files be
 * written, decoded and measured. A last test checks the date picker's range without the demo.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.extension;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.widget.DatePicker;

import com.donkingliang.imageselector.ClipImageActivity;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.pelbenor.demo_im.Demo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommModuleTest {
    private Demo demo;
    private final List<Object> photos = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    /**
     * Every callback argument is appended, so a two-argument answer would take two slots in
     * answers.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
            answers.addAll(Arrays.asList(args));
        }
    };

    @After
    public void stop() {
        if (demo != null) {
            demo.controller.pause().stop().destroy();
        }
    }

    private CommModule start() {
        demo = Demo.start();
        // The listener is added before the module is returned, so no photo event sent by a later
        // call is missed.
        demo.react().addDeviceEventListener(new ReactContext.DeviceEventListener() {
            @Override
            public void onDeviceEvent(String eventName, Object data) {
                if (eventName.equals(CommModule.EVENT_NAME)) {
                    photos.add(data);
                }
            }
        });
        return demo.module("commModule");
    }

    @Test
    public void commModuleAnswersJavaScript() throws Exception {
        CommModule comm = start();
        // A 64 by 32 PNG in the cache dir; the blur check later expects half of each side.
        File photo = image(new File(demo.activity.getCacheDir(), "photo.png"), 64, 32);

        comm.selectPhoto(0);
        ShadowActivity.IntentForResult album = shadowOf(demo.activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), album.intent.getComponent().getClassName());
        // Mode 0 opens the album selector without crop. The single picked path comes back as the
        // file's bytes in Base64, unchanged.
        assertFalse(album.intent.getBooleanExtra("crop", true));
        shadowOf(demo.activity).receiveResult(album.intent, Activity.RESULT_OK, picked(photo.getPath()));
        assertEquals(Arrays.asList(base64(photo)), photos);

        comm.selectTime("1990-05-17", callback);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // The preset "1990-05-17" shows as month 4 because DatePicker months count from zero.
        assertEquals("1990-4-17", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        dialog.updateDate(1988, 11, 3);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Month 11 is the twelfth month, so the confirmed answer reads 1988-12-03, with the month
        // plus one and the day zero-padded.
        Demo.idle();

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(demo.activity, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        ((AudioManager) demo.activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        comm.startAlarm();
        assertTrue(players.get(0).isPlaying());

        // With activity checking on, an intent that nothing handles fails, so gotoRate falls back
        // to its toast.
        shadowOf(demo.activity.getApplication()).checkActivities(true);
        comm.gotoRate();
        assertEquals("尚未安装应用市场，无法评分", ShadowToast.getTextOfLatestToast());

        comm.blurImage(Uri.fromFile(photo).toString(), callback);
        comm.rnCallNativeFromCallback("hi", callback);
        comm.rnCallNativeFromPromise("ho", new Promise() {
            @Override
            public void resolve(Object value) {
                answers.add(value);
            }

            @Override
            public void reject(String code, String message) {
                answers.add(code);
            }
        });
        // Answers arrive in call order: the date from the earlier dialog, the blurred image, then
        // the two echoes.
        assertEquals("1988-12-03", answers.get(0));
        String blurred = (String) answers.get(1);
        assertTrue(blurred.startsWith("data:image/png;base64,"));
        byte[] jpeg = Base64.decode(blurred.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 64 by 32 photo comes back at 32 by 16 inside a PNG data URL.
        assertEquals("32x16", bitmap.getWidth() + "x" + bitmap.getHeight());
        // Both echo calls answer with their argument after the same fixed prefix.
        assertEquals(Arrays.asList("处理结果：hi", "处理结果：ho"), answers.subList(2, 4));
    }

    @Test
    public void selectPhotoRequestCodesAndCropPaths() throws Exception {
        CommModule comm = start();
        ShadowActivity activity = shadowOf(demo.activity);

        comm.selectPhoto(2);
        ShadowActivity.IntentForResult album = activity.getNextStartedActivityForResult();
        // Mode 2 asks the album for a crop under CommModule.REQUEST_CODE.
        assertEquals(CommModule.REQUEST_CODE, album.requestCode);
        assertTrue(album.intent.getBooleanExtra("crop", false));
        activity.receiveResult(album.intent, Activity.RESULT_CANCELED, picked());
        // A cancelled album sends an empty string to JavaScript.
        assertEquals("", photos.get(0));

        comm.selectPhoto(1);
        // Without camera permission, mode 1 asks for it rather than opening the camera.
        assertTrue(Arrays.asList(activity.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // The manifest declares what is asked for: an undeclared permission is never granted.
        assertTrue(Arrays.asList(demo.activity.getPackageManager().getPackageInfo(demo.activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(
                Arrays.asList(activity.getLastRequestedPermission().requestedPermissions)));
        // Each remaining started activity is drained and must be a permission request.
        for (ShadowActivity.IntentForResult next; (next = activity.getNextStartedActivityForResult()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.intent.getAction());
        }
        // without the camera permission JavaScript hears "no image" at once
        assertEquals(Arrays.asList("", ""), photos);
        // Drops the second empty answer so that photos[1] and photos[2] can hold the camera
        // results below.
        photos.remove(1);

        shadowOf(demo.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        comm.selectPhoto(1);
        ShadowActivity.IntentForResult camera = activity.getNextStartedActivityForResult();
        // With the permission granted, mode 1 opens the camera under request code 21.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 21", camera.intent.getAction() + " " + camera.requestCode);
        // The camera never runs here, so the test writes the shot where the output URI points
        // before sending the result.
        File shot = image(cameraFile(camera.intent), 80, 40);
        activity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult clip = activity.getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName() + " 12", clip.intent.getComponent().getClassName() + " " + clip.requestCode);
        // A camera result under mode 1 opens the clip screen under code 12, passing the shot's
        // path as takePhotoUri.
        assertEquals(shot.getPath(), clip.intent.getStringExtra("takePhotoUri"));
        File cropped = image(new File(demo.activity.getCacheDir(), "clip.png"), 40, 40);
        activity.receiveResult(clip.intent, Activity.RESULT_OK, picked(cropped.getPath()));
        // The clip result's path comes back as the cropped file's bytes in Base64.
        assertEquals(base64(cropped), photos.get(1));

        comm.selectPhoto(3);
        camera = activity.getNextStartedActivityForResult();
        image(cameraFile(camera.intent), 80, 40);
        activity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Mode 3 skips the clip screen and sends the camera photo straight back.
        assertNull(activity.getNextStartedActivityForResult());
        byte[] jpeg = Base64.decode((String) photos.get(2), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // This photo is checked by decoding and measuring: its 80 by 40 size is kept.
        assertEquals("80x40", bitmap.getWidth() + "x" + bitmap.getHeight());

        comm.selectPhoto(3);
        camera = activity.getNextStartedActivityForResult();
        activity.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera also sends an empty string, giving the list "", clip, camera shot,
        // "".
        assertEquals(Arrays.asList("", photos.get(1), photos.get(2), ""), photos);
    }

    @Test
    public void datePickerRunsFromFiftyToTenYearsBackAndStartsTenYearsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty preset starts the picker on 1 January ten years back.
        LZTimeController.YearMonthDayPicker(activity, "").show();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(januaryFirst(year - 50), picker.getMinDate());
        assertEquals(januaryFirst(year - 10), picker.getMaxDate());
        // With current year Y, the picker runs from 1 January of Y-50 to 1 January of Y-10 and
        // opens on the later bound, month 0 being January.
        assertEquals((year - 10) + "-0-1", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
    }

    private static long januaryFirst(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight at the start of the day,
        // matching the picker bounds.
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Where the camera writes: the file the FileProvider's output URI names.
     */
    private File cameraFile(Intent camera) {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's last segment names a file in the app's external Pictures dir; the test
        // writes its image there.
        return new File(demo.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
    }

    private static Intent picked(String... paths) {
        // The picker's answer list goes under select_result; with no paths the list is empty.
        return new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
    }

    private static File image(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Red with one blue pixel at the corner, written as PNG at quality 100.
        bitmap.setPixel(0, 0, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String base64(File file) throws Exception {
        // NO_WRAP gives one line with no breaks, the form compared with the event payload.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }
}
