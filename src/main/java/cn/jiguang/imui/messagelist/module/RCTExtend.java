package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IExtend;

import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;

/**
 * Base of the custom parts of messages passed over the bridge: each writes its fields as a map
 * for JS and as JSON.
 */
public abstract class RCTExtend implements IExtend {

    abstract WritableMap toWritableMap();

    abstract JsonElement toJSON();
}
