/*
 * Lets code ask for a named callback to run on a Handler's thread. setUIFunc gives each name a new
 * message ID and stores the callback under that ID. callUIFunc looks up the ID and sends an empty
 * message, and handleMessage maps the ID back to the callback and calls it.
 */
package com.pelbenor.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

/**
 * 处理 SDK 中所有界面逻辑
 */
public class UIService
{
	private int mWhat = 0;
	private HashMap mCallBackFunc = null;
	private HashMap mCallbackMsgWhat = null;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this UIService.
	 */
	Handler mUIHandler = new Handler() // 主线程 Handler，调用相关的回调函数
	{
		@Override
		public void handleMessage(Message msg)
		{
			// After destroy the map is null, so messages still queued are ignored.
			if(mCallBackFunc != null && !mCallBackFunc.isEmpty()){
				UIServiceCallback callback = (UIServiceCallback)mCallBackFunc.get(msg.what);
				callback.call();
			}
		}
	};

	public UIService()
	{
		mCallBackFunc = new HashMap();
		mCallbackMsgWhat = new HashMap();
	}

	/**
	 * 根据具体 Handler 的逻辑，每次递增 index
	 * @return 新的消息 what 值
	 */
	private int getWhat()
	{
		// IDs start at 1 and rise by one, so the second registration gets 2.
		mWhat ++;
		return mWhat;
	}

	/**
	 * 设置主线程回调
	 * @param name 调用名称
	 * @param callback 回调操作
     */
	public void setUIFunc(String name, UIServiceCallback callback)
	{
		int what = getWhat();
		mCallBackFunc.put(what, callback);
		// Registering a name again points it at the new ID; the old callback stays stored under
		// its old ID.
		mCallbackMsgWhat.put(name, what);
	}

	/**
	 * 调用主线程 ui 回调函数
	 * @param name 调用名称
	 * @return 是否找到该回调
     */
	public boolean callUIFunc(String name)
	{
		boolean result;
		if(!mCallbackMsgWhat.containsKey(name)){
			Log.e(Pelbenor.TAG, "主线程回调函数未找到：" + name);
			result = false;
		}else {
			int what = (Integer) mCallbackMsgWhat.get(name);
			// Returns true before the callback runs; the callback runs later, when the Handler
			// processes the message.
			mUIHandler.sendEmptyMessage(what);
			result = true;
		}
		return result;
	}

	public void destroy()
	{
		mCallBackFunc.clear();
		mCallbackMsgWhat.clear();
		mCallBackFunc = null;
		mCallbackMsgWhat = null;
	}
}
