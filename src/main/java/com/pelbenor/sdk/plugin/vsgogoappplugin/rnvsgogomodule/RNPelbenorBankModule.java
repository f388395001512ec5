/*
 * Bridges JavaScript calls for gifts, friends, user info, coins, orders and sign-in to the bank
 * module of the Pelbenor context. Every bridge method follows one pattern. It looks up the bank
 * module afresh on each call. If the module is absent, it invokes the callback with a fixed code
 * 99 string and returns without touching the bank. Otherwise it forwards its arguments and hands
 * whatever the bank returns straight to the JS callback. Nothing is stored between calls, so each
 * request stands on its own.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.bank.IPelbenorBank;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;

public class RNPelbenorBankModule extends PelbenorRNContextBaseJavaModule{

    public RNPelbenorBankModule(ReactApplicationContext reactContext, PelbenorContext ctx) {
        super(reactContext, ctx);
    }

    @Override
    public String getName() {
        return "RNPelbenorBank";
    }

    /**
     * The gift id is logged before the module lookup, so it appears in the log even when the call
     * ends in the fallback.
     */
    @ReactMethod
    public void takeGift(String token, final int giftId, final Callback callback) {
        Log.d("Pelbenor", "拆礼物：giftId: "+giftId);
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        // The fallback is a tab-indented JSON string with code 99 and an empty msg. It reaches
        // JavaScript as a string, whatever type the bank's own result has.
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        // The bank's result object goes to the callback unchanged; nothing is parsed or wrapped
        // here.
        bankM.takeGift(token, giftId, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Maps to bankAddFriend on the bank side, with fid passed as an int. Unlike takeGift, nothing
     * is logged.
     */
    @ReactMethod
    public void addFriend(String token, int fid,  final Callback callback) {
        IPelbenorBank bankM = getPelbenorContext().getModules().getBankModule();
        if (bankM == null) {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.bankAddFriend(token, fid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Sends one key and its value per call, so changing several fields takes several calls, each
     * with its own callback.
     */
    @ReactMethod
    public void editUserInfo(String token, String key, String value,  final Callback callback)
    {

        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.editUserInfo(token, key, value, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Logs the uid first, then forwards the token and uid unchanged.
     */
    @ReactMethod
    public void getBankInfo(String token, final int uid, final Callback callback) {
        Log.d("Pelbenor", "拉取用户金融数据接口：uid: "+uid);
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.getBankInfo(token, uid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Takes only the token besides the callback, and its log line carries no arguments.
     */
    @ReactMethod
    public void getBankBaseData(String token, final Callback callback) {

        Log.d("Pelbenor", "商城数据接口");
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.getBankBaseData(token, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * gid is a string here, unlike the int gift id of takeGift, and it is forwarded as given.
     */
    @ReactMethod
    public void exchagneCoin(String token, String gid, final Callback callback) {
        Log.d("Pelbenor", "钻石兑换金币：gid: "+gid);
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.exchagneCoin(token, gid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Logs the goods id and count, then forwards both; goods_num is not range-checked at this
     * layer.
     */
    @ReactMethod
    public void expendCoin(String token, String goods_id, int goods_num, final Callback callback) {
        Log.d("Pelbenor", "消费金币（购物）：goods_id: "+goods_id+" goods_num: "+goods_num);
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.expendCoin(token, goods_id, goods_num, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * The action type is a free string, passed straight through after logging.
     */
    @ReactMethod
    public void actionCoin(String token, String action_type, final Callback callback) {
        Log.d("Pelbenor", "消费金币（行为）：action_type: "+action_type);
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.actionCoin(token, action_type, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * A token-only query with the same shape as getBankBaseData.
     */
    @ReactMethod
    public void getActionExpendInfo(String token, final Callback callback) {
        Log.d("Pelbenor", "获取用户行为消耗金币基础信息");
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.getActionExpendInfo(token, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Logs and forwards the room id string together with the token.
     */
    @ReactMethod
    public void getPKExpIncr(String token, String roomID, final Callback callback) {
        Log.d("Pelbenor", "对局积分信息：roomID: "+roomID);
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.getPKExpIncr(token, roomID, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    // 查询交易流水是否成功
    @ReactMethod
    public void orderQuery(String token, String transid, final Callback callback) {
        // No log line here, unlike most methods above; the lookup and fallback match the rest.
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.orderQuery(token, transid, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * flower_num goes through as an int with no range check.
     */
    @ReactMethod
    public void flowerToCoin(String token, int flower_num, final Callback callback) {
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.flowerToCoin(token, flower_num, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Takes no token. type and typeId are ints and monthType is a string, all forwarded in that
     * order.
     */
    @ReactMethod
    public void receiveGold(int type, int typeId, String monthType, final Callback callback) {
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.receiveGold(type, typeId, monthType, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }

    /**
     * Takes only the callback, so the bank call gets neither a token nor any arguments.
     */
    @ReactMethod
    public void getSignInfo(final Callback callback) {
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.getSignInfo(new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }
    /**
     * The date string is forwarded without parsing or any format check.
     */
    @ReactMethod
    public void signIn(String date, final Callback callback) {
        IPelbenorBank bankM=getPelbenorContext().getModules().getBankModule();
        if (bankM==null)
        {
            callback.invoke("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }
        bankM.signIn(date, new IResult() {
            @Override
            public void call(Object o) {
                callback.invoke(o);
            }
        });
    }
}
