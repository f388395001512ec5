/*
 * Connects the SDK's bank, shop, gift, friend, sign-in and reward calls to one remote server.
 * Every request method follows the same path. It checks that the base class supplies an HTTP
 * client, builds a TreeMap of form fields that always includes a token, and POSTs it to one
 * endpoint constant. The server's response string then goes unchanged to the caller's IResult. A
 * missing client and a transport failure both produce the same fixed JSON body with code 99 and an
 * empty msg, so callers see one error shape for both. onOpen and onClose only forward an on/off
 * BankEvent through nSwitch.
 */
package com.pelbenor.sdk.plugin.vsgogobankplugin;

import android.util.Log;

import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.bank.BankEvent;
import com.pelbenor.sdk.bank.PelbenorBankBase;

import java.util.TreeMap;

/**
 * Keeps no mutable fields of its own. The HTTP client, the SDK data and nSwitch all come from
 * PelbenorBankBase, so each request method builds everything it needs from its arguments on every
 * call.
 */
public class PelbenorBankPlugin extends PelbenorBankBase {

    /**
     * Shared log tag for every Log.d and Log.e call below, so filtering logcat on this value shows
     * all request failures and response bodies of this plugin.
     */
    public static final String TAG = "PelbenorBankPlugin";

    /**
     * Every endpoint below is this base plus a method path, so changing it moves all requests at
     * once. The base must end with a slash because the paths are appended without one.
     */
    private final String PELBENOR_SERVER_URL = "https://test.bank-server.example/";

    // 拆开礼物
    private final String TAKE_GIFT = PELBENOR_SERVER_URL + "Bank.takeGift";

    // 拉取用户金融数据接口
    private final String GET_USER_BACKINFO = PELBENOR_SERVER_URL + "Bank.getInfo";

    // 商城数据
    private final String GET_BANK_BASEDATA = PELBENOR_SERVER_URL + "Bank.baseData";

    // 钻石兑换金币
    private final String BANK_EXCHANGE_COIN = PELBENOR_SERVER_URL + "Bank.exchangeCoin";

    // 消费金币（购物）
    private final String BANK_EXPEND_COIN = PELBENOR_SERVER_URL + "Bank.expendCoin";

    // 消费金币（行为）
    private final String BANK_ACTION_COIN = PELBENOR_SERVER_URL + "Bank.actionCoin";

    // 获取用户行为消耗金币基础信息
    private final String GET_BANK_ACTION_EXPEND_INFO = PELBENOR_SERVER_URL + "Bank.getActionExpendInfo";

    // 获取房间积分添加信息
    private final String PK_GET_EXPINCR = PELBENOR_SERVER_URL + "Pk.getExpIncr";

    // 订单查询
    private final String ORDER_QUERY = PELBENOR_SERVER_URL + "Order.query";

    // 鲜花兑换金币
    private final String FLOWER_TO_COIN = PELBENOR_SERVER_URL + "Bank.flowerToCoin";

    // 添加好友
    private final String BANK_ADD_FRIEND = PELBENOR_SERVER_URL + "Bank.addFriend";

    // 用户信息修改
    private final String BANK_EDIT_USER_INFO = PELBENOR_SERVER_URL + "Bank.editUserInfo";

    // 开宝箱
    private final String GOLD_RECEIVE = PELBENOR_SERVER_URL + "User/Gold.receive";

    // 获取签到信息
    private final String SIGN_GET_INFO = PELBENOR_SERVER_URL + "User/Sign.getInfo";

    // 签到
    private final String SIGN_SIGNIN = PELBENOR_SERVER_URL + "User/Sign.signIn";



    /**
     * Wraps nSwitch in a catch, so an exception while switching the module on is only logged at
     * debug level and never reaches the caller of onOpen.
     */
    @Override
    public void onOpen() {
        try {
            nSwitch(new BankEvent(true));
        }
        catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Mirror of onOpen with a false event. Failures are swallowed the same way, so a failed close
     * leaves no trace except the log line.
     */
    @Override
    public void onClose() {
        try {
            nSwitch(new BankEvent(false));
        }
        catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Nothing to release here: the plugin holds only final string constants, and the HTTP client
     * belongs to the base class.
     */
    @Override
    public void onDestroyModule() {

    }

    /**
     * Sends one caller-chosen field for editing, with key as the field name. Passing "token" as
     * key replaces the token put just before it. A null key makes TreeMap.put throw
     * NullPointerException before any request is sent, since natural ordering rejects null keys.
     */
    @Override
    public void editUserInfo(final String token, String key, String value, final IResult callback) {
        // Guard shared by every request method. With no client, the callback fires at once on the
        // calling thread with the code 99 body, and no request is made.
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        // A TreeMap iterates its fields sorted by key name, so the same inputs always give the
        // same field order, e.g. token before the edited key "value".
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put(key, value);
        // The result reaches the caller only from inside onFailure or onResponse, so this method
        // returns before the outcome is known. That is also why callback must be final: the
        // anonymous IHTTPCallback captures it.
        getHTTP().POST(BANK_EDIT_USER_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "消耗金币修改信息失败：" + req);
                // Discards req after logging it and substitutes the fixed code 99 body, so the
                // caller gets the same shape as for a missing client.
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "消耗金币修改信息：" + response);
                // The response is forwarded raw, without checking its code field, so the caller
                // must tell success from a server-side error itself.
                callback.call(response);
            }
        });
    }

    /**
     * Sends the friend id as a decimal string, e.g. fid 42 becomes "42". A negative id is sent
     * as-is with a minus sign.
     */
    @Override
    public void bankAddFriend(final String token, int fid, final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("fid", fid+"");
        getHTTP().POST(BANK_ADD_FRIEND, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "拆礼物失败：" + req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "拆礼物数据接口："+response);
                callback.call(response);
            }
        });
    }

    /**
     * The server field name differs from the parameter: giftId goes out as user_gift_id, e.g. 7
     * becomes "7".
     */
    @Override
    public void takeGift(final String token, int giftId, final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("user_gift_id", giftId+"");
        getHTTP().POST(TAKE_GIFT, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "拆礼物失败：" + req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "拆礼物数据接口："+response);
                callback.call(response);
            }
        });
    }

    /**
     * uid names the user whose finance data is requested and is sent alongside the caller's token.
     * Only callback needs to be final here, because it is the only variable used inside the inner
     * class.
     */
    @Override
    public void getBankInfo(String token, int uid, final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("uid", uid+"");
        getHTTP().POST(GET_USER_BACKINFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "拉取用户金融数据接口失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "拉取用户金融数据接口："+response);
                callback.call(response);
            }
        });
    }

    /**
     * Only the token is sent, and the shop data comes back as the raw server string.
     */
    @Override
    public void getBankBaseData(String token, final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        getHTTP().POST(GET_BANK_BASEDATA, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "商城数据接口失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "商城数据接口："+response);
                callback.call(response);
            }
        });
    }

    /**
     * gid is passed through as a string without conversion or validation. A null gid is stored as
     * a null value, which TreeMap allows.
     */
    @Override
    public void exchagneCoin(String token, String gid, final IResult callback) {
        // 钻石兑换金币
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("gid", gid);
        getHTTP().POST(BANK_EXCHANGE_COIN, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "钻石兑换金币失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "钻石兑换金币："+response);
                callback.call(response);
            }
        });
    }

    /**
     * goods_num is converted by string concatenation, so 3 becomes "3". Zero or a negative count
     * is sent rather than rejected here.
     */
    @Override
    public void expendCoin(String token, String goods_id, int goods_num, final IResult callback) {
        // 金币消耗接口（购物）
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("goods_id", goods_id);
        data.put("goods_num", goods_num+"");
        getHTTP().POST(BANK_EXPEND_COIN, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "消费金币（购物）失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "消费金币（购物）："+response);
                callback.call(response);
            }
        });
    }

    /**
     * action_type is forwarded unchanged and is the only field besides the token.
     */
    @Override
    public void actionCoin(String token, String action_type, final IResult callback) {
        // 消费金币接口（行为）
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("action_type", action_type);
        getHTTP().POST(BANK_ACTION_COIN, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "消费金币（行为）失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "消费金币（行为）："+response);
                callback.call(response);
            }
        });
    }

    /**
     * Posts only the token and returns the per-action coin cost data as the raw server string.
     */
    @Override
    public void getActionExpendInfo(String token, final IResult callback) {
        // 获取用户行为消耗金币基础信息
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        getHTTP().POST(GET_BANK_ACTION_EXPEND_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "获取用户行为消耗金币基础信息失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "获取用户行为消耗金币基础信息："+response);
                callback.call(response);
            }
        });
    }

    /**
     * The Java parameter roomID goes out under the field name roomId, so the server-side spelling
     * must be kept if this is edited.
     */
    @Override
    public void getPKExpIncr(String token, String roomID, final IResult callback) {
        // 获取积分字段
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("roomId", roomID);
        getHTTP().POST(PK_GET_EXPINCR, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "对局积分信息："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "对局积分信息："+response);
                callback.call(response);
            }
        });
    }

    /**
     * transid is forwarded as given. The order status has to be read by the caller from the raw
     * response.
     */
    @Override
    public void orderQuery(String token, String transid, final IResult callback) {
        // 订单状态查询
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("transid", transid);
        getHTTP().POST(ORDER_QUERY, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "订单状态查询失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "订单状态："+response);
                callback.call(response);
            }
        });
    }

    /**
     * flower_num is sent in decimal. No lower bound is checked here, so zero or negative counts
     * reach the server.
     */
    @Override
    public void flowerToCoin(String token, int flower_num, final IResult callback) {
        // 鲜花兑换金币
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", token);
        data.put("flower_num", flower_num+"");
        getHTTP().POST(FLOWER_TO_COIN, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "鲜花兑换金币失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "鲜花兑换金币："+response);
                callback.call(response);
            }
        });
    }

    /**
     * Unlike the methods above, the last three take no token parameter. They read Token from
     * getSDKData() when the call is made, so they use whatever token the SDK holds at that moment.
     * type is sent under the field name gtype, and monthType is passed through unchanged.
     */
    @Override
    public void receiveGold(int type, int typeId, String monthType, final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        // getSDKData() is called only after the client check, so with no client the SDK data is
        // never read.
        data.put("token", getSDKData().Token);
        data.put("gtype", type+"");
        data.put("typeId", typeId+"");
        data.put("monthType", monthType);
        getHTTP().POST(GOLD_RECEIVE, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "签到开箱子失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "签到开箱子："+response);
                callback.call(response);
            }
        });
    }

    /**
     * Needs no input beyond the callback, because the only field sent is the current SDK token.
     */
    @Override
    public void getSignInfo(final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", getSDKData().Token);
        getHTTP().POST(SIGN_GET_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "获取签到基础信息失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "获取签到基础信息："+response);
                callback.call(response);
            }
        });
    }

    /**
     * date is forwarded exactly as the caller formats it; nothing here parses or checks it.
     */
    @Override
    public void signIn(String date, final IResult callback) {
        if ( getHTTP() == null ) { callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}"); return; }
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("token", getSDKData().Token);
        data.put("date", date);
        getHTTP().POST(SIGN_SIGNIN, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "签到失败："+req);
                callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "签到："+response);
                // As in every method, a successful transport hands the body straight to the
                // caller, whatever code the server put in it.
                callback.call(response);
            }
        });
    }
}
