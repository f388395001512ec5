/*
 * Checks the login module against GameServer: a phone login whose token and loginRandom are saved
 * to shared preferences, then checked by isLogin and cleared by Logout; a wrong verify code that
 * is refused; and isLogin with nothing saved. Each test builds a new demo in start() and tears its
 * activity down in stop().
 */
package com.pelbenor.demo_im;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLoginModule;
import com.pelbenor.sdk.plugin.vsgogologinplugin.PelbenorLoginPlugin;
import com.pelbenor.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Phone login through the demo, against the stand-in server, whose verify code is the
 * number's last 4 digits reversed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Demo demo;
    private RNPelbenorLoginModule login;

    @Before
    public void start() {
        demo = Demo.start();
        login = demo.module("RNPelbenorLogin");
    }

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    /**
     * The login plugin's preferences file, named by its TAG, which holds token and loginRandom.
     */
    private SharedPreferences saved() {
        return demo.activity.getSharedPreferences(PelbenorLoginPlugin.TAG, Context.MODE_PRIVATE);
    }

    /**
     * Takes the value the callback got and parses it, since these methods answer with JSON text.
     */
    private static JSONObject json(Demo.Answer answer) throws Exception {
        return new JSONObject((String) answer.get());
    }

    @Test
    public void phoneLoginSavesTokenStartsPhaseTwoIsCheckedAndLogsOut() throws Exception {
        Demo.Answer verify = new Demo.Answer();
        // For this number the code is 4321: last four digits 1234, reversed.
        login.getVerify("13800001234", verify);
        assertEquals(0, json(verify).getInt("code"));
        Demo.Answer answer = new Demo.Answer();
        login.loginMobile("13800001234", "4321", answer);

        // Code 0 marks success; the saved state is checked only after the phase events below.
        assertEquals(0, json(answer).getInt("code"));
        // The answer comes before the token is saved and phase 2 starts; phase 2 completes once
        // the PK socket is online.
        demo.waitForEvent("notifyPhaseComplete 1");
        demo.waitForEvent("notifyPhaseComplete 2");
        // The saved values must equal exactly what the answer's data object carried.
        String token = json(answer).getJSONObject("data").getString("token");
        String loginRandom = json(answer).getJSONObject("data").getString("loginRandom");
        assertEquals(token, saved().getString("token", ""));
        assertEquals(loginRandom, saved().getString("loginRandom", ""));

        Demo.Answer isLogin = new Demo.Answer();
        login.isLogin(isLogin);
        // isLogin answers with the saved pair as JSON text, so the key order and quoting must
        // match exactly.
        assertEquals("{\"token\":\"" + token + "\",\"loginRandom\":\"" + loginRandom + "\"}", isLogin.get());
        // isLogin also asked the server: its last Login.check got the token, with the saved random
        // sent as old_random.
        assertEquals(token, GameServer.last("Login.check").get("token"));
        assertEquals(loginRandom, GameServer.last("Login.check").get("old_random"));

        Demo.Answer logout = new Demo.Answer();
        login.Logout(logout);
        // Logout answers the plain number 0, not JSON.
        assertEquals(0, logout.get());
        // Logout leaves the keys holding empty strings; the null default would show through if
        // they had been removed instead.
        assertEquals("", saved().getString("token", null));
        assertEquals("", saved().getString("loginRandom", null));
    }

    @Test
    public void wrongVerifyCodeIsRefused() throws Exception {
        login.getVerify("13800005678", new Demo.Answer());
        Demo.Answer answer = new Demo.Answer();
        // The right code would be 8765, last four 5678 reversed, so 5678 is wrong.
        login.loginMobile("13800005678", "5678", answer);

        // Refused with code 2, and no token key is written at all.
        assertEquals(2, json(answer).getInt("code"));
        assertFalse(saved().contains("token"));
    }

    @Test
    public void isLoginWithoutSavedTokenAnswers99WithoutAskingServer() throws Exception {
        // The record taken before the call is compared by identity afterwards, so any new
        // Login.check would replace it and fail.
        Map<String, String> lastCheck = GameServer.last("Login.check");
        Demo.Answer answer = new Demo.Answer();
        login.isLogin(answer);

        // Code 99 when no token is saved.
        assertEquals(99, json(answer).getInt("code"));
        assertSame(lastCheck, GameServer.last("Login.check"));
    }
}
