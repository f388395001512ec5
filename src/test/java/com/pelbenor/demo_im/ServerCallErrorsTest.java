/*
 * Checks how five React Native modules answer JavaScript when their server calls cannot succeed:
 * before login, with the network unreachable, and in a host built without the bank, cohabit and
 * leaderboard plugins. callEach invokes one method of each module with its own Demo.Answer and
 * returns the answers in call order. failed builds the expected list: four error responses, then
 * the PK record's answer, which differs by case. The before-login test also proves nothing was
 * posted by comparing GameServer's last request per endpoint before and after.
 */
package com.pelbenor.demo_im;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.pelbenor.demo_im.wxapi.PelbenorWeChat;
import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorAppPlugin;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorBankModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorCohabitModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLeaderboardModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorUserModule;
import com.pelbenor.sdk.plugin.vsgogoimplugin.PelbenorIMPlugin;
import com.pelbenor.sdk.plugin.vsgogologinplugin.PelbenorLoginPlugin;
import com.pelbenor.sdk.plugin.vsgogopkplugin.PelbenorPKPlugin;
import com.pelbenor.sdk.plugin.vsgogouser.PelbenorUserPlugin;
import com.pelbenor.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The error paths of the user, bank, cohabit, leaderboard and friend PK record calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallErrorsTest extends ServerCalls {
    /**
     * In callEach's order, so endpoint i pairs with answer i.
     */
    private static final List<String> ENDPOINTS = Arrays.asList("User.getNearUser", "User/Sign.getInfo",
            "Cohabit.tease", "User.getAllUserGiftRank", "api/getMessage");

    /**
     * One call of each module, as JavaScript makes it; the answers in that order.
     */
    private static List<Object> callEach(ReactContext react, int uid) {
        List<Demo.Answer> answers = new ArrayList<>();
        // One Answer per module call, five in all.
        for (int i = 0; i < 5; i++) {
            answers.add(new Demo.Answer());
        }
        ((RNPelbenorUserModule) react.getNativeModule("RNPelbenorUser")).getNearUser("", answers.get(0));
        ((RNPelbenorBankModule) react.getNativeModule("RNPelbenorBank")).getSignInfo(answers.get(1));
        ((RNPelbenorCohabitModule) react.getNativeModule("RNPelbenorCohabit")).tease(10077, answers.get(2));
        ((RNPelbenorLeaderboardModule) react.getNativeModule("RNPelbenorLeaderboard")).getAllUserGiftRank(answers.get(3));
        ((RNPelbenorModule) react.getNativeModule("RNPelbenor")).GetFriendPKRecord(uid, 10077, 0, 1, answers.get(4));
        List<Object> got = new ArrayList<>();
        for (Demo.Answer answer : answers) {
            got.add(answer.get());
        }
        return got;
    }

    /**
     * The PK record's answer is 1 before login but the error response when the transport fails.
     */
    private static List<Object> failed(Object pkRecord) {
        String e = Pelbenor.ERROR_RESPONSE;
        return Arrays.asList(e, e, e, e, pkRecord);
    }

    @Test
    public void callsBeforeLoginAnswer99AndOfflinePkAnswers1WithoutPosting() {
        List<Map<String, String>> before = new ArrayList<>();
        for (String endpoint : ENDPOINTS) {
            // Keeps the last request map per endpoint; assertSame later shows no newer request
            // replaced it.
            before.add(GameServer.last(endpoint));
        }

        // uid 0, since no one is logged in.
        assertEquals(failed(1), callEach(demo.react(), 0));
        for (int i = 0; i < ENDPOINTS.size(); i++) {
            assertSame(ENDPOINTS.get(i), before.get(i), GameServer.last(ENDPOINTS.get(i)));
        }
    }

    @Test
    public void transportFailureAnswers99() throws Exception {
        logIn("13800002004");
        int deadPort;
        // Binds port 0 for a free port, then closes it, so nothing listens there and every request
        // through it fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Points the HTTP and HTTPS proxy ports at that dead port.
        System.setProperty("http.proxyPort", "" + deadPort);
        System.setProperty("https.proxyPort", "" + deadPort);
        try {
            assertEquals(failed(Pelbenor.ERROR_RESPONSE), callEach(demo.react(), uid));
        } finally {
            // Runs even on failure, so later tests get GameServer started again after the proxy
            // ports were changed.
            GameServer.start();
        }
    }

    /**
     * A host leaving out the optional modules: its JavaScript side gets the code 99 answer for them.
     */
    @Test
    public void hostWithoutOptionalModulesAnswers99() {
        // A second host whose listener proxy returns null for each call it gets.
        Pelbenor host = Pelbenor.builder()
                .setContext(demo.activity)
                .setApplication(demo.activity.getApplication())
                .setCallback((Pelbenor.IPelbenorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{Pelbenor.IPelbenorListener.class}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                return null;
                            }
                        }))
                .build();
        // Only login, user, PK and IM modules plus the app system go in; bank, cohabit and
        // leaderboard are left out.
        host.injectModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE,
                new PelbenorLoginPlugin(demo.activity, PelbenorWeChat.getPelbenorWeChat()));
        host.injectModule(Pelbenor.PelbenorModuleName.USER_MODULE, new PelbenorUserPlugin(demo.activity));
        host.injectModule(Pelbenor.PelbenorModuleName.PK_MODULE,
                new PelbenorPKPlugin(demo.activity, "http://test.pk.example/Pk.getWebsocketServer", 5000));
        host.injectModule(Pelbenor.PelbenorModuleName.IM_MODULE, new PelbenorIMPlugin());
        host.setAppSystem(new PelbenorAppPlugin());
        host.active();
        Demo.idle();
        // The React context comes from the first child of the host's view.
        ReactContext react = ((ReactRootView) host.getPelbenorView().getChildAt(0))
                .getReactInstanceManager().getCurrentReactContext();
        Demo.Answer bank = new Demo.Answer();
        Demo.Answer cohabit = new Demo.Answer();
        Demo.Answer leaderboard = new Demo.Answer();

        ((RNPelbenorBankModule) react.getNativeModule("RNPelbenorBank")).getBankInfo("", 1, bank);
        ((RNPelbenorCohabitModule) react.getNativeModule("RNPelbenorCohabit")).getLists(1, cohabit);
        ((RNPelbenorLeaderboardModule) react.getNativeModule("RNPelbenorLeaderboard")).getAllUserGiftRank(leaderboard);
        // The host is destroyed before the answers are read.
        host.destroy();

        String e = Pelbenor.ERROR_RESPONSE;
        assertEquals(Arrays.asList(e, e, e), Arrays.asList(bank.get(), cohabit.get(), leaderboard.get()));
    }
}
