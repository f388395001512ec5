/*
 * Exposes SDK operations to React Native JS and turns SDK notifications back into JS device
 * events. Each JS call works on the PelbenorContext held by the base module. It either writes user
 * fields into the context's SDK data, reads or writes the cache service, or forwards to the PK,
 * login and game-list services and hands their result to a JS callback. The three static notifier
 * getters each build one listener object on first use. Every listener emits through the static
 * `that`, which only the constructor assigns, so a module instance must exist before any SDK event
 * arrives. The matching, room, challenge and gift requests answer 1 without contacting the PK
 * module when it is absent or offline.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.app.IPelbenorAppSystem;
import com.pelbenor.sdk.game.IGamePlayerNotify;
import com.pelbenor.sdk.login.IPelbenorLogin;
import com.pelbenor.sdk.pk.IPelbenorPK;
import com.pelbenor.sdk.pk.PelbenorPKBase;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorAppPlugin;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;

import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Bridge module that JS reaches as "RNPelbenor". Calls are forwarded to the Pelbenor context and its
 * modules. SDK notifications go back to JS as device events through the static `that`.
 */
public class RNPelbenorModule extends PelbenorRNContextBaseJavaModule {
    /**
     * Holds the most recently constructed instance. The static listeners read it each time they
     * fire rather than capturing it, so events always go to whichever module was created last.
     */
    private static RNPelbenorModule that = null;
    /**
     * These three fields are lazily created singletons returned by getPKResponse, getAppNotify and
     * getGameNotify. Once set they are never replaced, so every caller of a getter shares the same
     * listener object.
     */
    private static IPelbenorPK.IPKResponse PKResponse = null;
    private static IPelbenorAppSystem.IAppSystemNotify mAppSystemNotify = null;
    private static IGamePlayerNotify mGamePlayerNotify = null;

    public RNPelbenorModule(ReactApplicationContext reactContext, PelbenorContext context) {
        super(reactContext, context);

        // Overwriting `that` here redirects all listeners already handed out to this new instance,
        // because they dereference the field at event time.
        that = this;

    }

    @Override
    public String getName() {
        // The module is registered with React Native under this string, so JS code must use
        // exactly this name to reach these methods.
        return "RNPelbenor";
    }

    @ReactMethod
    public void onActiveRender() {
        // Forwards the render signal to the plugin's static RNRendered, with no state kept in this
        // module.
        PelbenorAppPlugin.RNRendered();
    }

    //反馈
    private final String PELBENOR_SERVER_URL= "https://test.gameservice.example/";
    /**
     * The endpoint is formed by appending the method name to the server base string at
     * construction time.
     */
    private final String FEEDBACK_SUBMIT = PELBENOR_SERVER_URL+"Feedback.submit";
    @ReactMethod
    public void feedbackSubmit(String content, final Callback callback) {
        // A TreeMap keeps its keys in sorted order, so iterating the request data yields "content"
        // before "token" whatever order they were put in.
        TreeMap<String, String> data = new TreeMap<>();
        // The token is read from the SDK data at call time, so it reflects the most recent
        // setToken or login.
        data.put("token", getPelbenorContext().getSDKData().Token);
        data.put("content", content);

        getPelbenorContext().POST(FEEDBACK_SUBMIT, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e("Pelbenor", "意见反馈失败：" + req);
                // On a transport failure JS gets a JSON string with code 99 and an empty msg.
                // isLogin and the pay module return the same shape, so JS can parse every failure
                // path the same way.
                callback.invoke("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d("Pelbenor", "意见反馈：" + response);
                // The server body goes to JS as a raw string, unparsed.
                callback.invoke(response);
            }
        });
    }
    /**
     * 打开游戏
     * 输入游戏地址
     */
    @ReactMethod
    public void openGame(String gameUrl, boolean isRuntime) {

        getPelbenorContext().openGame(gameUrl, isRuntime);

    }

    /**
     * 结束APP
     */
    @ReactMethod
    public void exitApp() {
        getPelbenorContext().destroyRequest();
         return;
    }

    @ReactMethod
    public void setUserInfo(String json) {
        // Only logs; the JSON passed from JS is discarded.
        Log.e("Pelbenor", "setUserInfo 此接口过期，应使用 Pelbenor.Login");
        return;
    }

    @ReactMethod
    public void getUserInfo(Callback callback) {
        return;
    }

    @ReactMethod
    public void getGameList(boolean forceGet, Callback callback) {
        // The cached list is reused unless forceGet is true or the cached value is the empty
        // string. With forceGet false and a cached non-empty list, JS is answered synchronously;
        // with forceGet true, the private overload always fetches again and answers
        // asynchronously.
        if (!forceGet && !"".equals(getPelbenorContext().getSDKData().getGameList()))
            callback.invoke(getPelbenorContext().getSDKData().getGameList());
        else
            getGameList(callback);
        return;
    }

    @ReactMethod
    public void setToken(String token) {
        Log.e("Pelbenor", "setToken 此接口过期，应使用 Pelbenor.Login");
        // The token is still written despite the log, so later calls such as feedbackSubmit send
        // it.
        getPelbenorContext().getSDKData().Token = token;
    }

    @ReactMethod
    public void setLoginRandom(String random) {
        Log.e("Pelbenor", "setLoginRandom 此接口过期，应使用 Pelbenor.Login");
        getPelbenorContext().getSDKData().LoginRandom = random;
    }

    @ReactMethod
    public void isLogin(final Callback callback) {
        IPelbenorLogin iLogin = getPelbenorContext().getModules().getLoginModule();
        // Without a login module JS receives the code 99 JSON string instead of the login result.
        if (iLogin == null) {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return ;
        }

        iLogin.isLogin(new IResult() {
            @Override
            public void call(Object data) {
                // Whatever object the login module reports is passed through unchanged.
                callback.invoke(data);
            }
        });

    }

    @ReactMethod
    public void logout() {
        Log.d("Pelbenor", "logout");
    }

    @ReactMethod
    public void login(String token, String loginRandom, String userInfo) {
        return;

    }

    @ReactMethod
    public void setUserInfos(int uid, String userName, String avatar) {
        // All three values go into the same SDK data object. The UID set here is what
        // MatchingSingleRequest and the resume request in notifyPluginOpen later read.
        getPelbenorContext().getSDKData().setUID(uid);
        getPelbenorContext().getSDKData().setUserName(userName);
        getPelbenorContext().getSDKData().setAvatar(avatar);
    }

    /*
     * 设置用户UID
     */
    @ReactMethod
    public void setUid(int useruid) {
        getPelbenorContext().getSDKData().setUID(useruid);
    }
    /*
     * 设置房间ID
     */
    @ReactMethod
    public void setRoomID(String roomid) {
        getPelbenorContext().getSDKData().setRoomID(roomid);
    }

    @ReactMethod
    public void getLanguage(Callback callbacks) {
        // Yields the stored override when present, otherwise a language-country string built from
        // the system locale.
        String locale = getCurrentLanguage();
        callbacks.invoke(locale);
    }

    /**
     * 判断服务在线状态PK模块是否启动
     */
    @ReactMethod
    public void getOnlineStatus(Callback callback) {
        // The cast assumes the PK module is a PelbenorPKBase, since isOnline and the request
        // methods are called on that type. A null module passes the cast and is reported to JS as
        // false.
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null) {
            callback.invoke(false);
            return;
        }
        callback.invoke(mPKModule.isOnline());
    }

    /**
     * 请求进入匹配池
     */
    @ReactMethod
    public void MatchingSingleRequest(Callback callback) {
        Log.d("Pelbenor", "1023 单人匹配请求 MatchingSingleRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        // An absent module and an offline module both answer 1 without the module being called.
        // Otherwise the integer the module returns is passed through.
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        // The UID comes from SDK data set earlier by setUid or setUserInfos, not from JS.
        int rel = mPKModule.MatchingSingleRequest(getPelbenorContext().getSDKData().getUID());
         callback.invoke(rel);

    }

    /**
     * 请求匹配游戏
     * @params gameId 游戏ID
     */
    @ReactMethod
    public void MatchingGameRequest(int gameID, Callback callback) {
        Log.d("Pelbenor", "1051 游戏匹配请求 MatchingGameRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }

        // The game id from JS is forwarded as is, and the module's integer result is returned
        // synchronously.
        int rel = mPKModule.MatchingGameRequest(gameID);
        callback.invoke(rel);

    }

    /**
     * 请求离开匹配池
     */
    @ReactMethod
    public void SingleMatchLeaveRequest(int leaveuid, Callback callback) {
        Log.d("Pelbenor", "1047 单人匹配离开请求 SingleMatchLeaveRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }

        // Unlike MatchingSingleRequest, the uid here is supplied by JS rather than read from SDK
        // data.
        int rel = mPKModule.SingleMatchLeaveRequest(leaveuid);
        callback.invoke(rel);

    }

    /**
     * 再来一局请求
     * @params  roomId 房间号
     */
    @ReactMethod
    public void StartAgainGameRequest(String roomId, Callback callback) {
        Log.d("Pelbenor", "1031 再来一局请求 StartAgainGameRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        // Room-based requests take the room id string from JS unchanged. Empty or null values are
        // not checked here.
        int rel = mPKModule.StartAgainGameRequest(roomId);
        callback.invoke(rel);

    }

    /**
     * 同意再来一局请求
     * @params  roomId 房间号
     */
    @ReactMethod
    public void AgreeStartAgainGameRequest(String roomId, Callback callback) {
        Log.d("Pelbenor", "1033 同意再来一局请求 AgreeStartAgainGameRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        int rel = mPKModule.AgreeStartAgainGameRequest(roomId);
        callback.invoke(rel);

     }

    /**
     * 离开房间请求
     * @params  roomId 房间号
     */
    @ReactMethod
    public void LeaveRoomRequest(String roomId, Callback callback) {
        Log.d("Pelbenor", "1011 离开房间请求 LeaveRoomRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        int rel = mPKModule.LeaveRoomRequest(roomId);
        callback.invoke(rel);

     }

    /**
     * 约战请求
     * @params  peeruid 对方uid
     * @params  gameId 游戏ID
     */
    @ReactMethod
    public void PkRequest(int peeruid, int gameId, Callback callback) {
        Log.d("Pelbenor", "1017 约战请求 PkRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        int rel = mPKModule.PkRequest(peeruid, gameId);
        callback.invoke(rel);

    }

    /**
     * 礼物请求, 走Custom接口
     * @params giftId: 礼物id
     * @params giftNum: 礼物个数
     */
    @ReactMethod
    public void GiftRequest(int peeruid,int giftId, int giftNum, Callback callback) {
        Log.d("Pelbenor", "1017 送礼物请求 GiftRequest  giftId:" + giftId + " giftNum:" + giftNum);
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        // CustomRequest takes string values, so each int is converted by concatenation; giftNum 3,
        // for example, becomes "3".
        data.put("uid", "" + peeruid);
        data.put("giftId", "" + giftId);
        data.put("giftNum", "" + giftNum);
        // Message type 0 is the gift channel. CustomResponse in getPKResponse maps type 0 back to
        // the "GiftResponse" event.
        int rel = mPKModule.CustomRequest(0, data);
        callback.invoke(rel);

    }
    /**
     * 同意约战请求
     * @params  peeruid 对方uid
     * @params  gameId 游戏ID
     * @params  gameName 游戏名字
     * @params  gameLabel 游戏标签
     * @params  roomId 房间ID
     */
    @ReactMethod
    public void AgreePkRequest(int peeruid, int gameId, String gameName, String gameLabel, String roomId, Callback callback) {
        Log.d("Pelbenor", "1035 同意约战请求 AgreePkRequest");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        int rel  = mPKModule.AgreePkRequest(peeruid, gameId, gameName, gameLabel, roomId);
        callback.invoke(rel);

    }

    /**
     * 获取好友对战记录
     * @params  starttime 起始时间
     * @params  endtime 结束时间
     */
    @ReactMethod
    public void GetFriendPKRecord(int uid, int userid, int starttime, int endtime, Callback callback) {
        Log.d("Pelbenor", "获取好友对战列表");
        // The public entry only logs and delegates to the private helper, which holds the online
        // check.
        getFriendPKRecord(uid, userid, starttime, endtime, callback);
    }

    private void getFriendPKRecord(int uid, int userid, int starttime, int endtime, Callback callback) {
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        // Unlike the other PK calls, which return an int at once, this result arrives later
        // through IResult and reaches JS from that callback.
        mPKModule.getFriendPKRecord(uid, userid, starttime, endtime, new IResult() {
            @Override
            public void call(Object data) {
                callback.invoke(data);
            }
        });

    }

    /**
     * 拒绝约战请求
     * @params  peeruid 对方uid
     * @params  gameId 游戏ID
     * @params  roomId 房间ID
     */
    @ReactMethod
    public void RejectPkRequest(int peeruid, int gameId, String roomId, Callback callback) {
        Log.d("Pelbenor", "拒绝约战请求");
        final PelbenorPKBase mPKModule = (PelbenorPKBase) getPelbenorContext().getModules().getPKModule();
        if (mPKModule == null || !mPKModule.isOnline()) {
            callback.invoke(1);
            return;
        }
        // The peer uid, game id and room id are forwarded so the module can address the rejection,
        // and its int result is returned immediately.
        int rel = mPKModule.RejectPkRequest(peeruid, gameId, roomId);
        callback.invoke(rel);

    }

    /**
     * 游戏RN 显示
     */
    @ReactMethod
    public void ShowGameResutlRNView() {
        Log.d("Pelbenor", "ShowGameResutlRNView 显示rn view");
        // Hands display back to the app's RN view through the context.
        getPelbenorContext().showApp();
    }

    /**
     * 离开游戏结算页面
     */
    @ReactMethod
    public void LeaveGameResult() {
        Log.d("Pelbenor", "LeaveGameResult 离开游戏结算页面");
        // The animation shifts along x from 0 to the root layout's current width. A width of 1080
        // moves it 1080 px over 500 ms; if the layout has not been measured yet, the width is 0
        // and nothing moves.
        Animation anim = new TranslateAnimation(0.0f,getPelbenorContext().getRootLayout().getWidth(),0.0f,0.0f);
        anim.setDuration(500);
        // closeGame receives the animation, so the game close runs with this slide.
        getPelbenorContext().closeGame(anim);
    }

    /*
     * 设置缓存数据
     */
    @ReactMethod
    public void setCacheData(String key, String data, Callback callback) {
        // The boolean from writeData goes to JS as is, so JS learns whether the write succeeded.
        boolean rel = getPelbenorContext().getCacheService().writeData(key, data);
        callback.invoke(rel);

    }

    /*
     * 获取缓存数据
     */
    @ReactMethod
    public void getCacheData(String key, Callback callback) {
        // The stored string is passed back unchanged for JS to interpret.
        String data = getPelbenorContext().getCacheService().readData(key);
        callback.invoke(data);

    }

    /*
     * 获取缓存数据大小
     * callback:bytes
     */
    @ReactMethod
    public void cacheSize(Callback callback){
        long size = getPelbenorContext().getCacheService().size();
        callback.invoke(size);
    }

    /*
     * 删除缓存
     * callback:Boolean
     */
    @ReactMethod
    public void delCache(Callback callback){
        // The delete status from the cache service is reported directly to JS.
        boolean status = getPelbenorContext().getCacheService().delete();
        callback.invoke(status);
    }

    /*
     * 游戏生命周期监听
     */
    public static IGamePlayerNotify getGameNotify() {
        // Created once and reused. Each game event is emitted to JS as an event of the same name.
        if (mGamePlayerNotify == null) {
            // Each callback becomes an event of the same name. Callbacks without a payload send
            // the empty string so JS listeners always receive a string.
            mGamePlayerNotify = new IGamePlayerNotify() {
                @Override
                public void exitGame() {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("exitGame", "");
                }

                @Override
                public void onError(String msg) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onError", msg);
                }

                @Override
                public void onGameOver() {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onGameOver", "");
                }

                @Override
                public void onGameCrash() {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onGameCrash", "");
                }

                @Override
                public void onGameLoadFaild(Pelbenor.PelbenorErrorCode errorCode, String errorStr) {
                    // Only errorStr reaches JS; the error code is not forwarded.
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onGameLoadFaild", errorStr);
                }
            };
        }
        return mGamePlayerNotify;
    }

    /*
     * APP 全局状态监听
     */
    public static IPelbenorAppSystem.IAppSystemNotify getAppNotify() {
        if (mAppSystemNotify == null) {
            // Built once. Both plugin callbacks translate the module enum into the same integer
            // codes 0 to 6 before emitting.
            mAppSystemNotify = new IPelbenorAppSystem.IAppSystemNotify() {
                /*
                 * 进程切换通知
                 */
                @Override
                public void notifyPhaseComplete(int phaseId) {
                    // The phase id is emitted as a number.
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("notifyPhaseComplete", phaseId);
                }

                /*
                 *  ModuleName 0 => 约战接口
                 *  ModuleName 1 => 用户系统
                 *  ModuleName 2 => 银行系统
                 *  ModuleName 3 => 支付系统
                 *  ModuleName 4 => 即时聊天
                 *  ModuleName 5 => 登陆系统
                 *  ModuleName 6 => 分享系统
                 */
                @Override
                public void notifyPluginOpen(Pelbenor.PelbenorModuleName module) {
                    // Starts at -1 and stays there for any enum constant the switch does not list,
                    // so JS receives -1 for such a module.
                    int mModuleName = -1;
                    switch (module) {
                        case PK_MODULE:
                            mModuleName = 0;
                            break;
                        case USER_MODULE:
                            mModuleName = 1;
                            break;
                        case BANK_MODULE:
                            mModuleName = 2;
                            break;
                        case PAY_MODULE:
                            mModuleName = 3;
                            break;
                        case IM_MODULE:
                            mModuleName = 4;
                            break;
                        case LOGIN_MODULE:
                            mModuleName = 5;
                            break;
                        case SHARE_MODULE:
                            mModuleName = 6;
                            break;
                    }

                    // 约战模块在应用恢复后打开时，重新发起恢复请求
                    if (mModuleName == 0 && PelbenorAppPlugin.AppResumeStat) {
                        // Sent with the UID from SDK data, before the open event is emitted to JS.
                        that.getPelbenorContext().getModules().getPKModule().PkResumeRequest(that.getPelbenorContext().getSDKData().getUID());
                        // Clearing the flag makes the resume request happen once per resume, on
                        // the first PK open after it; later opens skip it until the flag is set
                        // again.
                        PelbenorAppPlugin.AppResumeStat = false;
                    }

                    // Emitted after any resume request, so JS learns of the open only once the
                    // request has been sent.
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("notifyPluginOpen", mModuleName);
                }


                @Override
                public void notifyPluginClose(Pelbenor.PelbenorModuleName module) {
                    // Uses the same mapping as notifyPluginOpen, but closing triggers no resume
                    // handling.
                    int mModuleName = -1;
                    switch (module) {
                        case PK_MODULE:
                            mModuleName = 0;
                            break;
                        case USER_MODULE:
                            mModuleName = 1;
                            break;
                        case BANK_MODULE:
                            mModuleName = 2;
                            break;
                        case PAY_MODULE:
                            mModuleName = 3;
                            break;
                        case IM_MODULE:
                            mModuleName = 4;
                            break;
                        case LOGIN_MODULE:
                            mModuleName = 5;
                            break;
                        case SHARE_MODULE:
                            mModuleName = 6;
                            break;
                    }
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("notifyPluginClose", mModuleName);
                }

            };
        }
        return mAppSystemNotify;
    }

    /*
     * 约战模块回调通知
     */
    public static IPelbenorPK.IPKResponse getPKResponse() {
        if (PKResponse == null) {
            // Built once. Each PK response is emitted to JS under its own method name with the
            // data string as payload.
            PKResponse = new IPelbenorPK.IPKResponse() {
                @Override
                public void MatchingSingleResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("MatchingSingleResponse", data);
                }

                @Override
                public void MatchStartGameResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("MatchStartGameResponse", data);
                }

                @Override
                public void MatchingGameResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("MatchingGameResponse", data);
                }

                @Override
                public void LckResponse(String data) {
                    // A lock response produces two events: "GameToApp" with an empty payload
                    // first, then "LckResponse" with the data, emitted in that order.
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("GameToApp", "");

                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("LckResponse", data);
                }

                @Override
                public void StartAgainGameResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("StartAgainGameResponse", data);
                }

                @Override
                public void AgreeStartAgainGameResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("AgreeStartAgainGameResponse", data);
                }

                @Override
                public void PkResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("PkResponse", data);
                }

                @Override
                public void AgreePkResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("AgreePkResponse", data);
                }

                @Override
                public void LeaveRoomResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("LeaveRoomResponse", data);
                }

                @Override
                public void RejectPkResponse(String data) {
                    that.getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("RejectPkResponse", data);
                }

                @Override
                public void CustomResponse(int msgType, Object data) {
                    // Only message type 0 is forwarded, as "GiftResponse" with the data object;
                    // every other type is ignored.
                    switch (msgType) {
                        case 0:
                            that.getReactApplicationContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("GiftResponse", data);
                            break;

                        default:
                            break;
                    }
                }
            };
        }
        return PKResponse;
    }

    private void getGameList(final Callback callback) {
        // Fetches through the context and answers JS from the IResult callback, so the reply is
        // asynchronous.
        getPelbenorContext().getGameList(new IResult() {
            @Override
            public void call(Object data) {
                callback.invoke(data);
            }
        });
    }

    private String getCurrentLanguage() {
        // A stored override wins over the system locale.
        String locale = getUserLocale();
        if (locale == null) {
            Resources resources = getReactApplicationContext().getResources();
            Locale defaultLocale = resources.getConfiguration().locale;
            // For language "zh" and country "CN" this gives "zh-CN". An empty country gives "zh-"
            // with a trailing dash.
            locale = defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
        }

        return locale;
    }

    public String getUserLocale() {
        // The null default is what makes getCurrentLanguage fall back to the system locale when no
        // override is stored.
        return getPreferences().getString("locale_override", null);
    }

    private SharedPreferences getPreferences() {
        ReactApplicationContext reactContext = getReactApplicationContext();
        // Reads the app-private "react-native" preferences file, where "locale_override" is looked
        // up.
        return reactContext.getSharedPreferences("react-native", Context.MODE_PRIVATE);
    }

}
