/*
 * Base for SDK modules that receives the shared SDKData and HTTP client on activation and gates
 * each later lifecycle call on that activation. The final lifecycle methods call the overridable
 * on* hooks only after activeModule has run. destroyModule clears the shared references before
 * onDestroyModule, so that hook sees null from getSDKData and getHTTP.
 */
package com.pelbenor.sdk;

public abstract class PelbenorModuleBase implements IPelbenorModuleLife {
	// 全局数据
	private SDKData mSDKData = null;
	// 访问接口
	private HTTP mHTTP = null;
	// 激活状态
	private boolean mIsActived = false;

	/*******************
	 ** protected Get **
	 *******************/

	/**
	 * 获取SDK数据
	 * 
	 * @return
	 */
	protected final SDKData getSDKData() {
		return mSDKData;
	}

	/**
	 * 获取HTTP
	 * 
	 * @return
	 */
	protected final HTTP getHTTP() {
		return mHTTP;
	}

	/**
	 * 判断模块是否被激活
	 * 
	 * @return
	 */
	protected final boolean isActived() {
		return mIsActived;
	}

	/****************
	 ** 模块接口 **
	 ****************/

	/**
	 * 模块激活
	 */
	@Override
	public final void activeModule(SDKData data, HTTP http) {
		// Nothing guards a second activation: it replaces the data and HTTP client and runs
		// onActiveModule again.
		mSDKData = data;
		mHTTP = http;
		mIsActived = true;

		onActiveModule();
	}

	/**
	 * 模块开启
	 */
	@Override
	public final void openModule() {
		if (mIsActived == true) {
			onOpen();
		}
	}

	/**
	 * 模块关闭
	 */
	@Override
	public final void closeModule() {
		if (mIsActived == true) {
			onClose();
		}
	}

	/**
	 * 模块暂停
	 */
	@Override
	public final void pauseModule() {
		if (mIsActived == true) {
			onPauseModule();
		}
	}

	/**
	 * 模块重启
	 */
	@Override
	public final void resumeModule() {
		if (mIsActived == true) {
			onResumeModule();
		}
	}

	/**
	 * 模块销毁
	 */
	@Override
	public final void destroyModule() {
		if (mIsActived == true) {
			// mIsActived stays true after this, so the open, close, pause and resume hooks can
			// still run later while the getters return null.
			mSDKData = null;
			mHTTP = null;
			onDestroyModule();
		}
	}

	/*********************
	 ** override method **
	 *********************/

	// 模块激活后调用
	protected void onActiveModule() {
	}

	protected void onOpen() {
	}

	protected void onClose() {
	}

	// 模块切换
	protected void nSwitch(Object data) throws Exception {
	}

	/**
	 * 模块暂停
	 */
	protected void onPauseModule() {
	}

	/**
	 * 模块重启
	 */
	protected void onResumeModule() {
	}

	/**
	 * 模块销毁
	 */
	protected void onDestroyModule() {
	}
}
