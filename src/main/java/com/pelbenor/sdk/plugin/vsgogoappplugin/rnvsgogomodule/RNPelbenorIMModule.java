/*
 * Exposes the SDK's instant-messaging module to React Native JavaScript under the name returned by
 * getName. Every bridge method fetches the IM module from the PelbenorContext at call time and
 * fails at once when none is registered: clearMsgDetail invokes its callback with a code-99 JSON
 * string, and the rest reject their promise. Methods whose IM call takes an IResult settle the
 * promise or callback inside that IResult. The others resolve with null right after the IM call
 * returns. The constructor hands MessageObject an IMReactCache bound to the React context.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.im.IPelbenorIM;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;
import com.pelbenor.sdk.plugin.vsgogoimplugin.MessageObject;

public class RNPelbenorIMModule extends PelbenorRNContextBaseJavaModule {
    /**
     * Besides the base setup, creates a fresh IMReactCache holding this React context and passes
     * it to MessageObject through a static call, so constructing a second module passes in a
     * second cache.
     */
    public RNPelbenorIMModule(ReactApplicationContext reactApplicationContext, PelbenorContext pelbenorContext) {
        super(reactApplicationContext, pelbenorContext);
        IMReactCache cache = new IMReactCache();
        cache.setReactContext(reactApplicationContext);
        MessageObject.setReactCache(cache);
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this string, so changing it
        // breaks every JS caller.
        return "RNPelbenorIM";
    }

    @ReactMethod
    public void clearMsgDetail(final int otherId, final Callback callback) {
        // Looked up on each call rather than stored, so a module registered or removed after
        // construction is seen by the next call.
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            // Callback-style failure is a JSON string with code 99 and an empty msg, which JS must
            // parse, unlike the promise methods below, which reject.
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        // The callback fires whenever the IM module calls its IResult, passing that result object
        // through unchanged.
        imModule.clearMsgDetail(otherId, new IResult() {
            @Override
            public void call(Object result) {
                callback.invoke(result);
            }
        });
    }

    @ReactMethod
    public void login(final String userName, final String password, final String avatar, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            // Both code and message are empty strings, so a JS catch handler gets no detail about
            // the cause; every promise method in this class rejects the same way.
            promise.reject("", "");
            return;
        }
        imModule.login(userName, password, avatar, new IResult() {
            @Override
            public void call(Object result) {
                // Resolved with whatever the IM module reports; if the IResult is never called,
                // the JS promise stays pending.
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void logout(final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.logout(new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void startSession(final String sessionId, final String type, final String tavatar, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.startSession(sessionId, type, tavatar);
        // Fire-and-forget: the promise resolves with null as soon as startSession returns, so JS
        // learns only that the call was made, not its outcome.
        promise.resolve(null);
    }

    @ReactMethod
    public void startSessionEx(final String sessionId, final String type, final String tavatar, String avatar, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // Differs from startSession only in forwarding avatar as a fourth argument.
        imModule.startSessionEx(sessionId, type, tavatar, avatar);
        promise.resolve(null);
    }

    @ReactMethod
    public void stopSession(final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.stopSession();
        // Resolves null immediately after stopSession returns.
        promise.resolve(null);
    }

    @ReactMethod
    public void queryMessageListEx(final String msgId, final int count, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // msgId and count go to the IM module unchanged; no range check on count happens here, so
        // zero or negative values reach it as given.
        imModule.queryMessageListEx(msgId, count, new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void queryContactList(final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.queryContactList(new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void querySessionHistoryMsgFromServer(String userId, String minMesId, String maxMesId, int daysBefore, int count, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // All five query parameters pass through untouched, including both message-ID bounds and
        // daysBefore; the result object becomes the promise value.
        imModule.querySessionHistoryMsgFromServer(userId, minMesId, maxMesId, daysBefore, count, new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void sendTextMessage(final String content, final ReadableArray at, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.sendTextMessage(content);
        // Resolves null right after handing content to the IM module, so a send error cannot reach
        // this promise.
        promise.resolve(null);
    }

    @ReactMethod
    public void sendImageMessage(final String file, final String displayName, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // file and displayName are forwarded as given, and the promise resolves null without
        // waiting for any send result.
        imModule.sendImageMessage(file, displayName);
        promise.resolve(null);
    }

    @ReactMethod
    public void sendGameMessage(final String gameUrl, final String gameName, final String gameIconUrl, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.sendGameMessage(gameUrl, gameName, gameIconUrl);
        promise.resolve(null);
    }

    @ReactMethod
    public void sendAudioMessage(final String audioUrl, final String duration, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // duration stays a String here; any parsing of it happens inside the IM module.
        imModule.sendAudioMessage(audioUrl, duration);
        promise.resolve(null);
    }

    @ReactMethod
    public void sendYueGameMessage(final String gameUrl, final String gameName, final String gameIconUrl, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // Same arguments and flow as sendGameMessage, but calls the IM module's sendYueGameMessage
        // instead.
        imModule.sendYueGameMessage(gameUrl, gameName, gameIconUrl);
        promise.resolve(null);
    }

    @ReactMethod
    public void sendEventToMessage(String msgId, String eventType, String eventData, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.sendEventToMessage(msgId, eventType, eventData);
        promise.resolve(null);
    }

    @ReactMethod
    public void deleteSpecifiedHistoryMessage(final String otherID, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // Reports through IResult, unlike deleteHistoryMessageByID below, which resolves null at
        // once.
        imModule.deleteSpecifiedHistoryMessage(otherID, new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void deleteHistoryMessageByID(String msgId, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.deleteHistoryMessageByID(msgId);
        promise.resolve(null);
    }

    @ReactMethod
    void setAllMessageRead(String senderID, boolean readed, final Promise promise){
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // readed is forwarded as given, true or false, and the promise resolves with the IResult
        // value.
        imModule.setAllMessageRead(senderID, readed, new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void setMessageRead(final String msgId, final boolean readed, final Promise promise) {
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        imModule.setMessageRead(msgId, readed, new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    void setVoicMsgPlayed(String msgId, boolean playedVoice, final Promise promise){
        IPelbenorIM imModule = getPelbenorContext().getModules().getIMModule();
        if(imModule == null) {
            promise.reject("", "");
            return;
        }
        // playedVoice is forwarded as given, and the promise settles through IResult as in
        // setMessageRead.
        imModule.setVoicMsgPlayed(msgId, playedVoice, new IResult() {
            @Override
            public void call(Object result) {
                promise.resolve(result);
            }
        });
    }
}
