/*
 * Holds the SDK's shared services for one host Activity and routes host lifecycle, back-key and
 * game open/close requests to them. The constructor builds the pieces in dependency order: SDKData
 * first, then the SystemManager, an HTTP client stamped with the app ID, key and versions, and the
 * ModulePool with its ModuleFinder. Last comes a scheduler wired to an observer that shares the
 * same data, HTTP client and host callback. setAppSystem hands the SystemManager to the scheduler,
 * and active() starts the scheduler and reports failure to the host. destroy() releases the
 * services and nulls every field, after which the null-guarded methods do nothing.
 */
package com.pelbenor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pelbenor.sdk.app.PelbenorAppBase;
import com.pelbenor.sdk.component.IGameBar;
import com.pelbenor.sdk.component.IGameLoadingView;
import com.pelbenor.sdk.game.runtime.RuntimeConfig;

import java.util.TreeMap;

public final class PelbenorContext {
	private Context mContext = null; // 主程序
	private Application mApp = null;
	private FrameLayout mPelbenorView = null; // 根节点
	private Pelbenor.IPelbenorListener mHostCallback = null; // 主程序回调
	private UIService mUIService = null; // UI加载方案
	private SystemManager mSystemManager = null; // Vsgogo系统管理器
	private SDKData mSDKData = null; // SDK数据
	private HTTP http = null; // HTTP访问接口
	/**
	 * Set by onGameCrash and cleared by the next onBackPressed, which then closes the game instead
	 * of handing the key on.
	 */
	private boolean mFocusQuitGame = false; // 游戏崩溃后，下次返回键强制退出游戏
	private ModulePool mModulePool = null; // 模块池
	private PelbenorScheduler mScheduler = null; // 调度
	private SchedulerObserver mSchedulerObserver = null; // 调度观察者
	private ModuleFinder mModuleFinder = null; // 模块探测器
	private CacheService mCacheService = null;

	/**
	 * Capacity passed to CacheService.open along with the cache path and app version.
	 */
	private final int MAX_CACHE_SIZE = 100;
	private final String PELBENOR_SERVER_URL = "https://test.api.example/";
	private final String GAME_LIST_URL = PELBENOR_SERVER_URL + "api/getGameLists";

	PelbenorContext(Context context, String appID, String appKey,
			boolean isDebug, Application app, Pelbenor.IPelbenorListener callback,
			String cachePath, int appVersion) {
		mUIService = new UIService();
		// context以及容器
		setContext(context);
		// SDKData must exist before initHTTP, which reads the app ID, key and app version back
		// from it.
		mSDKData = new SDKData(appID, appKey, isDebug, cachePath, appVersion);
		mApp = app;
		// 回调
		mHostCallback = callback;

		// 系统管理器
		mSystemManager = new SystemManager(this);

		// Http
		initHTTP();

		// ModulePool
		mModulePool = new ModulePool();
		mModuleFinder = new ModuleFinder(mModulePool);

		// SchedulerObserver
		mSchedulerObserver = new SchedulerObserver(mSDKData, http,
				mHostCallback);
		mScheduler = new PelbenorScheduler(mModulePool, mSchedulerObserver);

		// 窗口音量
		orignVolumeStream = -1;

		// 初始化缓存服务
		if (!cachePath.isEmpty()) {
			if (mCacheService == null) {
				mCacheService = new CacheService();
				mCacheService.open(cachePath, appVersion, MAX_CACHE_SIZE);
			}
		}

		if (!cachePath.isEmpty()) {
			// RuntimeConfig fields are static, so each new context overwrites them; for example
			// cachePath "/data/x" gives "/data/x/.runtime/" and "/data/x/.egretGame/".
			RuntimeConfig.runtimeCacheDir = cachePath + "/.runtime/";
			RuntimeConfig.gameCacheDir = cachePath + "/.egretGame/";
		}

	}

	/**
	 * HTTP
	 */
	private void initHTTP() {
		http = new HTTP();
		http.setAppID(mSDKData.getAppID());
		http.setKey(mSDKData.getAppKey());
		http.setSDKVer(Pelbenor.VERSION);
		http.setAppVersion(getSDKData().getAppVersion());
	}

	/**
	 * setContext
	 * 
	 * @param context
	 */
	private void setContext(Context context) {
		// The context must be an Activity, since it is cast to Activity to read the volume stream;
		// any other Context throws ClassCastException here.
		mContext = context;
		mPelbenorView = new FrameLayout(mContext);

		// !!! 修改音量
		orignVolumeStream = ((Activity) mContext).getVolumeControlStream();
	}

	/**
	 * 获取模块探测器
	 * 
	 * @return
	 */
	public ModuleFinder getModules() {
		return mModuleFinder;
	}

	/**
	 * 添加模块
	 * 
	 * @param moduleName
	 * @param module
	 * @return
	 */
	public boolean injectModule(Pelbenor.PelbenorModuleName moduleName,
			PelbenorModuleBase module) {
		// 添加模块
		if (mModulePool != null) {
			// Returns true only when the pool exists and accepts the module; what addModule
			// rejects is decided by ModulePool.
			boolean inject = mModulePool.addModule(moduleName, module);
			if (inject) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the scheduler the same SystemManager that now holds the app system; returns false only
	 * once destroy() has cleared the managers.
	 */
	public boolean setAppSystem(PelbenorAppBase system) {
		// 设置应用系统
		if (mSystemManager != null && mScheduler != null) {
			mSystemManager.setAppSys(system);
			mScheduler.setSystemManager(mSystemManager);
			return true;
		}
		return false;
	}

	/**
	 * 设置游戏资源加载控件
	 * 
	 * @param loadingView
	 */
	public void setGameLoadingView(IGameLoadingView loadingView) {
		if (mSystemManager != null) {
			mSystemManager.setGameLoadingView(loadingView);
		}
	}

	public void setGameBar(IGameBar gameBar) {
		if (mSystemManager != null) {
			mSystemManager.setGameBar(gameBar);
		}
	}

	/**
	 * getContext
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * getApplication
	 * 
	 * @return Application
	 */
	public Application getApplication() {
		return mApp;
	}

	/**
	 * getUIService
	 * 
	 * @return UIService
	 */
	public UIService getUIService() {
		return mUIService;
	}

	/**
	 * get view root
	 * 
	 * @return
	 */
	public FrameLayout getRootLayout() {
		return mPelbenorView;
	}

	/**
	 * 获取基础数据
	 * 
	 * @return
	 */
	public SDKData getSDKData() {
		return mSDKData;
	}

	/***********************
	 ** post to scheduler **
	 ***********************/

	/**
	 * 激活SDK
	 */
	public void active() {
		// Does nothing without an observer and host callback; otherwise the observer gets the
		// SystemManager's notify object before the scheduler activates, and a non-null
		// ErrorMessage is relayed as onActiveFailed with its code and message.
		if (mSchedulerObserver != null && mHostCallback != null) {
			// 提供系统通知
			mSchedulerObserver.setAppSystemNotify(mSystemManager
					.getAppSystemNotify());

			// 通知Scheduled
			ErrorMessage errMsg = mScheduler.active();
			if (errMsg != null) {
				mHostCallback.onActiveFailed(errMsg.getCode(),
						errMsg.getMessage());
			}
		}
	}

	/**
	 * After destroy() http is null, so the request is dropped and the callback is never invoked.
	 */
	public void POST(String url, TreeMap<String, String> data,
			IHTTPCallback iHTTPCallback) {
		// 发送HTTP服务
		if (http != null) {
			http.POST(url, data, iHTTPCallback);
		}
	}

	/**
	 * 是否游戏中
	 * 
	 * @return
	 */
	public boolean isGameing() {
		if (mSystemManager == null) {
			return false;
		}
		return mSystemManager.isGameing();
	}

	/*****************
	 ** host Life *
	 *****************/

	/**
	 * 暂停
	 */
	public void pause() {
		// The scheduler is paused before the host's onPause is notified; resume uses the same
		// order.
		if (mScheduler != null) {
			mScheduler.pause();
		}

		if (mHostCallback != null) {
			mHostCallback.onPause();
		}
	}

	/**
	 * 返回键(游戏内返回)
	 */
	public boolean onBackPressed() {
		// Returns true when the SDK consumed the key and false when the host should handle it. A
		// pending crash flag closes the game, a running game asks the JS side to leave, and
		// otherwise SystemManager decides, or false if it was cleared.
		boolean keyPass = true;

		if (mFocusQuitGame) {
			// 游戏Crash的回调，获取刷新焦点
			mFocusQuitGame = false;
			this.closeGame(null);
			// 消耗了按键事件
			keyPass = true;
		} else {
			// 是否游戏中
			if (isGameing()) { // 通知游戏返回退出游戏：JS
				// 系统自动退出游戏需要JS来指定
				if (mSystemManager != null) {
					mSystemManager.onCallJsLeaveGame();
				}

				// 消耗了按键事件
				keyPass = true;
			} else {
				if (mSystemManager != null) {
					// 交给SystemManager判断是否返回APP
					keyPass = mSystemManager.onBackPressed();
				} else {
					// 交给宿主消耗
					keyPass = false;
				}
			}

			// Logs "0" when the key was consumed and "1" when passed on; the crash branch logs
			// nothing.
			Log.d("Pelbenor", keyPass ? "0" : "1");
		}

		return keyPass;

	}

	/**
	 * 游戏内Crash
	 */
	public void onGameCrash() {
		// Only arms the flag; the game stays open until the next back press calls closeGame(null).
		mFocusQuitGame = true;
	}

	/**
	 * 重启
	 */
	public void resume() {
		if (mScheduler != null) {
			mScheduler.resume();
		}

		if (mHostCallback != null) {
			mHostCallback.onResume();
		}
	}

	/**
	 * 销毁请求
	 */
	public void destroyRequest() {
		// Only notifies the host; nothing is released here, unlike destroy().
		if (mHostCallback != null) {
			mHostCallback.onDestroy();
		}
	}

	/**
	 * 获取缓存
	 * 
	 * @return
	 */
	public CacheService getCacheService() {
		return mCacheService;
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		// Cache, scheduler and observer are shut down before the finder and pool, then all
		// references are dropped and the host's onDestroy fires last; calling destroyRequest as
		// well notifies the host twice.
		if (mCacheService != null) {
			mCacheService.close();
		}

		if (mScheduler != null) {
			mScheduler.destroy();
		}

		if (mSchedulerObserver != null) {
			mSchedulerObserver.destroy();
		}

		if (mModuleFinder != null) {
			mModuleFinder.destroy();
		}

		if (mModulePool != null) {
			mModulePool.destroy();
		}

		if (mUIService != null) {
			mUIService.destroy();
		}

		mCacheService = null;
		mUIService = null;
		mSystemManager = null;
		mSDKData = null;
		http = null;
		mModulePool = null;
		mScheduler = null;
		mSchedulerObserver = null;
		mModuleFinder = null;
		mContext = null;
		mApp = null;
		mPelbenorView = null;

		if (mHostCallback != null) {
			mHostCallback.onDestroy();
		}
		mHostCallback = null;
	}

	/**
	 * Posts an empty form to the game-list endpoint. On success the response, on failure
	 * Pelbenor.ERROR_RESPONSE, is stored in SDKData and the callback receives SDKData's game list
	 * read back; if the context was destroyed first, the callback gets ERROR_RESPONSE directly.
	 */
	public void getGameList(final IResult callback) {
		TreeMap<String, String> data = new TreeMap<String, String>();
		POST(GAME_LIST_URL, data, new IHTTPCallback() {

			@Override
			public void onFailure(String req) {
				Log.e("Pelbenor", "游戏列表拉取失败：" + req);
				if (mSDKData != null) {
					mSDKData.setGameList(Pelbenor.ERROR_RESPONSE);
					callback.call(mSDKData.getGameList());
				} else {
					callback.call(Pelbenor.ERROR_RESPONSE);
				}
			}

			@Override
			public void onResponse(String response) {
				Log.e("Pelbenor", "游戏列表拉取成功：" + response);
				if (mSDKData != null) {
					mSDKData.setGameList(response);
					callback.call(mSDKData.getGameList());
				} else {
					callback.call(Pelbenor.ERROR_RESPONSE);
				}
			}
		});
	}

	/**
	 * -1 means no stream is saved; closeGame restores the Activity's volume stream only when this
	 * holds another value.
	 */
	private int orignVolumeStream = -1;

	/**
	 * Saves the current stream before pointing the volume keys at music, so closeGame can put it
	 * back.
	 */
	public void configVolumControlToMusic() {
		orignVolumeStream = ((Activity) mContext).getVolumeControlStream();
		((Activity) mContext)
				.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Only the text before the first "&token" is checked against SDKData's known game URLs, so
	 * "g/1?a=1&token=x" is looked up as "g/1?a=1". Failures go to both SystemManager and host, as
	 * GAME_NOT_FOUND for an unknown URL or GAME_URL_FAILED when SystemManager.openGame returns
	 * false.
	 */
	public void openGame(String url, boolean isRuntime) {
		// host start game ->run game
		String[] arr = url.split("&token");
		if (!this.mSDKData.haveGameURL(arr[0])) {
			mSystemManager.onGameOpenFailed(
					Pelbenor.PelbenorErrorCode.GAME_NOT_FOUND, url);
			mHostCallback.onOpenGameFailed(
					Pelbenor.PelbenorErrorCode.GAME_NOT_FOUND, url);
		} else {
			boolean rel = mSystemManager.openGame(url,isRuntime);
			if (rel == true) {
				mHostCallback.onOpenGame(url);
			} else {
				mSystemManager.onGameOpenFailed(
						Pelbenor.PelbenorErrorCode.GAME_URL_FAILED, url);
				mHostCallback.onOpenGameFailed(
						Pelbenor.PelbenorErrorCode.GAME_URL_FAILED, url);
			}
		}

	}

	/**
	 * Restores the saved volume stream after the SystemManager closes the game, then tells the
	 * host; the crash path of onBackPressed calls this with a null animation.
	 */
	public void closeGame(Animation animation) {
		mSystemManager.closeGame(animation); 
		if(orignVolumeStream != -1)
		{
			((Activity) mContext)
					.setVolumeControlStream(orignVolumeStream);
		}
		mHostCallback.onCloseGame();
	}

	public void showApp() {
		mSystemManager.showApp();
	}

	/**
	 * Forwards to the host callback; does nothing after destroy().
	 */
	public void invokeDefaultOnBackPressed() {
		if (mHostCallback != null) {
			mHostCallback.invokeDefaultOnBackPressed();
		}

	}

}
