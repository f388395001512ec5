/*
 * Runs a WeChat app payment in two stages. payWX checks the WeChat interface, posts token, cate
 * and gid from a JSON config to the order endpoint, and on success hands the returned signed
 * fields to pelbenorWeChat.pay. onWeChatResp then reports WeChat's result. The single
 * payWXCallBack field links these stages: it is stored once the POST is issued and cleared by
 * whichever path answers first, so each caller gets one reply.
 */
package com.pelbenor.sdk.plugin.vsgogopayplugin.wechat;

import android.content.Context;
import android.util.Log;

import com.pelbenor.resources.R;
import com.pelbenor.sdk.HTTP;
import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChatHandlerListener;
import com.pelbenor.sdk.m.vsgogoappwechat.PelbenorPayReqData;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PelbenorWeChatPayPlugin implements IPelbenorWeChatHandlerListener{
	public static final String TAG = "PelbenorWeChatPayPlugin";
	public static final String PELBENOR_SERVER_URL = "https://pay-server.example/";
	public static final String PAY_WECHAT = PELBENOR_SERVER_URL + "Order.wechatAppPay";

	private IResult payWXCallBack;
	/**
	 * A weak reference keeps the helper from holding the Context alive.
	 */
	private WeakReference<Context> contextRef;
	private IPelbenorWeChat pelbenorWeChat;
	
	public PelbenorWeChatPayPlugin(Context context,IPelbenorWeChat wc)
	{
		contextRef = new WeakReference<Context> (context);
		setWeChat(wc);
	}
	public void setWeChat(IPelbenorWeChat wc)
	{
		pelbenorWeChat = wc;
	}
	/**
	 * Resolves a string resource for log text and falls back to an empty string once the context
	 * has been collected.
	 */
	String getStringSource(int id)
	{
		if (contextRef != null)
		{
			Context con = contextRef.get();
			if (con != null)
			{
				return con.getResources().getString(id);
			}
		}
		return "";
	}
	
	/**
	 * Fields missing from payReq stay unset. Returns true only when pelbenorWeChat.pay accepts the
	 * request; a JSONException yields false.
	 */
	private boolean pay(JSONObject payReq)
	{
		boolean ret = false;
		if (pelbenorWeChat == null)
		{
			Log.e(TAG, "pay : " + getStringSource(R.string.vsgogowechat_is_null));
		}
		else
		{
			PelbenorPayReqData data = new PelbenorPayReqData();
			try {
				if (payReq.has("prepayid"))
				{
					data.prepayId = payReq.getString("prepayid");
				}
				if (payReq.has("noncestr"))
				{
					data.nonceStr = payReq.getString("noncestr");
				}
				if (payReq.has("timestamp"))
				{
					data.timeStamp = payReq.getString("timestamp");
				}
				if (payReq.has("sign"))
				{
					data.sign = payReq.getString("sign");
				}
				if (payReq.has("package"))
				{
					data.packageValue = payReq.getString("package");
				}
				if (payReq.has("extdata"))
				{
					data.extData = payReq.getString("extdata");
				}
				ret = pelbenorWeChat.pay(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void payWX(String cfg,IResult callback,HTTP http)
	{
		// A caller still waiting from an earlier payWX is told code 99 before the new request
		// replaces it.
		if (payWXCallBack != null) {
			payWXCallBack.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
		}
		payWXCallBack = null;
		boolean ret = false;
		// The checks run in order, so a null interface answers "5" ahead of "3", "2" and "4".
		// These early answers leave payWXCallBack null.
		if (pelbenorWeChat == null)
		{
			callback.call("5");
		}
		else if (!pelbenorWeChat.isWXAppSupportApi())
		{
			callback.call("3");
		}
		else if (!pelbenorWeChat.isWXAppInstalled())
		{
			callback.call("2");
		}
		else if (!pelbenorWeChat.isRegist())
		{
			callback.call("4");
		}
		else
		{
			// The listener is registered before the request so that onWeChatResp can receive the
			// result, and it is not removed here even if the config is rejected.
			pelbenorWeChat.addHandlerListener(this);
			try {
				JSONObject jsonObj = new JSONObject(cfg);
				TreeMap<String,String> params = new TreeMap<String,String>();
				// All three keys are required, and a missing one leaves ret false. For example,
				// {"token":"t","cate":"c"} with no gid gets the code 99 reply below.
				if (jsonObj.has("token"))
				{
					params.put("token",jsonObj.getString("token"));
					if (jsonObj.has("cate"))
					{
						params.put("cate",jsonObj.getString("cate"));
						if (jsonObj.has("gid"))
						{
							params.put("gid", jsonObj.getString("gid"));
							http.POST(PAY_WECHAT, params, new IHTTPCallback() {
								
								@Override
								public void onResponse(String response) {
									boolean isCall = false;
									if (pelbenorWeChat != null)
									{
										try {
											JSONObject jsonObj = new JSONObject(response);
											// A response that lacks code or data throws
											// JSONException, which leaves isCall false, so the
											// pending caller gets code 99.
											String code = jsonObj.getString("code");
											JSONObject data = jsonObj.getJSONObject("data");
											if (data.has("transid"))
											{
												// Copying transid into extdata means pay sends it
												// along, so it can come back in the WeChat response
												// as transId.
												data.put("extdata", data.getString("transid"));
											}
											// Any code other than the string "0" skips pay.
											if (code.equals("0"))
											{
												if (data != null)
												{
													isCall = pay(data);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Once pay has been started, the caller stays pending until
									// onWeChatResp answers.
									if (!isCall)
									{
										if (payWXCallBack != null) {
											// The field is cleared before the call, so a callback
											// that starts a new payWX does not see this request as
											// still pending.
											IResult callback = payWXCallBack;
											payWXCallBack = null;
											callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
										}
									}
								}
								
								@Override
								public void onFailure(String errorMsg) {
									if (payWXCallBack != null) {
										IResult callback = payWXCallBack;
										payWXCallBack = null;
										callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
									}
								}
							});
							payWXCallBack = callback;
							ret = true;
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A cfg string that is not valid JSON also ends up here, because ret stays false.
			if (!ret) {
				callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
				payWXCallBack = null;
			}
		}
	}

	@Override
	public void onWeChatResp(TreeMap<String, String> data) {
		
		// Clearing the callback first means only the first pay response is answered. transId falls
		// back to "0" when no extdata comes back.
		if (payWXCallBack != null && "PayReq.Resp".equals(data.get("type")))
		{
			IResult callback = payWXCallBack;
			payWXCallBack = null;
			String type = data.get("type");
			String transid = "0";
			if (data.containsKey("extdata"))
			{
				transid = data.get("extdata");
			}
			if (type.equals("PayReq.Resp"))
			{
				String errorCode = data.get("errCode");
				try {
					JSONObject jsObj = new JSONObject();
					// errCode is passed through unchanged, giving for example
					// {"code":"0","transId":"T1"}.
					jsObj.put("code", errorCode);
					jsObj.put("transId", transid);
					callback.call(jsObj.toString());
				} catch (JSONException e) {
					callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
					e.printStackTrace();
				}
			}
		}
		
	}
}
