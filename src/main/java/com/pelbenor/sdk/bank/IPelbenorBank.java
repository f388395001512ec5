/*
 * Declares the bank operations. Every method returns void and delivers its outcome through the
 * IResult callback passed as its last argument, so callers must wait for that callback rather than
 * read a return value.
 */
package com.pelbenor.sdk.bank;

import com.pelbenor.sdk.IResult;

public interface IPelbenorBank {
    void editUserInfo(String id,String name,String icon,IResult callback);

    void getBankBaseData(String id,IResult callback);

    void bankAddFriend(String id,int uid,IResult callback);

    void signIn(String id,IResult callback);

    void getSignInfo(IResult callback);

    void actionCoin(String id,String orderId,IResult callback);

    void getBankInfo(String id,int is_today,IResult callback);

    void flowerToCoin(String id,int uid,IResult callback);

    void exchagneCoin(String id,String coin,IResult callback);

    void getActionExpendInfo(String id,IResult callback);

    void takeGift(String id,int gift_id,IResult callback);

    void orderQuery(String id,String orderId,IResult callback);

    void getPKExpIncr(String id,String pk_id,IResult callback);

    void expendCoin(String id,String unit_id,int num,IResult callback);

    void receiveGold(int type,int amount,String vsgogoid,IResult callback);
}
