/*
 * Exposes user, friend, location, PK-record and played-game operations to React Native JavaScript
 * by handing each call to the user module of the SDK context. Every bridge method follows the same
 * path. It looks up the user module, and if none exists it answers at once with a fixed JSON
 * string. Otherwise it forwards its arguments and relays whatever the SDK passes to the IResult
 * back to the JavaScript Callback unchanged. The class keeps no state of its own between calls, so
 * any ordering between operations is up to the SDK, not this bridge.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;
import com.pelbenor.sdk.user.IPelbenorUser;

/**
 * Each bridge method returns void and reports only through its final Callback argument. JavaScript
 * must therefore supply arguments in the declared order, with numbers for the int parameters.
 */
public class RNPelbenorUserModule extends PelbenorRNContextBaseJavaModule {
    /**
     * Shared prefix for the endpoint constants below. Each constant appends an Object.method path,
     * so editing this one value retargets all of them together.
     */
    private final String PELBENOR_SERVER_URL = "https://test.gameserver.example/";
    private final String GET_USER_INFO = PELBENOR_SERVER_URL + "User.getUser";
    private final String GET_NEAR_USER_INFO = PELBENOR_SERVER_URL + "User.getNearUser";
    private final String ADD_FRIENDS = PELBENOR_SERVER_URL + "Friends.add";
    private final String ASK_FRIENDS = PELBENOR_SERVER_URL + "Friends.ask";
    private final String OPERATE_FRIENDS = PELBENOR_SERVER_URL + "Friends.operate";
    private final String IFASK_FRIENDS = PELBENOR_SERVER_URL + "Friends.ifAsk";
    private final String GET_LIST_FRIENDS = PELBENOR_SERVER_URL + "Friends.lists";
    private final String EDITOR_USER_INFO = PELBENOR_SERVER_URL + "User.editUserInfo";
    private final String EDITOR_USER_AVATAR = PELBENOR_SERVER_URL + "User.editUserAvatar";
    private final String DEL_FRIENDS = PELBENOR_SERVER_URL + "Friends.delete";
    private final String GET_PK_LIST = PELBENOR_SERVER_URL + "Pk.getPkList";
    private final String SET_LOCATION = PELBENOR_SERVER_URL + "User.setLocation";
    private final String GET_USER_PLAYEDGAMES = PELBENOR_SERVER_URL + "PlayedGames.lately";
    private final String GET_PK_INFO = PELBENOR_SERVER_URL + "Pk.getPkInfo";
    private final String USER_PK_LIST = PELBENOR_SERVER_URL + "Pk.userPkList";

    /**
     * Both contexts are handed to the superclass. The SDK context is reached afterwards only
     * through getPelbenorContext(), which every bridge method calls.
     */
    public RNPelbenorUserModule(ReactApplicationContext reactContext, PelbenorContext ctx) {
        super(reactContext, ctx);
    }

    /**
     * JavaScript reaches this module as NativeModules.RNPelbenorUser, so changing the returned
     * string breaks every caller on that side.
     */
    @Override
    public String getName() {
        return "RNPelbenorUser";
    }

    /**
     * uid and loginRandom are written to the debug log and then forwarded to the SDK in that
     * order.
     */
    @ReactMethod
    public void getUserInfo(String token, int uid, String loginRandom, final Callback callback) {
        Log.d("Pelbenor", "获取用户信息：uid: " + uid + " loginRandom: " + loginRandom);
        // The user module is fetched afresh on every call rather than cached, so a module that
        // becomes available later is used without recreating this bridge.
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();

        // With no user module, JavaScript receives a JSON string carrying code 99 and an empty msg
        // in place of SDK output. Parsing on that side must accept this shape as well as real
        // results.
        if(mIPelbenorUser == null){
            // A React Native Callback may be invoked only once, so the return below is needed to
            // stop a second invoke from the SDK path.
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        // The anonymous IResult passes resultInfo through untouched. Its runtime type must be one
        // the bridge can convert, such as a String or a WritableMap, or invoke rejects it.
        mIPelbenorUser.getUserInfo(uid, loginRandom, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * Sends token, avatar, name, birthday and sex to the SDK in one call. sex is forwarded as
     * given with no range check here, and nothing is logged.
     */
    @ReactMethod
    public void initUserInfo(String token, String avatar, String userName, String birthday, int sex, final Callback callback) {
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.initUserInfo(token, avatar, userName, birthday, sex, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * avatarAct and index are logged, then sent with avatar to the SDK. index gets no bounds check
     * in this method, so any range rule lives in the SDK.
     */
    @ReactMethod
    public void editUserAvatar(String token, String avatarAct, String avatar, int index, final Callback callback) {
        Log.d("Pelbenor", "编辑用户头像：avatarAct:" + avatarAct + " index: " + index);
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.editUserAvatar(avatarAct, avatar, index, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * Only the callback reaches the SDK, so which users come back is decided entirely there.
     */
    @ReactMethod
    public void getNearUser(String token, final Callback callback) {
        Log.d("Pelbenor", "获取附近的人");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.getNearUser(new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * The JavaScript name is plural while the SDK call is addFriend; a single friendUid is
     * forwarded per call.
     */
    @ReactMethod
    public void addFriends(String token, int friendUid, final Callback callback) {
        Log.d("Pelbenor", "添加好友：friendUid: " + friendUid);
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.addFriend(friendUid, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * askFriends and ifAskFriends each send only a callback and differ solely in which SDK method
     * they reach.
     */
    @ReactMethod
    public void askFriends(String token, final Callback callback) {
        Log.d("Pelbenor", "好友请求");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.askFriends(new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * fid and type are forwarded as given. What each type value means is defined by the SDK and is
     * not checked here.
     */
    @ReactMethod
    public void operateFriends(String token, int fid, int type, final Callback callback) {
        Log.d("Pelbenor", "同意/拒绝好友请求");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.operateFriends(fid, type, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * Like askFriends, this carries no data beyond the callback.
     */
    @ReactMethod
    public void ifAskFriends(String token, final Callback callback) {
        Log.d("Pelbenor", "是否有好友请求");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.ifAskFriends(new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * uid selects whose friend list is requested and is forwarded unchanged.
     */
    @ReactMethod
    public void getListFriends(String token, int uid, final Callback callback) {
        Log.d("Pelbenor", "是否有好友请求");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.getListFriends(uid, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * One key/value pair per call; changing several fields takes several calls, each answered
     * through its own callback.
     */
    @ReactMethod
    public void editorUserInfo(String token, String key, String value, final Callback callback) {
        Log.d("Pelbenor", "是否有好友请求");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.editorUserInfo(key, value, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * uid here is the friend to remove, the same value written to the log above.
     */
    @ReactMethod
    public void deleteFriends(String token, int uid, final Callback callback) {
        Log.d("Pelbenor", "删除好友：uid: " + uid);
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.deleteFriends(uid, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }


    /**
     * limit goes straight to the SDK; zero or negative values are not filtered here.
     */
    @ReactMethod
    public void getPkList(String token, int limit, final Callback callback) {
        Log.d("Pelbenor", "约战记录：limit: " + limit);
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.getPkList(limit, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * No coordinates come in from JavaScript, so whatever location is stored is obtained on the
     * SDK side.
     */
    @ReactMethod
    public void setUserLocation(String token, final Callback callback) {
        Log.d("Pelbenor", "设置用户经纬度");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.setUserLocation(new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * Counterpart of setUserLocation. It has no token parameter, so JavaScript calls it with the
     * callback alone.
     */
    @ReactMethod
    public void clearUserLocation(final Callback callback) {
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.clearUserLocation(new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * limit and uid are forwarded in the same order JavaScript sends them, for example (10, 42)
     * reaches the SDK as limit 10, uid 42; only limit is logged.
     */
    @ReactMethod
    public void getPlayedGamesLately(String token, int limit, int uid, final Callback callback) {
        Log.d("Pelbenor", "获取最近玩过的游戏列表 limit: " + limit);
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.getPlayedGamesLately(limit, uid, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * The exposed name uses capital PK, and JavaScript lookups are case-sensitive, so getPkInfo
     * would not resolve.
     */
    @ReactMethod
    public void getPKInfo(String token, int uid, final Callback callback) {
        Log.d("Pelbenor", "获取单人PK记录 uid: " + uid);
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.getPKInfo(uid, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * pkuid, page and limit are passed unchanged to getUserPKList, so any paging arithmetic
     * happens in the SDK. There is no token parameter here.
     */
    @ReactMethod
    public void getUserPkList(int pkuid, int page, int limit, final Callback callback) {
        Log.d("Pelbenor", "单人约战记录 ");
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.getUserPKList(pkuid, page, limit, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * Takes only the callback; the SDK chooses which friends and games the result covers.
     */
    @ReactMethod
    public void friendsPlayGame(final Callback callback) {
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.friendsPlayGame(new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });

    }

    /**
     * fuid, game_name and game_id are all forwarded in that order, with no check that the name and
     * id agree.
     */
    @ReactMethod
    public void friendsBookGame(int fuid, String game_name, int game_id, final Callback callback) {
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.friendsBookGame(fuid, game_name, game_id, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * reportType and text are forwarded without validation, so an empty text reaches the SDK as
     * is.
     */
    @ReactMethod
    public void reportUser(int userId, int reportType, String text, final Callback callback){
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.reportUser(userId, reportType, text, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }

    /**
     * The answer reaches JavaScript only through the callback, in whatever form the SDK produces;
     * nothing is returned synchronously.
     */
    @ReactMethod
    public void isFriend(int userId, final Callback callback){
        IPelbenorUser mIPelbenorUser = getPelbenorContext().getModules().getUserModule();
        if(mIPelbenorUser == null){
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        mIPelbenorUser.isFriend(userId, new IResult() {
            @Override
            public void call(Object resultInfo) {
                callback.invoke(resultInfo);
            }
        });
    }
}
