package com.pelbenor.demo_im;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Steps the core tests share.
 */
class CoreSteps {
    /**
     * The JavaScript side's phone login with the server's verify code; answers the login's data.
     */
    static JSONObject login(Demo demo, String mobile) throws Exception {
        String verify = new StringBuilder(mobile.substring(7)).reverse().toString();
        return new JSONObject(demo.login(mobile, verify)).getJSONObject("data");
    }

    /**
     * What a bridge call answers through its callback.
     */
    static Object call(Consumer<Demo.Answer> call) {
        Demo.Answer answer = new Demo.Answer();
        call.accept(answer);
        return answer.get();
    }

    /**
     * Runs the main thread until the condition holds, for at most 10 s.
     */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 10 s for " + what);
            }
            Demo.idle();
            Thread.sleep(5);
        }
    }
}
