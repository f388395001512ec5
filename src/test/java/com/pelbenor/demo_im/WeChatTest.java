/*
 * Drives the demo's WeChat sign-in, pay and share paths end to end under Robolectric, with the
 * WeChat app faked. Most tests start the demo with Demo.start. Some first call installWeChat so
 * that a WeChat package is present in the shadow package manager. A test then calls a React Native
 * module method with a Calls callback, takes the SDK's outgoing intent with sentToWeChat, and
 * feeds a BaseResp back through respond into WXEntryActivity or WXPayEntryActivity. Calls and
 * Recorder collect what the code under test hands back, and the @After hook tears down whichever
 * Demo is current.
 */
package com.pelbenor.demo_im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.pelbenor.demo_im.wxapi.PelbenorWeChat;
import com.pelbenor.demo_im.wxapi.WXEntryActivity;
import com.pelbenor.demo_im.wxapi.WXPayEntryActivity;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChatHandlerListener;
import com.pelbenor.sdk.m.vsgogoappwechat.wxapi.PelbenorWXConfig;
import com.pelbenor.sdk.m.vsgogoappwechat.wxapi.PelbenorWeChatHandler;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLoginModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorPayModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorShareModule;
import com.pelbenor.sdk.plugin.vsgogologinplugin.PelbenorLoginPlugin;
import com.pelbenor.sdk.plugin.vsgogologinplugin.wechat.PelbenorWeChatLogin;
import com.pelbenor.server.GameServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat sign-in, pay and share and its entry activities. The WeChat app is
 * absent; where a test needs it, the test stands in for it: it installs a package that passes the
 * SDK's checks, reads the requests the SDK starts, and delivers responses to the entry activities
 * as WeChat does.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Package name the fake WeChat is installed under; sentToWeChat asserts each captured request
     * is addressed to it, and respond names it as the sender.
     */
    private static final String WECHAT = "com.tencent.mm";
    /**
     * The current test's demo; tests that start a demo twice destroy the first one themselves, so
     * only the last is left for stop.
     */
    private Demo demo;

    @After
    public void stop() {
        // Null when a test never started a demo, as in the handler test.
        if (demo != null) {
            // Drives the demo activity through the rest of its lifecycle so its teardown runs
            // before the next test's Demo.start.
            demo.controller.pause().stop().destroy();
        }
    }

    /**
     * A JavaScript callback keeping every answer.
     */
    static class Calls implements Callback {
        /**
         * Written by whichever thread answers and read by the polling test thread, hence a
         * copy-on-write list.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            // Only the first argument is kept; the modules' answers are compared as that single
            // value.
            got.add(args[0]);
        }

        /**
         * Polls for up to ten seconds, calling pause between checks, until at least index + 1
         * answers exist, then returns the one at index; for example, next(0) returns the first
         * answer or fails the test if none came in time.
         */
        Object next(int index) {
            long end = System.currentTimeMillis() + 10000;
            while (got.size() <= index) {
                assertTrue("no answer " + index, System.currentTimeMillis() < end);
                pause();
            }
            return got.get(index);
        }
    }

    /**
     * A WeChat listener keeping each response map; its key is its hash code.
     */
    static class Recorder implements IPelbenorWeChatHandlerListener {
        final List<String> got = new ArrayList<>();
        private final int key;

        /**
         * The key alone decides the hash code, so two recorders with the same key share a hash
         * while still being unequal objects, which the handler test relies on with key 7.
         */
        Recorder(int key) {
            this.key = key;
        }

        @Override
        public void onWeChatResp(TreeMap<String, String> map) {
            // TreeMap.toString lists keys in sorted order, so the expected strings in the tests
            // are deterministic.
            got.add(map.toString());
        }

        @Override
        public int hashCode() {
            return key;
        }
    }

    /**
     * Calls Demo.idle and then sleeps 5 ms so background threads get time to run; an interrupt
     * becomes an unchecked failure.
     */
    private static void pause() {
        Demo.idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The WeChat package as the SDK checks it: WeChat's signature, its open SDK level and pay entry.
     */
    private static void installWeChat(int sdkLevel) throws Exception {
        // Reads the expected signature by reflection from the SDK's own private static field, so
        // the fake package carries exactly the signature the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // Tests pass Build.SDK_INT for a current WeChat and Build.PAY_SUPPORTED_SDK_INT - 1 for
        // one that is too old.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkLevel);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        // Installed in the application's shadow package manager, so every later package lookup in
        // this test sees it.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * The next request the SDK started WeChat with (orders are handed over from HTTP threads).
     */
    private static Bundle sentToWeChat() {
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // requests; polling covers requests that start only after an order reply.
        while ((intent = shadowOf(app()).getNextStartedActivity()) == null) {
            assertTrue("nothing sent to WeChat", System.currentTimeMillis() < end);
            pause();
        }
        assertEquals(WECHAT, intent.getComponent().getPackageName());
        // Tests rebuild these extras into SendAuth.Req, PayReq or SendMessageToWX.Req.
        return intent.getExtras();
    }

    /**
     * WeChat's answer, delivered to an entry activity as WeChat sends it; true when it finished.
     */
    private static boolean respond(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // The response is written into extras with the SDK's own toBundle, then wrapped in the
        // message fields naming WeChat as the sender for the app id in PelbenorWXConfig.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + PelbenorWXConfig.WX_APP_ID;
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, WECHAT));
        // setup runs create, start and resume, so the entry activity handles the intent;
        // isFinishing reports whether it called finish afterwards.
        return Robolectric.buildActivity(entry, intent).setup().get().isFinishing();
    }

    private static SendAuth.Resp auth(String code, String state) {
        // errCode stays at its default 0, a success, unless the caller changes it, as the denial
        // case does.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        return resp;
    }

    private static PayResp paid(int errCode, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The fixed returnKey rk shows up in the recorded pay map; extData carries the transaction
        // id taken from the request.
        resp.returnKey = "rk";
        resp.extData = extData;
        return resp;
    }

    private static SendMessageToWX.Resp shared(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    private String phoneLogin() throws Exception {
        // Logs in by phone through CoreSteps and returns the session token that the pay tests put
        // in their orders.
        String token = CoreSteps.login(demo, "13900001111").getString("token");
        // Phase 3 activates the pay module before cohabit, whose open event JS hears as -1.
        demo.waitForEvent("notifyPluginOpen -1");
        return token;
    }

    private static String order(String token, String gid) throws Exception {
        // Builds the payWX config with token and cate vip, adding gid only when it is non-null;
        // order("tk", "g1") gives token tk, cate vip and gid g1.
        JSONObject cfg = new JSONObject().put("token", token).put("cate", "vip");
        return (gid == null ? cfg : cfg.put("gid", gid)).toString();
    }

    @Test
    public void entryActivitiesHandWeChatResponsesToEveryListener() throws Exception {
        installWeChat(Build.SDK_INT);
        demo = Demo.start();
        IPelbenorWeChat wechat = PelbenorWeChat.getPelbenorWeChat();
        // Demo.start already registered the app, so the later initAndRegist must return the same
        // instance and send no second register broadcast.
        assertTrue(wechat.isRegist());
        assertTrue(PelbenorWeChat.initAndRegist(demo.activity));
        assertSame(wechat, PelbenorWeChat.getPelbenorWeChat());
        int registrations = 0;
        // Counts register broadcasts over the whole test; a count of exactly one shows the
        // repeated initAndRegist did not register again.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())) {
                registrations++;
            }
        }
        assertEquals(1, registrations);

        // Distinct keys give distinct hash codes, so both listeners stay registered and each
        // should see every response.
        Recorder one = new Recorder(1);
        Recorder two = new Recorder(2);
        wechat.addHandlerListener(one);
        wechat.addHandlerListener(two);

        SendAuth.Resp denied = auth(null, "s1");
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // Both entry activities finish after handing over a response, whether it is an auth denial
        // or a pay success.
        assertTrue(respond(WXEntryActivity.class, denied));
        assertTrue(respond(WXPayEntryActivity.class, paid(0, "T1")));

        // The auth map carries errCode -4 from ERR_AUTH_DENIED and state s1; the pay map carries
        // extdata T1 and returnKey rk from paid.
        assertEquals("[{code=null, country=null, errCode=-4, errStr=null, lang=null, openId=null, state=s1,"
                + " transaction=null, type=SendAuth.Resp, url=null}, {errCode=0, errStr=null, extdata=T1,"
                + " openId=null, returnKey=rk, transaction=null, type=PayReq.Resp}]", one.got.toString());
        assertEquals(one.got, two.got);
    }

    @Test
    public void loginWXAnswersTwoWithoutWeChatAndLogsInWithWeChatsCode() throws Exception {
        demo = Demo.start();
        RNPelbenorLoginModule login = demo.module("RNPelbenorLogin");
        Calls absent = new Calls();
        // With no WeChat package installed, loginWX answers 2 before returning.
        login.loginWX(absent);
        assertEquals("[2]", absent.got.toString());
        // Tears down the first demo so the second one starts after WeChat is installed.
        demo.controller.pause().stop().destroy();

        installWeChat(Build.SDK_INT);
        demo = Demo.start();
        login = demo.module("RNPelbenorLogin");
        Calls answer = new Calls();
        login.loginWX(answer);
        // The response echoes the request's state, as WeChat does.
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        assertEquals("snsapi_userinfo", req.scope);
        // Nothing is answered until WeChat responds.
        assertTrue(answer.got.isEmpty());

        // The code c0de must reach the server's Login.weixinapp call, which is checked below.
        assertTrue(respond(WXEntryActivity.class, auth("c0de", req.state)));

        // next polls because the answer arrives only after the server round trip.
        JSONObject data = new JSONObject((String) answer.next(0)).getJSONObject("data");
        assertEquals("c0de", GameServer.last("Login.weixinapp").get("code"));
        demo.waitForEvent("notifyPhaseComplete 2");
        // The token handed to JavaScript must also be stored under the key token in the login
        // plugin's shared preferences.
        assertEquals(data.getString("token"), demo.activity.getSharedPreferences(PelbenorLoginPlugin.TAG,
                Context.MODE_PRIVATE).getString("token", ""));
        // For code c0de the test server issues token wxc0de.
        assertEquals("wxc0de", data.getString("token"));
    }

    @Test
    public void loginWXTellsUnsetUnregisteredAndTooOldWeChat() throws Exception {
        final List<Object> unset = new ArrayList<>();
        // With no demo running and a null second constructor argument, loginWX answers 5 through
        // the IResult.
        new PelbenorWeChatLogin(app(), null).loginWX(new IResult() {
            @Override
            public void call(Object data) {
                unset.add(data);
            }
        }, null);
        assertEquals("[5]", unset.toString());

        demo = Demo.start();
        // WeChat is installed only after Demo.start; in this order loginWX answers 4.
        installWeChat(Build.SDK_INT);
        Calls unregistered = new Calls();
        demo.<RNPelbenorLoginModule>module("RNPelbenorLogin").loginWX(unregistered);
        assertEquals("[4]", unregistered.got.toString());
        demo.controller.pause().stop().destroy();

        // One level below Build.PAY_SUPPORTED_SDK_INT, so this WeChat counts as too old and
        // loginWX answers 3.
        installWeChat(Build.PAY_SUPPORTED_SDK_INT - 1);
        demo = Demo.start();
        Calls old = new Calls();
        demo.<RNPelbenorLoginModule>module("RNPelbenorLogin").loginWX(old);
        assertEquals("[3]", old.got.toString());
        // The queue of started intents is empty, so none of the three cases sent anything to
        // WeChat.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void payWXAnswersTwoWithoutWeChatAndWeChatsPayResultWithIt() throws Exception {
        demo = Demo.start();
        Calls absent = new Calls();
        demo.<RNPelbenorPayModule>module("RNPelbenorPay").payWX(order("tk", "g1"), absent);
        // Without WeChat, payWX answers 2 and requests no order from the server.
        assertEquals("[2]", absent.got.toString());
        assertNull(GameServer.last("Order.wechatAppPay"));
        demo.controller.pause().stop().destroy();

        installWeChat(Build.SDK_INT);
        demo = Demo.start();
        String token = phoneLogin();
        Calls answer = new Calls();
        // payWX first asks the server for an order through Order.wechatAppPay, using the config's
        // token, cate and gid, and only then starts WeChat.
        demo.<RNPelbenorPayModule>module("RNPelbenorPay").payWX(order(token, "g1"), answer);
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat());
        assertEquals(token + " vip g1", GameServer.last("Order.wechatAppPay").get("token") + " "
                + GameServer.last("Order.wechatAppPay").get("cate") + " " + GameServer.last("Order.wechatAppPay").get("gid"));
        // The request's extData holds a transaction id starting with T, which WeChat echoes back
        // in its pay response.
        assertTrue(req.extData.startsWith("T"));
        assertTrue(answer.got.isEmpty());

        assertTrue(respond(WXPayEntryActivity.class, paid(0, req.extData)));

        JSONObject result = new JSONObject((String) answer.next(0));
        assertEquals("0", result.getString("code"));
        // transId is the echoed extData, and code is WeChat's errCode written as a string.
        assertEquals(req.extData, result.getString("transId"));
    }

    @Test
    public void payWXEndsWithCode99OnBadConfigOrRefusedOrder() throws Exception {
        installWeChat(Build.SDK_INT);
        demo = Demo.start();
        RNPelbenorPayModule pay = demo.module("RNPelbenorPay");
        Calls noGid = new Calls();
        // A config without gid is answered with code 99 before payWX returns, so got is read
        // without waiting.
        pay.payWX(order(phoneLogin(), null), noGid);
        assertEquals(99, new JSONObject((String) noGid.got.get(0)).getInt("code"));

        Calls refused = new Calls();
        // The test server refuses an unknown token, so the answer comes after the round trip and
        // next has to wait for it.
        pay.payWX(order("tk-unknown", "g1"), refused);
        assertEquals(99, new JSONObject((String) refused.next(0)).getInt("code"));
        assertEquals("tk-unknown", GameServer.last("Order.wechatAppPay").get("token"));
        // Neither case starts WeChat.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void payKeepsOnePendingCallbackAnsweredByAPayResponseOnce() throws Exception {
        installWeChat(Build.SDK_INT);
        demo = Demo.start();
        String token = phoneLogin();
        RNPelbenorPayModule pay = demo.module("RNPelbenorPay");
        Calls replaced = new Calls();
        pay.payWX(order(token, "g1"), replaced);
        // Consumes the first request so that the next sentToWeChat returns the second.
        sentToWeChat();
        Calls answer = new Calls();
        pay.payWX(order(token, "g2"), answer);
        // A second payWX while one is pending answers the earlier callback with 99 at once; only
        // the newest callback stays pending.
        assertEquals(99, new JSONObject((String) replaced.got.get(0)).getInt("code"));
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat());

        // A share response through WXEntryActivity does not answer the pending pay callback.
        respond(WXEntryActivity.class, shared(0));
        assertTrue(answer.got.isEmpty());
        // The cancel (-2) answers the pending callback; the success after it finds nothing
        // pending, so answer holds one entry and replaced holds only its 99.
        respond(WXPayEntryActivity.class, paid(BaseResp.ErrCode.ERR_USER_CANCEL, req.extData));
        respond(WXPayEntryActivity.class, paid(0, req.extData));

        assertEquals(1, answer.got.size());
        assertEquals("-2", new JSONObject((String) answer.got.get(0)).getString("code"));
        assertEquals(1, replaced.got.size());
    }

    @Test
    public void shareToSessionAndTimelineAnswerMinusTenWithoutWeChat() throws Exception {
        demo = Demo.start();
        RNPelbenorShareModule share = demo.module("RNPelbenorShare");
        Calls session = new Calls();
        Calls timeline = new Calls();
        Calls qq = new Calls();
        // Scenes 1 and 5 are the WeChat session and timeline, and both answer -10 at once without
        // WeChat; scene 2 gets no answer here.
        share.share(1, "hi", session);
        share.share(5, "hi", timeline);
        share.share(2, "hi", qq);

        assertEquals("[-10]", session.got.toString());
        assertEquals("[-10]", timeline.got.toString());
        assertTrue(qq.got.isEmpty());
    }

    @Test
    public void sharesAnswerWeChatsCode() throws Exception {
        installWeChat(Build.SDK_INT);
        demo = Demo.start();
        RNPelbenorShareModule share = demo.module("RNPelbenorShare");
        Calls timeline = new Calls();
        share.share(5, "to friends", timeline);
        // Scene 5 becomes WXSceneTimeline, with the text carried in a WXTextObject.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("to friends", ((WXTextObject) req.message.mediaObject).text);
        assertTrue(timeline.got.isEmpty());
        // The share callback receives WeChat's errCode, here -2 for cancel.
        respond(WXEntryActivity.class, shared(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("[-2]", timeline.got.toString());

        Calls session = new Calls();
        // A second share after the first was answered: scene 1 maps to WXSceneSession, and success
        // answers 0.
        share.share(1, "to one", session);
        assertEquals(SendMessageToWX.Req.WXSceneSession, new SendMessageToWX.Req(sentToWeChat()).scene);
        respond(WXEntryActivity.class, shared(0));
        assertEquals("[0]", session.got.toString());
    }

    @Test
    public void handlerMapsEachResponseTypeAndDropsCollectedListeners() throws Exception {
        PelbenorWeChatHandler handler = new PelbenorWeChatHandler();
        Recorder collected = new Recorder(7);
        WeakReference<Recorder> gone = new WeakReference<>(collected);
        handler.addListener(collected);
        collected = null;
        long end = System.currentTimeMillis() + 5000;
        // The loop ends only if the handler does not hold the listener strongly; it calls
        // System.gc for up to five seconds until the reference clears.
        while (gone.get() != null) {
            assertTrue(System.currentTimeMillis() < end);
            System.gc();
        }
        // Same key 7 as the collected listener, so it has the same hash code.
        Recorder live = new Recorder(7);
        handler.addListener(live);
        // After a single add, live gets nothing from this response; after the second add it
        // receives both responses below.
        handler.onResp(shared(-3));
        assertTrue(live.got.isEmpty());

        handler.addListener(live);
        handler.onResp(shared(-3));
        // A response type without its own entries still yields the base fields with no type key,
        // as the expected string shows.
        handler.onResp(new WXLaunchMiniProgram.Resp());

        assertEquals("[{errCode=-3, errStr=null, openId=null, transaction=null, type=SendMessageToWX.Resp},"
                + " {errCode=0, errStr=null, openId=null, transaction=null}]", live.got.toString());
    }
}
