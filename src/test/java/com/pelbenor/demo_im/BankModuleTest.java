/*
 * Logs a demo user in, then calls each method of the bank bridge module once. For each call, it
 * hands assertServed from ServerCalls the endpoint the call should reach, the parameters it should
 * send and its callback answer. The parameters are listed sorted by name, not by argument order:
 * receiveGold's first two arguments, 1 and 4, appear as gtype=1 first and typeId=4 last, with
 * monthType between them.
 */
package com.pelbenor.demo_im;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorBankModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bank: every RNPelbenorBank call through the demo, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class BankModuleTest extends ServerCalls {
    @Test
    public void everyBankCallReachesItsEndpointAndAnswersJs() throws Exception {
        // demo and token are inherited from ServerCalls.
        logIn("13800002002");
        RNPelbenorBankModule bank = demo.module("RNPelbenorBank");
        // A fresh answer per call, assigned inline, so each check reads only the call just made.
        Demo.Answer a;

        bank.takeGift(token, 41, a = new Demo.Answer());
        assertServed("Bank.takeGift", "user_gift_id=41", a);
        bank.addFriend(token, 10077, a = new Demo.Answer());
        assertServed("Bank.addFriend", "fid=10077", a);
        bank.editUserInfo(token, "userName", "Cid", a = new Demo.Answer());
        assertServed("Bank.editUserInfo", "userName=Cid", a);
        bank.getBankInfo(token, 10077, a = new Demo.Answer());
        assertServed("Bank.getInfo", "uid=10077", a);
        bank.getBankBaseData(token, a = new Demo.Answer());
        assertServed("Bank.baseData", "", a);
        bank.exchagneCoin(token, "g5", a = new Demo.Answer());
        assertServed("Bank.exchangeCoin", "gid=g5", a);
        bank.expendCoin(token, "rose", 3, a = new Demo.Answer());
        assertServed("Bank.expendCoin", "goods_id=rose, goods_num=3", a);
        bank.actionCoin(token, "rename", a = new Demo.Answer());
        assertServed("Bank.actionCoin", "action_type=rename", a);
        bank.getActionExpendInfo(token, a = new Demo.Answer());
        assertServed("Bank.getActionExpendInfo", "", a);
        bank.flowerToCoin(token, 12, a = new Demo.Answer());
        assertServed("Bank.flowerToCoin", "flower_num=12", a);
        // From here the endpoints lie outside Bank, and the last three calls take no token.
        bank.getPKExpIncr(token, "room3", a = new Demo.Answer());
        assertServed("Pk.getExpIncr", "roomId=room3", a);
        bank.orderQuery(token, "T10001-g5-1", a = new Demo.Answer());
        assertServed("Order.query", "transid=T10001-g5-1", a);
        bank.receiveGold(1, 4, "2026-12", a = new Demo.Answer());
        assertServed("User/Gold.receive", "gtype=1, monthType=2026-12, typeId=4", a);
        bank.getSignInfo(a = new Demo.Answer());
        assertServed("User/Sign.getInfo", "", a);
        bank.signIn("2026-12-17", a = new Demo.Answer());
        assertServed("User/Sign.signIn", "date=2026-12-17", a);
    }
}
