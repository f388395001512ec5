// Stand-in for React Native: a React instance. No JS engine runs here: the instance builds its
// context with every package's modules and view managers, passes the host's lifecycle, activity
// results and new intents to the context, and sends back presses, which no JS can take, to the
// default handler.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final String mJSBundle;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonHandler;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, String jsBundle, List<ReactPackage> packages,
                         boolean useDeveloperSupport, LifecycleState initialLifecycleState) {
        mApplication = application;
        mJSBundle = jsBundle;
        mPackages = new ArrayList<>(packages);
        mUseDeveloperSupport = useDeveloperSupport;
        mLifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Null until a root view has started the application.
     */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Builds the context once, asking every package for its modules and view managers.
     */
    void createReactContext() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        reactContext.initializeWithModules(modules, viewManagers);
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        mCurrentActivity = activity;
        mDefaultBackButtonHandler = defaultBackButtonHandler;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /**
     * No JS is there to take the press, so it falls through to the default handler.
     */
    public void onBackPressed() {
        mDefaultBackButtonHandler.invokeDefaultOnBackPressed();
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * With developer support on, a menu over the current activity whose "Reload" builds the
     * context and its modules anew. Without it, nothing.
     */
    public void showDevOptionsDialog() {
        if (!mUseDeveloperSupport || mCurrentActivity == null) {
            return;
        }
        new AlertDialog.Builder(mCurrentActivity)
                .setTitle(mJSBundle)
                .setItems(new String[]{"Reload"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurrentReactContext = null;
                        createReactContext();
                    }
                })
                .show();
    }
}
