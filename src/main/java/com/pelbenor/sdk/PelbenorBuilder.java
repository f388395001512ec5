package com.pelbenor.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Pelbenor 构造器
 */
public class PelbenorBuilder
{
	private Context  					mContext = null;
	private Application 				mApp = null;
	private Pelbenor.IPelbenorListener	    mHostCallback = null;

	/**
	 * Unset fields reach Pelbenor as they are: context, application and callback null, strings
	 * empty, version 0, debug false.
	 */
	private String						mAPPID = "";
	private String						mAPPKey = "";
	private String                      mCachePath = "";
	public int mAppVersion = 0;
	private boolean 					mIsDebug = false;

	public PelbenorBuilder setContext(Context ctx){
		mContext = ctx; return this;
	}

	public PelbenorBuilder setApplication(Application app){
		mApp = app; return this;
	}

	public PelbenorBuilder setCallback(Pelbenor.IPelbenorListener callback){
		mHostCallback = callback; return this;
	}

	public PelbenorBuilder setDebug(boolean value){
		mIsDebug = value; return this;
	}

	public PelbenorBuilder setAppID(String appid){
		mAPPID = appid; return this;
	}

	public PelbenorBuilder setAppKey(String appkey){
		mAPPKey = appkey; return this;
	}

	public PelbenorBuilder setCachePath(String path){
		mCachePath = path; return this;
	}

	public PelbenorBuilder setAppVersion(int version){
		mAppVersion = version; return this;
	}

	public Pelbenor build()
	{
		// No field is checked here; each call creates a new Pelbenor with its own PelbenorContext.
		return new Pelbenor(mContext, mApp, mHostCallback, mIsDebug, mAPPID, mAPPKey, mCachePath, mAppVersion);
	}
}
