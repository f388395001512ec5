/*
 * Implements phone-number and WeChat login against the game server and keeps the resulting session
 * on the device. getVerify requests an SMS code, and loginMobile exchanges the mobile number and
 * that code for a token and loginRandom. A WeChat login through PelbenorWeChatLogin reaches the
 * same point, and both store the pair in private SharedPreferences and broadcast a LoginEvent
 * through nSwitch. isLogin later reads the stored pair and asks the server whether it is still
 * valid, while Logout overwrites it with empty strings. The HTTP paths reply through the caller's
 * IResult, using a fixed failure JSON when a request cannot be made or fails.
 */
package com.pelbenor.sdk.plugin.vsgogologinplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.SDKData;
import com.pelbenor.sdk.login.LoginEvent;
import com.pelbenor.sdk.login.PelbenorLoginBase;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.plugin.vsgogologinplugin.wechat.PelbenorWeChatLogin;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PelbenorLoginPlugin extends PelbenorLoginBase {
    public final static String TAG = "PelbenorLoginPlugin";

    private final static String PELBENOR_SERVER_URL = "https://test.wan.gamecenter.example/";

    /**
     * 获取验证码
     */
    private final static String GET_VERIFY = PELBENOR_SERVER_URL + "User.getVerify";

    /**
     * 手机登录
     */
    public final static String LOGIN_MOBILE = PELBENOR_SERVER_URL + "Login.mobile";

    /**
     * 验证登录
     */
    public final static String LOGIN_CHECK = PELBENOR_SERVER_URL + "Login.check";

    /**
     * Needed for SharedPreferences in saveLogin and isLogin and for creating the WeChat helper;
     * onDestroyModule sets it to null.
     */
    private Context mContext = null;

    private String mKey = "";
    private String mAppID = "";
    private int mAppVer = 0;
    private int mSdkVer = 0;

    /**
     * Created only when a context is present, so it stays null until setWeChat runs with one, and
     * it is null again after onDestroyModule.
     */
    PelbenorWeChatLogin loginWX;

    public PelbenorLoginPlugin(Context context) {
        mContext = context;
    }

    public PelbenorLoginPlugin(Context context, IPelbenorWeChat wx) {
        mContext = context;
        // mContext is assigned first because setWeChat skips creating the helper when no context
        // is set.
        setWeChat(wx);
    }

    public void onActiveModule(SDKData _sdkData) {
        mKey = _sdkData.getAppKey();
        mAppID = _sdkData.getAppID();
        mAppVer = _sdkData.getAppVersion();
        // The SDK version is fixed at 1 rather than read from the SDK data.
        mSdkVer = 1;
    }

    /**
     * Replaces any earlier helper with a new one wrapping wx; with no context the existing helper
     * is left as it is.
     */
    public void setWeChat(IPelbenorWeChat wx) {
        if (mContext != null)
            loginWX = new PelbenorWeChatLogin(mContext, wx);
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onPauseModule() {

    }

    @Override
    public void onResumeModule() {

    }

    @Override
    public void onDestroyModule() {
        mContext = null;

        if (loginWX != null) {
            // The helper's destroy also destroys the WeChat handler it wraps.
            loginWX.destroy();
        }
        loginWX = null;
    }

    @Override
    public void getVerify(String mobile, final IResult callback) {
        if (getHTTP() == null) {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        // Only the mobile number is sent, and the server's reply is passed through unchanged
        // whatever its code.
        TreeMap map = new TreeMap<String, String>();
        map.put("mobile", mobile);

        getHTTP().POST(GET_VERIFY, map, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                callback.call(response);
            }
        });
    }

    @Override
    public void loginMobile(final String mobile, String verify, final IResult callback) {
        if (getHTTP() == null) {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap map = new TreeMap<String, String>();
        map.put("mobile", mobile);
        map.put("verify", verify);

        getHTTP().POST(LOGIN_MOBILE, map, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.d(TAG, "loginMobile faild：" + req);

                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                // The response carries the login token, so it is not logged
                Log.d(TAG, "loginMobile succeed");

                try {
                    // The caller gets the raw reply before it is parsed, so a malformed reply or a
                    // failure while saving still leaves the caller with the server's answer; such
                    // errors are only logged.
                    callback.call(response);

                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    // Only code 0 counts as success, and its data object must carry both token and
                    // loginRandom; otherwise getString throws and nothing is saved or announced.
                    if (code == 0) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        String token = data.getString("token");
                        String loginRandom = data.getString("loginRandom");

                        // The pair is saved before the event is sent, so listeners reacting to the
                        // LoginEvent can already find it through isLogin.
                        saveLogin(token, loginRandom);

                        LoginEvent event = new LoginEvent(true, token, loginRandom);
                        nSwitch(event);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "loginMobile login onOpen faild：" + e.toString());
                } catch (Exception e) {
                    Log.e(TAG, "loginMobile login onOpen faild：" + e.toString());
                }
            }
        });
    }

    /**
     * Writes both values to the preferences file named after TAG, which isLogin reads back, and
     * commit writes them at once. Passing empty strings, as Logout does, makes isLogin treat the
     * user as logged out.
     */
    private void saveLogin(String token, String loginRandom) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.putString("loginRandom", loginRandom);
        editor.commit();
    }

    @Override
    public void isLogin(final IResult callback) {
        if (getHTTP() == null) {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        final String token = sp.getString("token", "");
        final String loginRandom = sp.getString("loginRandom", "");
        // A missing or empty value means there is no session, so the failure JSON is returned
        // without contacting the server; a missing key reads as an empty string through the
        // default above.
        if (token.isEmpty() || loginRandom.isEmpty()) {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
        } else {
            TreeMap map = new TreeMap<String, String>();
            map.put("token", token);
            // The stored loginRandom is sent under the name old_random.
            map.put("old_random", loginRandom);

            getHTTP().POST(LOGIN_CHECK, map, new IHTTPCallback() {
                @Override
                public void onFailure(String req) {
                    Log.e(TAG, "[FAILD] check login：" + req);

                    callback.call("{\n" +
                            "\t\"code\": 99,\n" +
                            "\t\"msg\": \"\"\n" +
                            "}");
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "[SUCCE] check login：" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // The session counts as valid only when code is 0 and data.isValid is 1;
                        // any other reply, or one that fails to parse, yields the failure JSON.
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int isValid = data.getInt("isValid");
                            if (isValid == 1) {
                                LoginEvent event = new LoginEvent(true, token, loginRandom);

                                // On success the caller gets a JSON built from the stored values
                                // instead of the server reply; for token abc and loginRandom r1 it
                                // is {"token":"abc","loginRandom":"r1"}.
                                String ret = "{\"token\":\"" + token + "\",\"loginRandom\":\"" + loginRandom + "\"}";
                                Log.e(TAG, "check login valid");
                                callback.call(ret);

                                // The event is sent only after the caller has been answered.
                                nSwitch(event);
                            } else {
                                callback.call("{\n" +
                                        "\t\"code\": 99,\n" +
                                        "\t\"msg\": \"\"\n" +
                                        "}");
                            }
                        } else {
                            callback.call("{\n" +
                                    "\t\"code\": 99,\n" +
                                    "\t\"msg\": \"\"\n" +
                                    "}");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        callback.call("{\n" +
                                "\t\"code\": 99,\n" +
                                "\t\"msg\": \"\"\n" +
                                "}");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        callback.call("{\n" +
                                "\t\"code\": 99,\n" +
                                "\t\"msg\": \"\"\n" +
                                "}");
                    }
                }
            });
        }
    }

    @Override
    public void Logout() {
        try {
            // Empty strings are stored rather than removing the keys, and isLogin treats both
            // cases the same way.
            saveLogin("", "");
            nSwitch(new LoginEvent(false, "", ""));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void loginWX(final IResult callback) {
        if (loginWX != null) {
            // A new listener is installed on each call, and PelbenorWeChatLogin drops it after its
            // first completion.
            loginWX.setListener(new PelbenorWeChatLogin.PelbenorWeChatLoginListener() {

                @Override
                public void onLoginComplete(String data) {
                    // An empty string signals a failed server request. The helper answers the
                    // caller's IResult separately, so this listener only saves the session and
                    // sends the LoginEvent.
                    if (data != null && !data.isEmpty()) {
                        String token;
                        String loginRandom;
                        try {
                            // The reply must hold data.token and data.loginRandom, or nothing is
                            // saved and no event is sent; the code field is not checked here.
                            JSONObject d = new JSONObject(data);
                            d = d.getJSONObject("data");
                            token = d.getString("token");
                            loginRandom = d.getString("loginRandom");
                        } catch (JSONException e) {
                            e.printStackTrace();

                            return;
                        }

                        try {
                            saveLogin(token, loginRandom);
                            LoginEvent event = new LoginEvent(true, token, loginRandom);
                            nSwitch(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            // The current HTTP client is handed over on each call because the helper uses it
            // later, when WeChat returns its authorization code.
            loginWX.loginWX(callback, getHTTP());
        }
    }
}
