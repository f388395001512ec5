package com.pelbenor.sdk.plugin.vsgogopkplugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * Helpers for the PK socket. A frame is the message id as 4 bytes in network byte order, then
 * the protobuf body.
 */
class Util {

    /**
     * Answer of the socket address request.
     */
    public interface IGetWebsocketServer {
        void success(WSHostData data);

        void faild();
    }

    public static byte[] buildSendData(long id, byte[] body) {
        return ByteBuffer.allocate(4 + body.length).putInt((int) id).put(body).array();
    }

    public static long bytesToUint(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt() & 0xFFFFFFFFL;
    }

    /**
     * Reads {"code":0,"data":{"host":"...","port":"...","isWSS":false}}. A nonzero code gives null.
     */
    public static WSHostData parseJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        if (obj.getInt("code") != 0)
            return null;

        JSONObject data = obj.getJSONObject("data");
        WSHostData wsData = new WSHostData();
        wsData.Host = data.getString("host");
        wsData.Port = data.getString("port");
        wsData.isWSS = data.optBoolean("isWSS");
        return wsData;
    }
}
