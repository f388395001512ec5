/*
 * Turns each WeChat open-SDK response into a TreeMap of string fields and hands it to every
 * registered listener that is still reachable. The error code, errStr, openId and transaction are
 * written for every response; the type key and extra fields depend on whether it is an auth,
 * message-send or pay result. Listeners are held through weak references keyed by hashCode, so
 * registering does not keep a listener alive, and entries whose listener was collected are pruned
 * while notifying.
 */
package com.pelbenor.sdk.m.vsgogoappwechat.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChatHandlerListener;
import com.pelbenor.sdk.m.vsgogoappwechat.PelbenorWeChatConst;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class PelbenorWeChatHandler implements IWXAPIEventHandler {
    public static final String RESP_TREEMAP_KEY_RETURN_KEY = "returnKey";
    public static final String RESP_TREEMAP_KEY_TYPE = "type";
    public static final String RESP_TREEMAP_KEY_ERROR_CODE = "errCode";
    public static final String RESP_TREEMAP_EXT_DATA = "extdata";

    /**
     * Keyed by listener hashCode, so two distinct listeners with equal hash codes share one slot
     * and only the first registered is kept.
     */
    private HashMap<Integer, WeakReference<IPelbenorWeChatHandlerListener>> wrfListenerMap = new HashMap<>();

    public void addListener(IPelbenorWeChatHandlerListener iPelbenorWeChatHandlerListener) {
        // A hash already present is skipped, even when its old referent was collected but not yet
        // pruned by onResp.
        if (!this.wrfListenerMap.containsKey(iPelbenorWeChatHandlerListener.hashCode())) {
            WeakReference<IPelbenorWeChatHandlerListener> wrfListener = new WeakReference<IPelbenorWeChatHandlerListener>(iPelbenorWeChatHandlerListener);
            this.wrfListenerMap.put(iPelbenorWeChatHandlerListener.hashCode(), wrfListener);
        }
    }



    /**
     * Incoming requests from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }


    @Override
    public void onResp(BaseResp baseResp) {
        // TreeMap keeps keys sorted, so a listener iterating the map sees fields in key order.
        TreeMap<String, String> map = new TreeMap<>();
        // The int code becomes a string by concatenation, e.g. 0 becomes "0"; the other values are
        // stored as received, nulls included.
        map.put(PelbenorWeChatConst.RESP_TREEMAP_KEY_ERROR_CODE, "" + baseResp.errCode);
        map.put("errStr", baseResp.errStr);
        map.put("openId", baseResp.openId);
        map.put("transaction", baseResp.transaction);

        // The branches are exclusive, and a response of any other type gets no type key, so
        // listeners must tolerate it being absent.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
            //获取微信传回的code
            map.put(PelbenorWeChatConst.RESP_TREEMAP_KEY_TYPE, PelbenorWeChatConst.RESP_TYPE_SEND_AUTH);
            map.put("code", newResp.code);
            map.put("state", newResp.state);
            map.put("url", newResp.url);
            map.put("lang", newResp.lang);
            map.put("country", newResp.country);
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            map.put(PelbenorWeChatConst.RESP_TREEMAP_KEY_TYPE, PelbenorWeChatConst.RESP_TYPE_SEND_MESSAGE_TO_WX);
        } else if (baseResp instanceof PayResp) {
            PayResp newResp = (PayResp) baseResp;
            map.put(PelbenorWeChatConst.RESP_TREEMAP_KEY_TYPE, PelbenorWeChatConst.RESP_TYPE_PAY);
            map.put(PelbenorWeChatConst.RESP_TREEMAP_KEY_RETURN_KEY, newResp.returnKey);
            map.put(PelbenorWeChatConst.RESP_TREEMAP_EXT_DATA, newResp.extData);
        }

        // notify live listeners, drop the ones already collected
        Iterator<WeakReference<IPelbenorWeChatHandlerListener>> iterator = wrfListenerMap.values().iterator();
        // The same map instance goes to each listener in HashMap order, so one listener changing
        // it affects those notified later.
        while (iterator.hasNext()) {
            WeakReference<IPelbenorWeChatHandlerListener> wrfListener = iterator.next();
            IPelbenorWeChatHandlerListener listener = wrfListener.get();
            if (null != listener) {
                listener.onWeChatResp(map);
            } else {
                // Removing through the iterator is required here; removing from the map directly
                // inside this loop would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

}
