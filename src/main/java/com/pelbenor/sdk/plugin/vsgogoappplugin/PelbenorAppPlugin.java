/*
 * Hosts a React Native screen as an app module: onActive stores the instance in the static that,
 * builds React once through createReact, then calls show. createReact registers the native module
 * classes, picks the JS bundle source, adds the view and native packages, builds the
 * ReactInstanceManager and starts the entry component in a ReactRootView, which getView returns.
 * Later lifecycle calls go to that manager, to the chat UI package through a weak reference, and
 * to TencentAnalytics. The PK, app and game notify getters return static RNPelbenorModule values,
 * and RNRendered sends an AppEvent(true) through the active instance's nSwitch.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import cn.jiguang.imui.messagelist.ReactIMUIPackage;
import cn.jiguang.imui.messages.YueGameCountAlert;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.pelbenor.sdk.app.AppEvent;
import com.pelbenor.sdk.app.IPelbenorAppSystem;
import com.pelbenor.sdk.app.PelbenorAppBase;
import com.pelbenor.sdk.game.IGamePlayerNotify;
import com.pelbenor.sdk.pk.IPelbenorPK;
import com.pelbenor.sdk.plugin.vsgogoappplugin.RNFetchBlob.RNFetchBlobPackage;
import com.pelbenor.sdk.plugin.vsgogoappplugin.RNSound.RNSoundPackage;
import com.pelbenor.sdk.plugin.vsgogoappplugin.analytics.TencentAnalytics;
import com.pelbenor.sdk.plugin.vsgogoappplugin.audio.ReactNativeAudioPackage;
import com.pelbenor.sdk.plugin.vsgogoappplugin.extension.CommPackage;
import com.pelbenor.sdk.plugin.vsgogoappplugin.fastimage.FastImageViewPackage;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorAnalytics;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorBankModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorCohabitModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorIMModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLeaderboardModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLoginModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorPayModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorShareModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorUserModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.SensorManagerHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PelbenorAppPlugin extends PelbenorAppBase
{

    /**
     * Set to true on every onResume and never reset in this class.
     */
    public static boolean AppResumeStat = false;

    private static String TAG = "PelbenorAppPlugin";
    /**
     * Static handle to the most recently activated plugin; RNRendered depends on it, so onActive
     * must run first.
     */
    public static PelbenorAppPlugin that = null;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView = null;
    /**
     * Classes handed to RNPelbenor; the list is created lazily by addPelbenorRNExternal.
     */
    private List<Class> mPelbenorRNExternal = null;
    private SensorManagerHelper sensorManagerHelper;

    /**
     * In createReact the asset name wins over mJSBundleFile; while it stays non-empty, the bundle
     * file path is ignored.
     */
    private String mAppAssetName = "index.android.bundle";
    private String mJSBundleFile;
    private String mJSMainModulePath;
    private String mAppEntryName;
    /**
     * Held weakly, so this field alone does not keep the chat package alive; the onPause and
     * onResume forwards skip it once it is collected.
     */
    private WeakReference<ReactIMUIPackage> imuiPackageWeakReference;

    public PelbenorAppPlugin()
    {
        mJSBundleFile = "";

        mJSMainModulePath = "index";

        // Passed to startReactApplication as the name of the component the JS bundle must
        // register.
        mAppEntryName = "wanba";
    }

    @Override
    public void onActive()
    {
        // Set before createReact so static callers such as RNRendered can reach this instance
        // while React starts.
        that = this;
        // createReact does nothing after its first run, so activating again reuses the existing
        // root view.
        createReact();
        show();
    }

    @Override
    public void onShow()
    {

    }

    @Override
    public void onHide()
    {

    }

    @Override
    public boolean onBackPressed()
    {
        if (mReactInstanceManager != null)
        {
            // Returning true means React now owns the press; presses JS does not handle come back
            // through the DefaultHardwareBackBtnHandler set in createReact.
            mReactInstanceManager.onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onPause()
    {
        // The reference is null until createReact runs, so before that neither the chat package
        // nor TencentAnalytics hears about the pause.
        if (null != imuiPackageWeakReference) {
            ReactIMUIPackage imuiPackage=imuiPackageWeakReference.get();
            if (null!=imuiPackage){
                imuiPackage.onPause();
            }
            if (null!=getPelbenorContext() && getPelbenorContext().getContext()!=null){
                TencentAnalytics.onPause(getPelbenorContext().getContext());}

        }
    }

    @Override
    public void onResume()
    {
        // The flag is set even when React has not been created yet.
        AppResumeStat = true;

        if (null != imuiPackageWeakReference) {
            ReactIMUIPackage imuiPackage=imuiPackageWeakReference.get();
            if (null!=imuiPackage){
                imuiPackage.onResume();
            }
            if (null!=getPelbenorContext() && getPelbenorContext().getContext()!=null){
                TencentAnalytics.onResume(getPelbenorContext().getContext());}
        }
    }

    @Override
    public void onDestroy()
    {
        // The chat's countdown alert would otherwise keep the host activity.
        YueGameCountAlert.release();
    }

    private void showDevOptionsDialog()
    {
        if (mReactInstanceManager != null)
        {
            mReactInstanceManager.showDevOptionsDialog();
        }
    }

    public boolean onNewIntent(Intent intent)
    {
        boolean result = true;

        if (mReactInstanceManager != null)
        {
            mReactInstanceManager.onNewIntent(intent);
        } else
        {
            // false tells the caller the intent was not forwarded because React does not exist
            // yet.
            result = false;
        }

        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (mReactInstanceManager != null)
        {
            // The cast assumes the PelbenorContext holds an Activity; any other Context type
            // throws ClassCastException here.
            mReactInstanceManager.onActivityResult((Activity) getPelbenorContext().getContext(), requestCode, resultCode, intent);
        }
    }

    public static void RNRendered()
    {
        AppEvent event = new AppEvent(true);
        try
        {
            // If no plugin has been activated, that is null; the NullPointerException is caught
            // and logged only at debug level, like any exception from nSwitch.
            that.nSwitch(event);
        } catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public IPelbenorPK.IPKResponse getPKResponse()
    {
        // Returns whatever RNPelbenorModule holds statically; this plugin stores no response
        // object itself.
        return RNPelbenorModule.getPKResponse();
    }


    @Override
    public IPelbenorAppSystem.IAppSystemNotify getAppSystemNotify()
    {
        return RNPelbenorModule.getAppNotify();
    }

    @Override
    public IGamePlayerNotify getGamePlayerNotify()
    {
        return RNPelbenorModule.getGameNotify();
    }

    @Override
    public FrameLayout getView()
    {
        // Null until onActive has run createReact.
        return mReactRootView;
    }

    /**
     * Null until addPelbenorRNExternal or createReact runs.
     */
    public List<Class> getPelbenorRNExternal()
    {
        return mPelbenorRNExternal;
    }

    public void addPelbenorRNExternal(Class nativeModule)
    {
        if (mPelbenorRNExternal == null)
        {
            mPelbenorRNExternal = new ArrayList<>();
        }

        // Duplicates are not checked; adding the same class twice puts it in the list twice.
        mPelbenorRNExternal.add(nativeModule);
    }


    /**
     * 加载React Native代码
     */
    private void createReact()
    {


        // This guard makes the body run once per plugin instance, so the nine module classes are
        // added only on the first run.
        if (mReactRootView == null)
        {
            addPelbenorRNExternal(RNPelbenorBankModule.class);
            addPelbenorRNExternal(RNPelbenorLoginModule.class);
            addPelbenorRNExternal(RNPelbenorShareModule.class);
            addPelbenorRNExternal(RNPelbenorPayModule.class);
            addPelbenorRNExternal(RNPelbenorIMModule.class);
            addPelbenorRNExternal(RNPelbenorAnalytics.class);
            addPelbenorRNExternal(RNPelbenorCohabitModule.class);
            addPelbenorRNExternal(RNPelbenorLeaderboardModule.class);
            addPelbenorRNExternal(RNPelbenorUserModule.class);

            // In debug mode a phone shake opens the React developer menu.
            if (getPelbenorContext().getSDKData().getDebug()) {
                sensorManagerHelper=new SensorManagerHelper(getPelbenorContext().getContext());
                sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                    @Override
                    public void onShake() {
                        showDevOptionsDialog();
                    }
                });
            }

            mReactRootView = new ReactRootView(getPelbenorContext().getContext());

            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(getPelbenorContext().getApplication());

            // Bundle source order: a non-empty asset name, then a non-empty bundle file, then the
            // default asset name. With the constructor's values (asset name set, file empty), the
            // first branch is taken.
            if (mAppAssetName != null && !mAppAssetName.isEmpty())
            {
                builder.setBundleAssetName(mAppAssetName);
            } else if (mJSBundleFile != null && !mJSBundleFile.isEmpty())
            {
                builder.setJSBundleFile(mJSBundleFile);
            } else
            {
                builder.setBundleAssetName("index.android.bundle");
            }



            // Kept in a local so the same instance is both registered and tracked by the weak
            // reference.
            ReactIMUIPackage imuiPackage=new ReactIMUIPackage();
            imuiPackageWeakReference = new WeakReference<>(imuiPackage);
            builder
                    .addPackage(new CommPackage())
                    .addPackage(new PickerPackage())
                    .addPackage(new SvgPackage())
                    .addPackage(new RNFetchBlobPackage())
                    .addPackage(new FastImageViewPackage())
                    .addPackage(new ReactNativeAudioPackage())
                    .addPackage(new RNSoundPackage())
                    .addPackage(new RNDeviceInfo())
                    .addPackage(imuiPackage);
            // RNPelbenor gets the external list built above, so all addPelbenorRNExternal calls must
            // happen before this point.
            builder.setJSMainModulePath(mJSMainModulePath)
                    .addPackage(new MainReactPackage())
                    .addPackage(new RNPelbenor(
                            getPelbenorContext(),
                            getPelbenorRNExternal()))
                    .setUseDeveloperSupport(getPelbenorContext().getSDKData().getDebug())
                    .setInitialLifecycleState(LifecycleState.RESUMED);

            // This colour lasts only until the second setBackgroundColor after
            // startReactApplication replaces it.
            mReactRootView.setBackgroundColor(Color.parseColor("#F5FCFF"));
            // build() reads everything configured above, so packages and the bundle source must be
            // set before this call.
            mReactInstanceManager = builder.build();
            // Needs an Activity context; back presses JS does not handle fall through to the
            // PelbenorContext default.
            mReactInstanceManager.onHostResume((Activity) getPelbenorContext().getContext(), new DefaultHardwareBackBtnHandler()
            {
                @Override
                public void invokeDefaultOnBackPressed()
                {
                    // The null check covers a context that is gone by the time JS hands the press
                    // back.
                    if (getPelbenorContext() != null)
                    {
                        getPelbenorContext().invokeDefaultOnBackPressed();
                    }
                }
            });

            mReactRootView.startReactApplication(mReactInstanceManager, mAppEntryName, null);
            // After start, the background becomes translucent black.
            mReactRootView.setBackgroundColor(Color.parseColor("#96000000"));
        }
    }
}
