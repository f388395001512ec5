/*
 * Turns IM SDK data into React Native bridge values and pushes events to JavaScript. Messages
 * become maps of string fields with a nested sender map. Contact sessions become maps with a type
 * name and counts. Each list comes back as a WritableArray typed as Object to fit the IReactCache
 * contract. emit needs setReactContext to have been called first with a ReactContext, because it
 * sends through that context's device event emitter.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pelbenor.sdk.plugin.vsgogoimplugin.IReactCache;
import com.pelbenor.sdk.plugin.vsgogoimplugin.MessageObject;
import com.alvivan.imsdk.ContactsSessionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class IMReactCache implements IReactCache
{
    /**
     * Set only through setReactContext and null until then; emit depends on it.
     */
    private ReactContext reactContext ;
    @Override
    public void setReactContext(Context context) {
        // The cast throws ClassCastException if the given Context is not a ReactContext.
        this.reactContext = (ReactContext) context;
    }

    public IMReactCache()
    {
    }

    /**
     * Each message field is copied as a string. sessionType, attachStatus and isRemoteRead are
     * always "0", whatever the message holds.
     */
    private WritableMap createMessage(MessageObject item)
    {
        WritableMap itemMap = Arguments.createMap();
        itemMap.putString("text", item.content);
        itemMap.putString("msgId", item.msgId);
        itemMap.putString("msgType", item.msgType);
        itemMap.putString("timeString", item.timeString);
        itemMap.putString("sessionType", "0");
        itemMap.putString("sessionId", item.targetUser);
        itemMap.putString("attachStatus", "0");
        itemMap.putString("isOutgoing", item.isOutGoing);
        itemMap.putString("status", item.status);
        itemMap.putString("isRemoteRead", "0");
        itemMap.putString("isMessageRead", item.isRead);

        WritableMap fromUser = Arguments.createMap();
        fromUser.putString("avatar", item.avatar);
        fromUser.putString("_id", item.fromUser);
        // The sender map uses fromUser for both its id and its name, and avatar comes from the
        // message itself.
        fromUser.putString("name", item.fromUser);
        itemMap.putMap("fromUser", fromUser);
        // The extend map is added only when the message has one, so JavaScript sees no extend key
        // rather than an empty map. Each entry is copied as a string.
        if (item.extend != null)
        {
            WritableMap extend = Arguments.createMap();
            Iterator<String> it = item.extend.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                extend.putString(key, item.extend.get(key));
            }
            itemMap.putMap("extend",extend);
        }
        return itemMap;
    }

    @Override
    public Object createMessageList(List<MessageObject> list) {
        WritableArray writableArray = Arguments.createArray();
        // A null list yields an empty array, and null entries are skipped, so the array can be
        // shorter than the list.
        if(list!=null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MessageObject item = list.get(i);
                if (item != null) {
                    WritableMap itemMap = createMessage(item);

                    if(itemMap!=null) {
                        writableArray.pushMap(itemMap);
                    }
                }
            }
        }
        return writableArray;
    }

    @Override
    public Object createContactList(ArrayList<ContactsSessionInfo> contactList) {
        int length = contactList.size();
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < length; i++) {
            WritableMap contact = Arguments.createMap();
            ContactsSessionInfo csession = contactList.get(i);
            // Codes other than 1, 4, 5 and 7 keep this default name. For example, iMessageType 4
            // gives "image" and 3 gives "unknow".
            String eMessageType = "unknow";
            // map the IM SDK message type code to its name
            switch (csession.iMessageType) {
                case 1: {
                    eMessageType = "text";
                    break;
                }
                case 5: {
                    eMessageType = "voice";
                    break;
                }
                case 4: {
                    eMessageType = "image";
                    break;
                }
                case 7: {
                    eMessageType = "unknown_file";
                    break;
                }
                default:break;
            }
            contact.putString("id", csession.strContactID);
            contact.putString("s_message_type", eMessageType);
            contact.putString("s_message_content", csession.strMessageContent);
            // Create time and unread count cross the bridge as ints, not as strings like the
            // message fields.
            contact.putInt("i_create_time", csession.iCreateTime);
            contact.putInt("i_not_read_msg_num", csession.iNotReadMsgNum);
            array.pushMap(contact);
        }
        return array;
    }

    @Override
    public void emit(String eventName, Object obj) {
        // Any exception is printed and swallowed, including the NullPointerException thrown when
        // no context has been set. The event is then dropped without telling the caller.
        try {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, obj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
