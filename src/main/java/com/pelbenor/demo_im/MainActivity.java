/*
 * Hosts the SDK in one activity. onCreate sets up WeChat and the IM service, builds the SDK with
 * the app settings and the callback listener, and injects one plugin per module. It then sets the
 * app system, loading view and game bar, shows the SDK's view and activates it. Afterwards the
 * activity forwards its lifecycle, back and key events to the SDK, and new intents and activity
 * results to the app plugin. The SDK reports back through mListener, whose onDestroy finishes the
 * activity and whose invokeDefaultOnBackPressed runs the platform's default back handling.
 */
package com.pelbenor.demo_im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.pelbenor.demo_im.wxapi.PelbenorWeChat;
import com.pelbenor.resources.R;
import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogogamebar.alvivan.PelbenorGameBar;
import com.pelbenor.sdk.m.vsgogogameloadingview.PelbenorLoadingView;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorAppPlugin;
import com.pelbenor.sdk.plugin.vsgogobankplugin.PelbenorBankPlugin;
import com.pelbenor.sdk.plugin.vsgogocohabitplugin.PelbenorCohabitPlugin;
import com.pelbenor.sdk.plugin.vsgogoimplugin.ImService;
import com.pelbenor.sdk.plugin.vsgogoimplugin.PelbenorIMPlugin;
import com.pelbenor.sdk.plugin.vsgogoleaderboardplugin.PelbenorLeaderboardPlugin;
import com.pelbenor.sdk.plugin.vsgogologinplugin.PelbenorLoginPlugin;
import com.pelbenor.sdk.plugin.vsgogopayplugin.PelbenorPayPlugin;
import com.pelbenor.sdk.plugin.vsgogopkplugin.PelbenorPKPlugin;
import com.pelbenor.sdk.plugin.vsgogoshareplugin.PelbenorSharePlugin;
import com.pelbenor.sdk.plugin.vsgogouser.PelbenorUserPlugin;

/**
 * The host app: builds the SDK with every module, shows its view and activates it.
 */
public class MainActivity extends AppCompatActivity {
    public final static String TAG = "MainActivity";

    private static final String APP_ID = "demo_app_id";
    private static final String APP_KEY = "demo_app_key";
    private static final int APP_VERSION = 1;
    /**
     * Handed to the PK plugin together with the PK server address from resources.
     */
    private static final int PK_TIMEOUT = 5000;

    /**
     * Null before onCreate and after onDestroy.
     */
    private Pelbenor mPelbenor = null;
    private PelbenorAppPlugin mAppPlugin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WeChat comes first because the login, pay and share plugins below are built with this
        // instance.
        PelbenorWeChat.initAndRegist(this);
        IPelbenorWeChat wechat = PelbenorWeChat.getPelbenorWeChat();
        ImService.init(this);

        // mListener is a field initialiser, so it is already set when the activity is constructed,
        // before this runs.
        mPelbenor = Pelbenor.builder()
                .setContext(this)
                .setCallback(mListener)
                .setApplication(getApplication())
                .setAppID(APP_ID)
                .setAppKey(APP_KEY)
                .setCachePath(getCacheDir().getAbsolutePath() + "/pelbenor")
                .setAppVersion(APP_VERSION)
                .build();

        // Each module name gets its own plugin; the three WeChat-based ones share the one wechat
        // instance.
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE, new PelbenorLoginPlugin(this, wechat));
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.USER_MODULE, new PelbenorUserPlugin(this));
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.PK_MODULE,
                new PelbenorPKPlugin(this, getString(R.string.pk_address_url), PK_TIMEOUT));
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.IM_MODULE, new PelbenorIMPlugin());
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.BANK_MODULE, new PelbenorBankPlugin());
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.PAY_MODULE, new PelbenorPayPlugin(this, wechat));
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.SHARE_MODULE, new PelbenorSharePlugin(wechat));
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE, new PelbenorCohabitPlugin());
        mPelbenor.injectModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE, new PelbenorLeaderboardPlugin());

        // Kept in a field because new intents and activity results are forwarded to it later.
        mAppPlugin = new PelbenorAppPlugin();
        mPelbenor.setAppSystem(mAppPlugin);
        mPelbenor.setGameLoadingView(new PelbenorLoadingView(this));
        mPelbenor.setGameBar(new PelbenorGameBar(this));

        setContentView(mPelbenor.getPelbenorView());
        mPelbenor.active();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPelbenor.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPelbenor.resume();
    }

    @Override
    public void onBackPressed() {
        // The SDK returns true when it handled back itself; only otherwise does the default back
        // handling run.
        if (!mPelbenor.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mAppPlugin.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAppPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit: the activity's own handling runs only when the SDK did not consume the
        // key.
        return mPelbenor.onKeydown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Nulling the field makes a second pass through here do nothing.
        if (mPelbenor != null) {
            mPelbenor.destroy();
            mPelbenor = null;
        }
        super.onDestroy();
    }

    public Pelbenor getPelbenor() {
        return mPelbenor;
    }

    /**
     * The SDK's callbacks. A member of its own, because the listener's onPause, onResume and
     * onDestroy would otherwise be the activity's, which forward to the SDK.
     */
    private final Pelbenor.IPelbenorListener mListener = new Pelbenor.IPelbenorListener() {
        @Override
        public void onOpenGame(String url) {
            Log.i(TAG, "onOpenGame " + url);
        }

        @Override
        public void onOpenGameFailed(Pelbenor.PelbenorErrorCode code, String message) {
            Log.i(TAG, "onOpenGameFailed " + code + " " + message);
        }

        @Override
        public void onCloseGame() {
            Log.i(TAG, "onCloseGame");
        }

        @Override
        public void onActive() {
            Log.i(TAG, "onActive");
        }

        @Override
        public void onActiveFailed(Pelbenor.PelbenorErrorCode code, String message) {
            Log.i(TAG, "onActiveFailed " + code + " " + message);
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "onDestroy");
            // Finishing leads to the activity's onDestroy, which destroys the SDK and clears the
            // field.
            finish();
        }

        @Override
        public void onPause() {
            Log.i(TAG, "onPause");
        }

        @Override
        public void onResume() {
            Log.i(TAG, "onResume");
        }

        @Override
        public void invokeDefaultOnBackPressed() {
            Log.i(TAG, "invokeDefaultOnBackPressed");
            // MainActivity.super skips this activity's override, which would ask the SDK again
            // instead of running the default.
            MainActivity.super.onBackPressed();
        }
    };
}
