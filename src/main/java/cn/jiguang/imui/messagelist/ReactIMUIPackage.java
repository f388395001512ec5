/*
 * Registers two React Native views, the chat input bar and the message list, and relays what
 * happens in them to JS. createViewManagers stores the React context, which emit and both view
 * managers use afterwards, so it must run before any view is made. Each manager builds its view on
 * the current activity and wires its listeners to emit. The message list also gets the shared
 * imageLoader. The host forwards onPause and onResume, which reach the last input bar created.
 */
package cn.jiguang.imui.messagelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.jiguang.imui.chatinput.ChatInputView_new;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.imageLoader.IDispose;
import cn.jiguang.imui.imageLoader.ILoaded;
import cn.jiguang.imui.imageLoader.ImageLoaderEx;
import cn.jiguang.imui.messagelist.module.RCTMessage;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.YueGameCountAlert;

import com.bumptech.glide.Glide;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The chat UI's React package: the chat input bar ("RCTChatInput") and the message list
 * ("RCTMessageList"). Their events go to JS as device events.
 */
public class ReactIMUIPackage implements ReactPackage {

    /**
     * Set by createViewManagers. Both emit and both createViewInstance calls need it.
     */
    private ReactApplicationContext mReactContext;
    /**
     * Only the most recently created input bar. An earlier one stops getting pause and resume
     * calls.
     */
    private ChatInputView_new mChatInput;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Views only: the package adds no native modules.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new ChatInputManager());
        managers.add(new MessageListManager());
        return managers;
    }

    /**
     * The chat input stops hearing the keyboard while the host is paused.
     */
    public void onPause() {
        // Before any input bar exists, the call does nothing.
        if (mChatInput != null) {
            mChatInput.onPause();
        }
    }

    public void onResume() {
        if (mChatInput != null) {
            mChatInput.onResume();
        }
    }

    private void emit(String eventName, Object data) {
        // Device events are broadcast by name. A JS subscriber to that name receives data as a JS
        // object.
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    /**
     * Chat input events: onSendTextMessage {text}, onFeatureView {inputHeight, showType},
     * onItemClick {type}, onAddFirend, onStartRecordVoice, onFinishRecordVoice,
     * onCancelRecordVoice.
     */
    public class ChatInputManager extends SimpleViewManager<ChatInputView_new> {

        @Override
        public String getName() {
            return "RCTChatInput";
        }

        @Override
        protected ChatInputView_new createViewInstance(ThemedReactContext reactContext) {
            // The bar sets the window's keyboard mode and measures the keyboard over the activity.
            Activity activity = mReactContext.getCurrentActivity();
            // The bar is built on the current activity, not on the themed context passed in.
            ChatInputView_new chatInput = new ChatInputView_new(activity);
            // Each callback copies its arguments into a fresh map, so JS receives plain values.
            chatInput.setMenuClickListener(new OnMenuClickListener() {
                @Override
                public void onSendTextMessage(CharSequence input) {
                    WritableMap map = Arguments.createMap();
                    // The CharSequence becomes a plain string, which drops any spans.
                    map.putString("text", input.toString());
                    emit("onSendTextMessage", map);
                }

                @Override
                public void onFeatureView(int inputHeight, int showType) {
                    WritableMap map = Arguments.createMap();
                    // The keys match OnMenuClickListener's parameters, and showType stays the raw
                    // int constant.
                    map.putInt("inputHeight", inputHeight);
                    map.putInt("showType", showType);
                    emit("onFeatureView", map);
                }

                @Override
                public void onItemClick(String type) {
                    WritableMap map = Arguments.createMap();
                    map.putString("type", type);
                    emit("onItemClick", map);
                }

                @Override
                public void onAddFirend() {
                    // Events without data still carry an empty map.
                    emit("onAddFirend", Arguments.createMap());
                }
            });
            chatInput.setRecordVoiceListener(new RecordVoiceListener() {
                @Override
                public void onStartRecord() {
                    emit("onStartRecordVoice", Arguments.createMap());
                }

                @Override
                public void onFinishRecord() {
                    emit("onFinishRecordVoice", Arguments.createMap());
                }

                @Override
                public void onCancelRecord() {
                    emit("onCancelRecordVoice", Arguments.createMap());
                }
            });
            // Remembered for onPause and onResume. A second bar replaces the first.
            mChatInput = chatInput;
            return chatInput;
        }

        @ReactProp(name = "isFriend")
        public void setIsFriend(ChatInputView_new chatInput, boolean isFriend) {
            // Applied each time JS sets the prop.
            chatInput.setIsFriend(isFriend);
        }
    }

    /**
     * Message list events: onMsgClick and onMsgLongClick with the message's map, onMsgEvent with
     * a card's event (eventType, msgId and maybe custom).
     */
    public class MessageListManager extends SimpleViewManager<RecyclerView> {

        @Override
        public String getName() {
            return "RCTMessageList";
        }

        @Override
        protected RecyclerView createViewInstance(ThemedReactContext reactContext) {
            // The countdown alert is a dialog, which needs the activity.
            Activity activity = mReactContext.getCurrentActivity();
            // A vertical linear list. The adapter below does all the message rendering.
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // The package-wide imageLoader is shared by every list, so its muting through view
            // tags holds across them.
            MsgListAdapter<RCTMessage> adapter = new MsgListAdapter<>(activity, imageLoader);
            adapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<RCTMessage>() {
                @Override
                public void onMessageClick(RCTMessage message) {
                    // The message goes back as its toWritableMap, which carries the keys it came
                    // in with, except sessionId.
                    emit("onMsgClick", message.toWritableMap());
                }
            });
            adapter.setOnMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<RCTMessage>() {
                @Override
                public void onMessageLongClick(RCTMessage message) {
                    emit("onMsgLongClick", message.toWritableMap());
                }
            });
            adapter.setOnEventListener(new MsgListAdapter.OnEventListener() {
                @Override
                public void OnEvent(Map<String, String> args) {
                    WritableMap map = Arguments.createMap();
                    // Each key is copied as it stands, so whatever keys the card sends reach JS
                    // unchanged.
                    for (Map.Entry<String, String> entry : args.entrySet()) {
                        map.putString(entry.getKey(), entry.getValue());
                    }
                    emit("onMsgEvent", map);
                }
            });
            list.setAdapter(adapter);
            // The alert is one shared instance, and each new list calls initView again with its
            // own activity and adapter.
            YueGameCountAlert.getInstance().initView(activity, imageLoader, adapter);
            return list;
        }

        /**
         * Appends the message maps RNPelbenorIM hands JS; a map of a message already in the list
         * is left out, an event map goes to the message it names, and kinds with no card (text,
         * image, voice) are left out.
         */
        @ReactProp(name = "appendMessages")
        public void appendMessages(RecyclerView list, ReadableArray messages) {
            // The cast holds because createViewInstance always sets a MsgListAdapter of RCTMessage
            // on this list.
            MsgListAdapter<RCTMessage> adapter = (MsgListAdapter<RCTMessage>) list.getAdapter();
            for (int i = 0; i < messages.size(); i++) {
                // Added one at a time in array order. A null from fromMap is skipped.
                RCTMessage message = RCTMessage.fromMap(messages.getMap(i));
                if (message != null) {
                    adapter.addToEnd(message);
                }
            }
        }
    }

    /**
     * Glide for the cards' pictures. A view's earlier load is muted when a new one starts, so a
     * late picture never covers the current one.
     */
    private final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadAvatarImage(ImageView avatarImageView, String string) {
            // Avatars load with no placeholder, so the view is blank until the picture comes.
            load(avatarImageView, string, 0);
        }

        @Override
        public void loadImage(ImageView imageView, String string) {
            // Goes to Glide directly, not through load, so it neither sets the IDispose tag nor
            // disposes one.
            Glide.with(imageView.getContext().getApplicationContext()).load(string).into(imageView);
        }

        @Override
        public void loadImageWithOutOverride(ImageView imageView, String string) {
            load(imageView, string, 0);
        }

        @Override
        public void loadImageWithOutOverride(ImageView imageView, String string, String placeholderName) {
            Context context = imageView.getContext();
            // getIdentifier returns 0 for an unknown name, and load treats 0 as no placeholder.
            load(imageView, string, context.getResources().getIdentifier(placeholderName, "drawable",
                    context.getPackageName()));
        }

        private void load(final ImageView imageView, String url, int placeholder) {
            // A recycled list cell still holds the load of its former message in its tag.
            // Disposing that load first is what the muting rests on.
            if (imageView.getTag() instanceof IDispose) {
                ((IDispose) imageView.getTag()).dispose();
            }
            // The placeholder (none for 0) until the picture comes, and for good when there is none.
            imageView.setImageResource(placeholder);
            // ImageLoaderEx gets the application context and reports back through the two
            // callbacks, both of which write to this view.
            IDispose dispose = ImageLoaderEx.loadImage(imageView.getContext().getApplicationContext(), url,
                    placeholder, new ILoaded() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // Shows whatever placeholder drawable the loader hands over when the
                            // request begins.
                            imageView.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onComplete(Bitmap resource) {
                            imageView.setImageBitmap(resource);
                        }
                    });
            // This loader owns the view's tag. The next load on the view finds the handle there,
            // and any other tag is overwritten.
            imageView.setTag(dispose);
        }
    };
}
