package com.pelbenor.sdk.plugin.vsgogoimplugin;

import android.content.Context;

import com.alvivan.imsdk.ContactsSessionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What MessageObject hands its lists and events to: the app side turns them into the objects its
 * JavaScript reads and emits them there.
 */
public interface IReactCache {
    void setReactContext(Context context);

    Object createMessageList(List<MessageObject> list);

    Object createContactList(ArrayList<ContactsSessionInfo> contactList);

    void emit(String eventName, Object obj);
}
