/*
 * React Native module, registered as "commModule", that picks or captures a photo, shows a date
 * picker, plays the notification sound, opens the store rating page and blurs an image. Photo
 * results arrive asynchronously. selectPhoto starts a selector, crop or camera activity, and the
 * activity-result listener registered in the constructor turns the outcome into a Base64 string,
 * or "" for no image. nativeCallRn then emits that string to JS as a "nativeCallRn" device event.
 * mTmpFile and isSelect carry camera state from takePhoto to that listener, so one capture must
 * finish before the next begins. The other methods answer through a Callback or a Promise.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.extension;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.donkingliang.imageselector.ClipImageActivity;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用接口
 */

public class CommModule extends ReactContextBaseJavaModule {
    public static final String TAG = CommModule.class.getSimpleName();

    public static final String MODULE_NAME = "commModule";

    public static final String EVENT_NAME = "nativeCallRn";

    /**
     * The three request codes must differ for onActivityResult to tell the results apart: 17 for
     * the image selector, 12 for the crop screen, and TAKE_PHOTO_SMALL (0x15 = 21) for the camera.
     */
    public static final int REQUEST_CODE = 17;
    /**
     * Path of the last picked image, or "" when nothing was picked.
     */
    private String selectPath;
    private ReactApplicationContext mContext;
    private static final int TAKE_PHOTO_SMALL = 0x15;
    /**
     * File the camera writes into. It is set by takePhoto and read when the camera result comes
     * back.
     */
    private File mTmpFile;
    /**
     * When true, a camera shot goes through the crop screen (mode 1). Mode 3 sets it false so the
     * shot is returned directly, and it is set back to true once that result has been handled.
     */
    private boolean isSelect = true;

    public CommModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // Without this registration, results of the activities started here would never reach the
        // listener.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void selectPhoto(int number) {
        if (number == 2) {//从相册选择+剪裁
            ImageSelectorUtils.openPhotoAndClip(getCurrentActivity(), REQUEST_CODE);
        } else if (number == 1) {//拍照
            isSelect = true;
            try {
                takePhoto(getCurrentActivity(), TAKE_PHOTO_SMALL);
            } catch (IOException e) {
                e.printStackTrace();
                LZToastUtils.showOneSecondToast(getCurrentActivity(), "相机启动异常");
            }
        } else if (number == 0) {//从相册选择
            ImageSelectorUtils.openPhoto(getCurrentActivity(), REQUEST_CODE, true, 1);
        }else if(number == 3){//拍照2
            isSelect = false;
            try {
                takePhoto(getCurrentActivity(), TAKE_PHOTO_SMALL);
            } catch (IOException e) {
                e.printStackTrace();
                LZToastUtils.showOneSecondToast(getCurrentActivity(), "相机启动异常");
            }
        }
    }


    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // The selector's result list is reduced to its first path. That file is sent as
            // Base64, and an empty list sends "".
            if (requestCode == REQUEST_CODE && data != null) {
                ArrayList<String> images = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT);
                if (images.size() > 0) {
                    selectPath = images.get(0);
                }else{
                    selectPath = "";
                }
                if(TextUtils.isEmpty(selectPath)){
                    nativeCallRn(selectPath);
                }else{
                    nativeCallRn(LZCameraUtils.toBase64(selectPath));
                }

            }else if(requestCode == TAKE_PHOTO_SMALL){
                // A camera result with null data and a non-empty temp file counts as a captured
                // photo. A non-null data intent is reported as no image.
                if(data == null){
                    // A zero-size temp file is reported as no image, and isSelect is reset for the
                    // next capture.
                    if(LZCameraUtils.getFileSize(mTmpFile) > 0){
                        if(isSelect){
                            Intent intent = new Intent(activity, ClipImageActivity.class);
                            // The crop screen is started with request code 12, so its result comes
                            // back through the last branch below.
                            intent.putExtra("requestCode", 12);
                            intent.putExtra("takePhotoUri",
                                    LZCameraUtils.getRealFilePath(getCurrentActivity(), Uri.parse(mTmpFile.getAbsolutePath())));
                            getCurrentActivity().startActivityForResult(intent, 12);
                        }else {//其他
                            isSelect = true;
                            // The shot is decoded with a requested size of 720 by 1080 before
                            // Base64 encoding.
                            Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(mTmpFile.getAbsolutePath(), 720, 1080);
                            nativeCallRn(LZCameraUtils.bitmapToBase64(bitmap));
                        }
                    }else{
                        isSelect = true;
                        selectPath = "";
                        nativeCallRn(selectPath);
                    }
                }else {
                    selectPath = "";
                    nativeCallRn(selectPath);
                }
            }else if(requestCode == 12 && data != null){//从裁剪页面返回
                ArrayList<String> images = data.getStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT);
                if (images.size() > 0) {
                    selectPath = images.get(0);
                }else{
                    selectPath = "";
                }
                if(TextUtils.isEmpty(selectPath)){
                    nativeCallRn(selectPath);
                }else{
                    nativeCallRn(LZCameraUtils.toBase64(selectPath));
                }
            }
        }
    };

    /**
     * Photo results reach JS only through this event, so JS must subscribe to "nativeCallRn" on
     * the device event emitter.
     */
    public void nativeCallRn(String msg) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME, msg);
    }

    @ReactMethod
    public void rnCallNativeFromCallback(String msg, Callback successCallback) {

        String result = "处理结果：" + msg;

        successCallback.invoke(result);
    }

    @ReactMethod
    public void rnCallNativeFromPromise(String msg, Promise promise) {
        Log.e("---", "adasdasda");
        String result = "处理结果：" + msg;

        promise.resolve(result);
    }


    @ReactMethod
    public void startAlarm() {
        // If the device has no default notification sound, nothing is played.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(getCurrentActivity(), notification);
            r.play();
        }
    }

    @ReactMethod
    public void selectTime(String initTime, final Callback callback) {
        DatePicker picker = LZTimeController.YearMonthDayPicker(getCurrentActivity(), initTime);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                callback.invoke(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    /**
     * 跳转评分
     */
    @ReactMethod
    public void gotoRate() {
        Uri uri = Uri.parse("market://details?id=" + getCurrentActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getCurrentActivity().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getCurrentActivity(), "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void blurImage(String url, Callback callback) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Bitmap bitmap = LZFastBlurUtil.GetUrlBitmap(url, 2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            baos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = baos.toByteArray();
        // Base64.DEFAULT wraps the output with a newline every 76 characters.
        String photo = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
        callback.invoke("data:image/png;base64," + photo);
    }


    /**
     * Finds this process's name by matching its own pid against the running processes, and returns
     * "" when there is no match. In an app's main process the name equals the package name.
     */
    public static String getAppProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return "";
    }


    /**
     * The temp file is created before anything else so the result listener can check its size.
     * Below Android M, a file Uri is handed to the camera directly. From M on, camera permission
     * is checked first, and the file is then shared through the "<processName>.provider"
     * FileProvider content Uri.
     */
    public void takePhoto(Context context, int requestCode) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTmpFile = LZCameraUtils.createOriImageFile(getCurrentActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            getCurrentActivity().startActivityForResult(intent, requestCode);
        } else {
            // 检查权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The photo request code is reused as the permission request code. When storage
                // permission is also missing, both permissions are requested together.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, requestCode);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, requestCode);
                }
                // JS hears "no image" now and can ask again once the permission is granted.
                nativeCallRn("");
            } else {
                Uri pictureUri = FileProvider.getUriForFile(getCurrentActivity(), getAppProcessName(getCurrentActivity()) + ".provider", mTmpFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                // These grant flags let the camera app write into, and read, the content Uri it
                // was given.
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getCurrentActivity().startActivityForResult(intent, requestCode);
            }
        }
    }

}
