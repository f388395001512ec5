/*
 * Checks how DefaultGameModule routes each named game message. Both GameSystem statics are
 * replaced by recording proxies, each callback is looked up by name and fed a string, and the
 * calls heard are compared as one ordered list. The statics are reset to null at the end so later
 * tests start without them.
 */
package com.pelbenor.sdk.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * How the game's messages reach the game system's listener and notify.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultGameModuleTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * Every call on the proxy appends "who name [args]" to heard and returns null. A call without
     * arguments has args null and records only the name, as in "listener joinGame".
     */
    private <T> T recorder(final String who, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                heard.add(who + " " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                return null;
            }
        }));
    }

    private static void game(String name, String data) {
        // A fresh module with null arguments is built for each message. Every callback with the
        // given name runs, and a name with no callback runs none.
        for (PelbenorGameFunction function : new DefaultGameModule(null, null).getCallbacks()) {
            if (function.getName().equals(name)) {
                function.getCallback().callback(data);
            }
        }
    }

    @Test
    public void messagesGoToListenerOrNotifyAndBadOnesDropped() {
        GameSystem.GameListener = recorder("listener", GameSystem.IGamePlayerListener.class);
        GameSystem.GamePlayerNotify = recorder("notify", IGamePlayerNotify.class);
        game("loading", "42");
        game("loading", "4x");
        game("setLoadTitle", "t");
        game("joinGame", "");
        game("startGame", "");
        game("onGameOver", "4");
        game("onGameOver", "0");
        game("exitGame", "");
        game("@onError", "{\"error\":\"load\"}");
        game("@onError", "{\"error\":\"net\"}");
        game("@onError", "{}");
        game("@onError", "oops");
        game("@onState", "{\"state\":\"running\"}");
        // Worked trace: "42" becomes progress 42 while "4x" adds nothing. The two onGameOver calls
        // together give onGameCrash, then notify onGameOver. Error "load" becomes onGameLoadFaild
        // with GAME_NOT_FOUND, the other three error texts reach onError as given, and @onState
        // adds nothing.
        assertEquals("[listener updateLoadingProgress [42], listener updateLoadingMessage [t], listener joinGame,"
                + " listener startGame, listener onGameCrash, notify onGameOver, notify exitGame,"
                + " notify onGameLoadFaild [GAME_NOT_FOUND, {\"error\":\"load\"}], notify onError [{\"error\":\"net\"}],"
                + " notify onError [{}], notify onError [oops]]", heard.toString());
        GameSystem.GameListener = null;
        GameSystem.GamePlayerNotify = null;
    }
}
