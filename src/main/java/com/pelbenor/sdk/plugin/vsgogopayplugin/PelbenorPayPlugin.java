/*
 * Routes the payment calls of the PelbenorPayBase framework to a WeChat pay helper, which is built
 * from an Android context and a WeChat interface. onOpen and onClose pass a PayEvent carrying true
 * or false to nSwitch, and they log any exception instead of rethrowing it. payWX forwards the
 * config, the callback and getHTTP() to the helper, or answers Pelbenor.ERROR_RESPONSE at once
 * when there is no helper.
 */
package com.pelbenor.sdk.plugin.vsgogopayplugin;

import android.content.Context;
import android.util.Log;

import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.pay.PayEvent;
import com.pelbenor.sdk.pay.PelbenorPayBase;
import com.pelbenor.sdk.plugin.vsgogopayplugin.wechat.PelbenorWeChatPayPlugin;

public class PelbenorPayPlugin extends PelbenorPayBase {
	
	public static final String TAG = "PelbenorPayPlugin";
	
	PelbenorWeChatPayPlugin weChatPayPlugin;
	private Context context;
	
	public PelbenorPayPlugin(Context con)
	{
		context = con;
	}
	
	public PelbenorPayPlugin(Context con,IPelbenorWeChat wc)
	{
		this(con);
		// This must come after this(con), so that the context is already set when setWeChat checks
		// it.
		setWeChat(wc);
	}
	/**
	 * Each call builds a fresh helper, so a callback still pending in the previous helper is
	 * dropped.
	 */
	public void setWeChat(IPelbenorWeChat wx)
	{
		// With no context the WeChat plugin is never built, so payWX then answers code 99.
		if (context != null){
			weChatPayPlugin = new PelbenorWeChatPayPlugin(context,wx);
		}
	}
	@Override
	public void onOpen() {
		try {
			nSwitch(new PayEvent(true));
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
	@Override
	public void onClose() {
		try {
			nSwitch(new PayEvent(false));
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
	@Override
	public void payWX(String cfg,IResult callback) {
		if (weChatPayPlugin != null)
		{
			weChatPayPlugin.payWX(cfg,callback,getHTTP());
		}
		else
		{
			callback.call(Pelbenor.ERROR_RESPONSE);
		}
	}
}
